package com.sysalin.sulfur.client.state;

/**
 * Accessor for a kick pitch offset in degrees.
 */
public interface KickSwayHolder {
	/**
	 * Pitch offset in degrees.
	 */
	float sulfur$getKickPitchDeg();

	/**
	 * Sets the pitch offset in degrees.
	 */
	void sulfur$setKickPitchDeg(float degrees);
}
