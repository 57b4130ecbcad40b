// Stand-in for Minecraft's IntegerProperty: a block state property with values in [min, max].
package net.minecraft.world.level.block.state.properties;

public record IntegerProperty(String name, int min, int max) {
    /**
     * No bounds check here, unlike Minecraft, which rejects a negative min or a max not above min.
     */
    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }
}
