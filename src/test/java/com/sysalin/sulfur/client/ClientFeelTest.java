package com.sysalin.sulfur.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.PlayerSession;
import com.sysalin.sulfur.client.state.RecoilClientState;
import com.sysalin.sulfur.network.GunActionPayload;
import com.sysalin.sulfur.network.GunTriggerPayload;
import com.sysalin.sulfur.registry.SulfurItems;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Recoil, aim zoom, sensitivity and sway, and the held-gun poses, as the game hands them over. */
class ClientFeelTest {
    /**
     * Each test opens its own session; the after-each hook leaves it.
     */
    private PlayerSession s;

    @AfterEach
    void leave() {
        PlayerSession.leave();
        // The option lives on the shared game instance, so an inverted Y set by one test would
        // otherwise carry into the next.
        Minecraft.getInstance().options.invertMouseY().set(false);
    }

    /** Game ticks at the game's pace: the recoil springs run on real time. */
    private void realTicks(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // 50 ms is one tick at 20 ticks a second, so the recoil springs see the same time as
            // the game.
            Thread.sleep(50);
            s.minecraft.runTick();
        }
    }

    private void aim(int ticks) {
        // The button is left down, so the aim continues after this returns.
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
            // Upward pitch is negative, so the smallest value seen is the peak of the kick.
            peak = Math.min(peak, s.localPlayer.getXRot());
        }
        // Flintlock pistol recoil 0.35: a 10.5 degree kick, 6.3 of it kept.
        assertTrue(peak < -8.0F, "peak " + peak);
        // 6.3 is six tenths of the 10.5-degree kick.
        assertEquals(-6.3F, s.localPlayer.getXRot(), 0.3F);
        assertEquals(-6.3F, s.player.getXRot(), 0.3F, "the server gets the turned view");

        // Another player's shot only kicks that player's view.
        ServerPlayer guest = new ServerPlayer(s.server, s.level, "Guest");
        // The guest stands three blocks along x from the local player.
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
        // A trigger pull may give no kick, so the cock-and-fire pair is repeated, up to 12 times.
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
        // The guest's kick leaves the local view's pitch unchanged.
        assertEquals(pitch, s.localPlayer.getXRot(), 1.0E-4F);
    }

    @Test
    void aKickedPlayersGunArmRisesAboveTheReadyPose() throws InterruptedException {
        s = new PlayerSession(62L);
        // Third person, so the player model is posed and drawn.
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
        // The arm rises by the view kick in degrees, times the tilt per degree, converted to
        // radians.
        assertEquals(RecoilClientState.getViewKick(s.player.getId()) * PistolArmPoseParams.THIRD_PERSON_RECOIL_TILT_PER_DEGREE * Mth.DEG_TO_RAD,
                rise, 1.0E-4F);
        assertTrue(rise > 0.01F, "rise " + rise);
    }

    /** Renders a frame {@code realtimeDeltaTicks} after the last one; returns the pose the main-hand item was drawn with. */
    private Matrix4f frame(float realtimeDeltaTicks) {
        s.minecraft.renderFrame(0.0F, realtimeDeltaTicks);
        for (SubmitNodeCollector.ItemNode node : s.minecraft.gameRenderer.getLastSubmits().getItems()) {
            // Matched by identity, so only the exact main-hand stack counts, not an equal copy.
            if (node.stack() == s.localPlayer.getMainHandItem()) return node.pose();
        }
        throw new AssertionError("nothing drawn in the main hand");
    }

    /** The held item's pose a sixth into a swing of the attack key. */
    private Matrix4f swung() {
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        s.ticks(3);
        return frame(1.0F);
    }

    private static float tilt(Matrix4f pose) {
        // Pitch about x in degrees: a 40-degree tilt gives m11 = cos 40 and m12 = sin 40, and
        // atan2 returns 40.
        return (float) Math.toDegrees(Math.atan2(pose.m12(), pose.m11()));
    }

    @Test
    void firstPersonGunsArePlacedByTheModAndOtherItemsByTheGame() throws InterruptedException {
        s = new PlayerSession(63L);
        s.hold(Items.IRON_NUGGET, ItemStack.EMPTY);
        s.ticks(8);
        // At rest, a plain item sits 0.56 to the side.
        assertEquals(0.56F, frame(1.0F).m30(), 1.0E-5F);
        Matrix4f plainSwung = swung();
        assertTrue(plainSwung.m30() < 0.5F, "the swing moves it");

        // While loading, the gun is raised and tilted 40 degrees.
        ItemStack gun = s.hold(SulfurItems.FLINTLOCK_PISTOL.get(), new ItemStack(Items.GUNPOWDER));
        aim(12);
        assertEquals(40.0F, tilt(frame(1.0F)), 0.5F);
        s.load(Items.GUNPOWDER, 40);
        s.load(SulfurItems.IRON_BALL.get(), 40);
        s.offhand(Items.AIR, 0);
        // Loaded but not cocked, it shows its ready pose and the attack key swings it: by its own swing alone.
        assertTrue(plainSwung.equals(swung(), 1.0E-5F));

        s.gunAction();
        // Ten ticks of aiming after cocking bring the gun to full aim.
        aim(10);
        // Fully aimed, the gun comes in from the side to the middle.
        assertEquals(0.14F, frame(1.0F).m30(), 1.0E-4F);
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        s.ticks(12);

        // After a shot it tilts up by the kick, on top of the hands' tilt by the view bob's lag.
        s.shoot(gun);
        realTicks(2);
        float tilt = tilt(frame(1.0F));
        float kick = RecoilClientState.getViewKick();
        assertTrue(kick > 1.0F, "kick " + kick);
        // The tilt is the kick plus a tenth of the gap between the current view pitch and the
        // lagging bob pitch.
        assertEquals(kick + (s.localPlayer.getViewXRot(0.0F) - s.localPlayer.xBobO) * 0.1F, tilt, 1.0E-3F);
    }

    @Test
    void aimingZoomsSlowsTheMouseAndLetsTheViewSwayBehind() {
        s = new PlayerSession(64L);
        s.readyPistol();
        s.minecraft.renderFrame(0.0F, 1.0F);
        float fov = s.minecraft.gameRenderer.getMainCamera().getFov();
        // At the hip, the field of view is the plain 70.
        assertEquals(70.0F, fov, 1.0E-4F);
        float yaw = s.localPlayer.getYRot();
        s.minecraft.mouseHandler.onMove(100.0, 0.0);
        s.minecraft.renderFrame(0.0F, 1.0F);
        float hipTurn = s.localPlayer.getYRot() - yaw;
        // Sensitivity 0.5: a factor of 1, times 0.15 degrees per pixel.
        assertEquals(15.0F, hipTurn, 1.0E-3F);

        aim(10);
        s.minecraft.renderFrame(0.0F, 1.0F);
        assertEquals(fov * SulfurClient.AIM_FOV_ZOOM, s.minecraft.gameRenderer.getMainCamera().getFov(), 1.0E-3F);
        yaw = s.localPlayer.getYRot();
        float bob = s.localPlayer.yBob;
        s.minecraft.mouseHandler.onMove(100.0, 0.0);
        // A quarter-tick frame, so the bob has only partly caught up with the turn.
        Matrix4f hands = frame(0.25F);
        float aimTurn = s.localPlayer.getYRot() - yaw;
        // A 12 degree spread gives a multiplier of 0.714, the turn's share.
        assertEquals(Mth.lerp((12.0F - 3.0F) / 21.0F, 0.5F, 1.0F), aimTurn / hipTurn, 1.0E-3F);
        // Within the frame, the view bob has moved toward the new view but lags behind it.
        assertTrue(s.localPlayer.yBob > bob && s.localPlayer.yBob < s.localPlayer.getYRot(), bob + " " + s.localPlayer.yBob);
        // The drawn hands turn by a tenth of that lag.
        assertEquals((s.localPlayer.getYRot() - s.localPlayer.yBob) * 0.1F, (float) Math.toDegrees(Math.atan2(hands.m20(), hands.m00())), 1.0E-4F);
        // Forty quarter-tick frames let the bob catch up to the view.
        for (int frame = 0; frame < 40; frame++) s.minecraft.renderFrame(0.0F, 0.25F);
        assertEquals(s.localPlayer.getYRot(), s.localPlayer.yBob, 0.01F);

        // With invert-Y, moving the mouse down turns the view up as far.
        s.minecraft.options.invertMouseY().set(true);
        float pitch = s.localPlayer.getXRot();
        // The aim is still held, so the vertical turn uses the same aimed multiplier as the
        // horizontal one.
        s.minecraft.mouseHandler.onMove(0.0, 100.0);
        s.minecraft.renderFrame(0.0F, 1.0F);
        // The same size as the aimed horizontal turn, with the sign flipped.
        assertEquals(-aimTurn, s.localPlayer.getXRot() - pitch, 1.0E-3F);
    }
}
