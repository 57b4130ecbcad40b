// Stand-in for Minecraft's LocalPlayer: the client's player; it shows the integrated server's player and turns with the mouse.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;

/**
 * Hands, cooldowns, item use and game mode are read from the server's player, as the game's
 * synchronisation keeps them equal; the rotation is the client's own and is sent to the server
 * each tick, as the game's movement packets do.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer serverPlayer;
    public float xBob;
    public float yBob;
    public float xBobO;
    public float yBobO;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getName().getString());
        this.serverPlayer = serverPlayer;
        snapTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    @Override
    public int getId() {
        return serverPlayer.getId();
    }

    @Override
    public UUID getUUID() {
        return serverPlayer.getUUID();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return serverPlayer.getItemBySlot(slot);
    }

    @Override
    public ItemCooldowns getCooldowns() {
        return serverPlayer.getCooldowns();
    }

    @Override
    public boolean isUsingItem() {
        return serverPlayer.isUsingItem();
    }

    @Override
    public ItemStack getUseItem() {
        return serverPlayer.getUseItem();
    }

    @Override
    public InteractionHand getUsedItemHand() {
        return serverPlayer.getUsedItemHand();
    }

    @Override
    public int getTicksUsingItem() {
        return serverPlayer.getTicksUsingItem();
    }

    /** Ticks the item has been used for, continued into the frame. */
    public float getTicksUsingItem(float partialTick) {
        return isUsingItem() ? getTicksUsingItem() + partialTick : 0.0F;
    }

    @Override
    public boolean isSprinting() {
        return serverPlayer.isSprinting();
    }

    @Override
    public void setSprinting(boolean sprinting) {
        serverPlayer.setSprinting(sprinting);
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return serverPlayer.hasInfiniteMaterials();
    }

    @Override
    public float getAttackStrengthScale(float adjustTicks) {
        return serverPlayer.getAttackStrengthScale(adjustTicks);
    }

    @Override
    public float getAttackAnim(float partialTick) {
        return serverPlayer.getAttackAnim(partialTick);
    }

    /** One client tick: follows the server's position and swing, sends the rotation, and lets the view bob lag behind the view. */
    @Override
    public void tick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
        tickCount++;
        // Copied from the server's player, where the game's client moves itself and reports its
        // position.
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        serverPlayer.setYRot(getYRot());
        serverPlayer.setXRot(getXRot());
        swingingArm = serverPlayer.swingingArm;
        xBobO = xBob;
        yBobO = yBob;
        xBob += (getXRot() - xBob) * 0.5F;
        yBob += (getYRot() - yBob) * 0.5F;
    }
}
