// Stand-in for Minecraft's EntityDataSerializer: the kind of value a synched entity field holds.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(String name) {
}
