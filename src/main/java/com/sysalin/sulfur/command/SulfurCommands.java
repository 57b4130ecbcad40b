/*
 * Registers a gamemaster-only /sulfur summongunner command that takes a weapon item and an
 * optional block position, then spawns a Gunner holding that weapon. Both branches pass the parsed
 * item and a position to summonGunner, which rejects non-gun items, creates the entity, places and
 * finalizes it, and then swaps in the chosen weapon before adding it to the level. When no
 * position is given, the source's exact position is used.
 */
package com.sysalin.sulfur.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.sysalin.sulfur.entity.GunnerEntity;
import com.sysalin.sulfur.item.gun.ReloadableGunItem;
import com.sysalin.sulfur.registry.SulfurEntityTypes;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class SulfurCommands {
    /**
     * Suggestions are rebuilt on each request by streaming the whole item registry and keeping
     * only ReloadableGunItem entries. The argument itself still accepts any item, so summonGunner
     * repeats the check.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_GUN_ITEMS = (context, builder) ->
            SharedSuggestionProvider.suggestResource(
                    BuiltInRegistries.ITEM.entrySet().stream()
                            .filter(entry -> entry.getValue() instanceof ReloadableGunItem)
                            .map(entry -> entry.getKey().identifier()),
                    builder
            );

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext) {
        // With no pos argument the gunner spawns at the source's exact coordinates. With one, it
        // spawns at the bottom center of that block, e.g. block 10,64,-3 gives 10.5,64,-2.5.
        dispatcher.register(
                Commands.literal("sulfur")
                        .then(Commands.literal("summongunner")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("weapon", ItemArgument.item(buildContext))
                                        .suggests(SUGGEST_GUN_ITEMS)
                                        .executes(ctx -> summonGunner(
                                                ctx,
                                                ItemArgument.getItem(ctx, "weapon"),
                                                ctx.getSource().getPosition()
                                        ))
                                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                                .executes(ctx -> summonGunner(
                                                        ctx,
                                                        ItemArgument.getItem(ctx, "weapon"),
                                                        Vec3.atBottomCenterOf(BlockPosArgument.getSpawnablePos(ctx, "pos"))
                                                ))
                                        )
                                )
                        )
        );
    }

    private static int summonGunner(CommandContext<CommandSourceStack> ctx, ItemInput weaponInput, Vec3 pos)
            throws CommandSyntaxException {
        // This one-item stack is used only to read the item and its display name for messages. The
        // gunner gets its own stack from equipWeapon.
        ItemStack weaponStack = weaponInput.createItemStack(1);
        Item weaponItem = weaponStack.getItem();
        // Returning 0 marks the command as failed without throwing.
        if (!(weaponItem instanceof ReloadableGunItem)) {
            ctx.getSource().sendFailure(Component.literal(weaponStack.getHoverName().getString() + " isn't a gun this mod's Gunner can wield."));
            return 0;
        }

        ServerLevel level = ctx.getSource().getLevel();
        // create can return null, and in that case nothing is spawned and the failure is reported.
        GunnerEntity gunner = SulfurEntityTypes.GUNNER.get().create(level, EntitySpawnReason.COMMAND);
        if (gunner == null) {
            ctx.getSource().sendFailure(Component.literal("Couldn't create the gunner entity."));
            return 0;
        }

        // Yaw comes from the y component of the source's rotation; pitch is zeroed.
        gunner.snapTo(pos.x, pos.y, pos.z, ctx.getSource().getRotation().y, 0f);
        // finalizeSpawn must run before setWeapon, because GunnerEntity.finalizeSpawn rolls a
        // random gun and setWeapon then overwrites that main-hand gun and its follow range.
        gunner.finalizeSpawn(level, level.getCurrentDifficultyAt(gunner.blockPosition()), EntitySpawnReason.COMMAND, null);
        gunner.setWeapon(weaponItem);

        // addFreshEntity returns false when the level refuses the entity, and the command then
        // reports failure.
        if (!level.addFreshEntity(gunner)) {
            ctx.getSource().sendFailure(Component.literal("Couldn't spawn the gunner entity."));
            return 0;
        }

        // Passing true broadcasts the message to operators as well as to the source.
        ctx.getSource().sendSuccess(
                () -> Component.literal("Summoned a Gunner armed with ").append(weaponStack.getHoverName()),
                true
        );
        // 1 is the command's success count.
        return 1;
    }
}
