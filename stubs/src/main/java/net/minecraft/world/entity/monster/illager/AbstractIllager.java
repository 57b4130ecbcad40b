// Stand-in for Minecraft's AbstractIllager: a raider with an arm pose for its renderer.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public abstract class AbstractIllager extends Raider {
    protected AbstractIllager(EntityType<? extends AbstractIllager> type, Level level) {
        super(type, level);
    }

    public IllagerArmPose getArmPose() {
        return IllagerArmPose.CROSSED;
    }

    /**
     * Lacks Minecraft's spellcasting and bow poses.
     */
    public enum IllagerArmPose {
        CROSSED,
        ATTACKING,
        CROSSBOW_HOLD,
        NEUTRAL
    }
}
