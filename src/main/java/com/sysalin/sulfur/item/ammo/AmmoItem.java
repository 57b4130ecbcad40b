/*
 * Ammunition item holding two fixed hardness values, a total budget and a per-block limit. Both
 * are set once at construction and exposed through getters for the code that consumes them.
 */
package com.sysalin.sulfur.item.ammo;

import net.minecraft.world.item.Item;

public class AmmoItem extends Item {
    private final float totalHardnessBudget;
    private final float perBlockHardnessLimit;

    public AmmoItem(Properties properties, float totalHardnessBudget, float perBlockHardnessLimit) {
        super(properties);
        this.totalHardnessBudget = totalHardnessBudget;
        this.perBlockHardnessLimit = perBlockHardnessLimit;
    }

    public float getTotalHardnessBudget() {
        return totalHardnessBudget;
    }

    public float getPerBlockHardnessLimit() {
        return perBlockHardnessLimit;
    }
}
