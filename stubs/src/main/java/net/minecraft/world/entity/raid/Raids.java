// Stand-in for Minecraft's Raids: the raids going on in a level.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

public class Raids {
    private static final double RAID_RADIUS_SQR = 96.0 * 96.0;

    private final List<Raid> raids = new ArrayList<>();

    public void tick(ServerLevel level) {
        for (Raid raid : List.copyOf(raids)) raid.tick(level);
        raids.removeIf(Raid::isOver);
    }

    /** The raid around {@code pos}, started there when none is near, as a raid omen does. */
    public Raid createOrExtendRaid(ServerLevel level, BlockPos pos) {
        Raid raid = getNearbyRaid(pos);
        if (raid == null) {
            raid = new Raid(pos, level.getDifficulty());
            raids.add(raid);
        }
        return raid;
    }

    public @Nullable Raid getNearbyRaid(BlockPos pos) {
        for (Raid raid : raids) {
            BlockPos c = raid.getCenter();
            double dx = c.getX() - pos.getX();
            double dz = c.getZ() - pos.getZ();
            // First raid in horizontal range; Minecraft's picks the nearest, in 3D.
            if (dx * dx + dz * dz < RAID_RADIUS_SQR) return raid;
        }
        return null;
    }
}
