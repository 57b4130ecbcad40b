/*
 * Holds the mod identifier constant; the class has no instances.
 */
package com.sysalin.sulfur;

public final class Sulfur {
	private Sulfur() {
	}

	public static final String MODID = "sulfur";
}
