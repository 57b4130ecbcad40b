// Stand-in for Minecraft's ServerStatsCounter: a player's statistics.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class ServerStatsCounter {
    private final Map<Identifier, Integer> values = new HashMap<>();

    public void increment(Identifier stat, int amount) {
        values.merge(stat, amount, Integer::sum);
    }

    public int getValue(Identifier stat) {
        return values.getOrDefault(stat, 0);
    }
}
