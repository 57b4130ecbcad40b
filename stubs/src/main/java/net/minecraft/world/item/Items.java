// Stand-in for Minecraft's Items: the vanilla items the sources and the stand-in use.
package net.minecraft.world.item;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.component.BlocksAttacks;

public final class Items {
    public static final Item AIR = register("air", props -> props);
    public static final Item GUNPOWDER = register("gunpowder", props -> props);
    public static final Item IRON_NUGGET = register("iron_nugget", props -> props);
    public static final Item COPPER_NUGGET = register("copper_nugget", props -> props);
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", props -> props.durability(64));
    /**
     * Given no durability here, so this crossbow cannot be damaged, unlike Minecraft's crossbow,
     * which has 465.
     */
    public static final Item CROSSBOW = register("crossbow", props -> props);
    public static final Item SHIELD = register("shield", props -> props.durability(336)
            .component(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(5, 3.0F, SoundEvents.SHIELD_BLOCK)));

    private Items() {
    }

    private static Item register(String name, UnaryOperator<Item.Properties> properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Item item = new Item(properties.apply(new Item.Properties()).setId(ResourceKey.create(Registries.ITEM, id)));
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
