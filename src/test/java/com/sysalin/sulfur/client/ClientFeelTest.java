package com.sysalin.sulfur.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.PlayerSession;
import com.sysalin.sulfur.client.state.RecoilClientState;
import com.sysalin.sulfur.network.GunActionPayload;
import com.sysalin.sulfur.network.GunTriggerPayload;
import com.sysalin.sulfur.registry.SulfurItems;

import net.minecraft.client.CameraType;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Recoil, aim zoom, sensitivity and sway, and the held-gun poses, as the game hands them over. */
class ClientFeelTest {
    private PlayerSession s;

    @AfterEach
    void leave() {
        PlayerSession.leave();
    }

    /** Game ticks at the game's pace: the recoil springs run on real time. */
    private void realTicks(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(50);
            s.minecraft.runTick();
        }
    }

    private void aim(int ticks) {
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        s.ticks(ticks);
    }

    @Test
    void aShotKicksTheCameraUpAndSettlesWithSixTenthsKept() throws InterruptedException {
        s = new PlayerSession(61L);
        s.shoot(s.readyPistol());
        float peak = 0.0F;
        for (int i = 0; i < 40; i++) {
            realTicks(1);
            peak = Math.min(peak, s.localPlayer.getXRot());
        }
        // Flintlock pistol recoil 0.35: a 10.5 degree kick, 6.3 of it kept.
        assertTrue(peak < -8.0F, "peak " + peak);
        assertEquals(-6.3F, s.localPlayer.getXRot(), 0.3F);
        assertEquals(-6.3F, s.player.getXRot(), 0.3F, "the server gets the turned view");

        // Another player's shot only kicks that player's view.
        ServerPlayer guest = new ServerPlayer(s.server, s.level, "Guest");
        guest.snapTo(3.5, Level.FLAT_SURFACE_Y, 0.5, 0.0F, 0.0F);
        s.server.getPlayerList().placeNewPlayer(guest);
        guest.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(SulfurItems.FLINTLOCK_PISTOL.get()));
        for (net.minecraft.world.item.Item load : new net.minecraft.world.item.Item[] {Items.GUNPOWDER, SulfurItems.IRON_BALL.get()}) {
            guest.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(load));
            guest.gameMode.useItem(guest, s.level, guest.getMainHandItem(), InteractionHand.MAIN_HAND);
            s.ticks(52);
        }
        float pitch = s.localPlayer.getXRot();
        float kick = 0.0F;
        for (int attempt = 0; attempt < 12 && kick == 0.0F; attempt++) {
            // The guest's client presses its keys; their packets reach the server.
            guest.connection.handleCustomPayload(new GunActionPayload());
            s.ticks(12);
            guest.connection.handleCustomPayload(new GunTriggerPayload());
            for (int i = 0; i < 4; i++) {
                realTicks(1);
                kick = Math.max(kick, RecoilClientState.getViewKick(guest.getId()));
            }
        }
        assertTrue(kick > 0.0F);
        assertEquals(pitch, s.localPlayer.getXRot(), 1.0E-4F);
    }

    @Test
    void aKickedPlayersGunArmRisesAboveTheReadyPose() throws InterruptedException {
        s = new PlayerSession(62L);
        s.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        ItemStack gun = s.readyPistol();
        PlayerRenderer renderer = (PlayerRenderer) s.minecraft.entityRenderDispatcher.getRenderer(s.player);
        HumanoidModel<?> model = renderer.getModel();
        s.minecraft.renderFrame(0.0F, 1.0F);
        float readyPose = -Mth.HALF_PI + model.head.xRot + 0.1F;
        assertEquals(readyPose, model.rightArm.xRot, 1.0E-5F, "no kick: the plain ready pose");

        s.shoot(gun);
        realTicks(2);
        s.minecraft.renderFrame(0.0F, 1.0F);
        float kicked = -Mth.HALF_PI + model.head.xRot + 0.1F;
        float rise = kicked - model.rightArm.xRot;
        assertEquals(RecoilClientState.getViewKick(s.player.getId()) * PistolArmPoseParams.THIRD_PERSON_RECOIL_TILT_PER_DEGREE * Mth.DEG_TO_RAD,
                rise, 1.0E-4F);
        assertTrue(rise > 0.01F, "rise " + rise);
    }

    private Vector3f heldItemTranslation(InteractionHand hand) {
        s.minecraft.renderFrame(0.0F, 1.0F);
        for (ItemInHandRenderer.HandFrame frame : s.minecraft.gameRenderer.itemInHandRenderer.getLastFrame()) {
            if (frame.hand() == hand) return frame.pose().getTranslation(new Vector3f());
        }
        throw new AssertionError("nothing drawn in " + hand);
    }

    @Test
    void firstPersonGunsArePlacedByTheModAndOtherItemsByTheGame() {
        s = new PlayerSession(63L);
        s.hold(Items.IRON_NUGGET, ItemStack.EMPTY);
        Vector3f plain = heldItemTranslation(InteractionHand.MAIN_HAND);
        assertEquals(0.56F, plain.x, 1.0E-5F);

        s.readyPistol();
        aim(10);
        // Fully aimed, the gun comes in from the side to the middle.
        assertEquals(0.14F, heldItemTranslation(InteractionHand.MAIN_HAND).x, 1.0E-4F);
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        s.ticks(12);

        // While loading, the gun is raised and tilted 40 degrees.
        s.hold(SulfurItems.FLINTLOCK_PISTOL.get(), new ItemStack(Items.GUNPOWDER));
        aim(12);
        s.minecraft.renderFrame(0.0F, 1.0F);
        org.joml.Matrix4f pose = s.minecraft.gameRenderer.itemInHandRenderer.getLastFrame().get(0).pose();
        float tilt = (float) Math.toDegrees(Math.atan2(pose.m12(), pose.m11()));
        assertEquals(40.0F, tilt, 0.5F);
    }

    @Test
    void aimingZoomsSlowsTheMouseAndLetsTheViewSwayBehind() {
        s = new PlayerSession(64L);
        s.readyPistol();
        s.minecraft.renderFrame(0.0F, 1.0F);
        assertEquals(70.0F, s.minecraft.gameRenderer.getLastFov(), 1.0E-4F);
        float yaw = s.localPlayer.getYRot();
        s.minecraft.mouseHandler.onMove(100.0, 0.0);
        s.minecraft.renderFrame(0.0F, 1.0F);
        float hipTurn = s.localPlayer.getYRot() - yaw;
        // Sensitivity 0.5: a factor of 1, times 0.15 degrees per pixel.
        assertEquals(15.0F, hipTurn, 1.0E-3F);

        aim(10);
        s.minecraft.renderFrame(0.0F, 1.0F);
        assertEquals(70.0F * SulfurClient.AIM_FOV_ZOOM, s.minecraft.gameRenderer.getLastFov(), 1.0E-3F);
        yaw = s.localPlayer.getYRot();
        float bob = s.localPlayer.yBob;
        s.minecraft.mouseHandler.onMove(100.0, 0.0);
        s.minecraft.renderFrame(0.0F, 0.25F);
        float aimTurn = s.localPlayer.getYRot() - yaw;
        // A 12 degree spread gives a multiplier of 0.714, the turn's share.
        assertEquals(Mth.lerp((12.0F - 3.0F) / 21.0F, 0.5F, 1.0F), aimTurn / hipTurn, 1.0E-3F);
        // Within the frame, the view bob has moved toward the new view but lags behind it.
        assertTrue(s.localPlayer.yBob > bob && s.localPlayer.yBob < s.localPlayer.getYRot(), bob + " " + s.localPlayer.yBob);
        for (int frame = 0; frame < 40; frame++) s.minecraft.renderFrame(0.0F, 0.25F);
        assertEquals(s.localPlayer.getYRot(), s.localPlayer.yBob, 0.01F);
    }
}
