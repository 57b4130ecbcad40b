/*
 * Drives a PlayerSession through mouse buttons, key presses and ticks, then reads back what the
 * client drew and checks it against the gun's state. The values read back are HUD sprite blits,
 * tooltip lines and icons, held-item model paths, model part rotations and live particles. Each
 * test builds its own session with a fixed seed in field s, and the helpers read that field, so a
 * test must assign s before calling them. leave() runs after every test. The last test checks that
 * aim, recoil and the attack claim do not carry over from one session into the next.
 */
package com.sysalin.sulfur.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.PlayerSession;
import com.sysalin.sulfur.client.particle.BulletHoleParticle;
import com.sysalin.sulfur.client.particle.GunSmokeParticle;
import com.sysalin.sulfur.client.render.GunnerModel;
import com.sysalin.sulfur.client.render.GunnerRenderer;
import com.sysalin.sulfur.client.state.AimingClientState;
import com.sysalin.sulfur.client.state.RecoilClientState;
import com.sysalin.sulfur.entity.GunnerEntity;
import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItems;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** What the mod's client display code asks the game to draw, read back from the recording stand-in. */
class ClientDisplayTest {
    /**
     * Shared by every helper except texts and summon, which take what they need directly; it is
     * null until a test assigns it.
     */
    private PlayerSession s;

    /**
     * Runs after every test, pass or fail, so each test's session is left before the next test
     * starts its own.
     */
    @AfterEach
    void leave() {
        PlayerSession.leave();
    }

    private List<GuiGraphicsExtractor.SpriteBlit> hudBlits() {
        // Each call renders a full new frame, so the returned blits reflect the state at the
        // moment of the call, not any earlier frame.
        s.minecraft.renderFrame(0.0F, 1.0F);
        return s.minecraft.gameRenderer.getLastGui().blits;
    }

    /** The gap between the centre and the top arm of the gun crosshair. */
    private float crosshairGap() {
        // Takes the first "hud/crosshair" blit as the top arm, so this relies on the top arm being
        // drawn first; it throws if no arm is drawn at all.
        GuiGraphicsExtractor.SpriteBlit top = hudBlits().stream().filter(blit -> blit.sprite().getPath().equals("hud/crosshair")).findFirst().orElseThrow();
        // The vertical centre of the 240-pixel-high screen, minus the arm's y and 4 more pixels;
        // for example, an arm at y = 65 gives 120 - 65 - 4 = 51.
        return 240 / 2.0F - top.y() - 4;
    }

    @Test
    void theGunCrosshairOpensFromTheHipAndShowsTheAttackRecharge() {
        s = new PlayerSession(71L);
        s.ticks(10);
        List<GuiGraphicsExtractor.SpriteBlit> vanilla = hudBlits();
        // With no gun held, only the game's own crosshair is drawn: one blit, 15 pixels wide.
        assertEquals(1, vanilla.size(), "no gun: the game's crosshair");
        assertEquals(15, vanilla.get(0).width());

        s.readyPistol();
        List<GuiGraphicsExtractor.SpriteBlit> arms = hudBlits();
        // A ready pistol replaces it with four separate arms.
        assertEquals(4, arms.size());
        // From the hip: 12 degrees times 2, at 2 pixels a degree past the 3-pixel minimum.
        assertEquals(51.0F, crosshairGap(), 1.0F);
        // Holding the right button aims; 80 ticks leave the aim fully settled, and the gap narrows
        // from about 51 to about 27.
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        s.ticks(80);
        assertEquals(27.0F, crosshairGap(), 1.0F);
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        // Releasing the button and ticking 12 times lets the aim ease back out before the swing
        // below.
        s.ticks(12);

        // A swing with the unloaded gun restarts the recharge: the indicator shows below the arms.
        s.hold(SulfurItems.FLINTLOCK_PISTOL.get(), ItemStack.EMPTY);
        // Two ticks with the attack button held count as one swing.
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        s.ticks(2);
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        assertTrue(hudBlits().stream().anyMatch(blit -> blit.sprite().getPath().equals("hud/crosshair_attack_indicator_progress")));

        s.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // In third person the game hides its crosshair and the mod draws nothing in its place, so
        // no blits are recorded.
        assertTrue(hudBlits().isEmpty(), "third person: the game's crosshair, which it hides");
    }

    private static List<String> texts(ClientTooltipComponent tooltip) {
        // Uses a fresh 427 by 240 surface, so only this tooltip's text is collected, in the order
        // it was drawn.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        tooltip.extractText(graphics, Minecraft.getInstance().font, 0, 0);
        return graphics.texts.stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    @Test
    void tooltipsListTheAmmoAndDetailsOnShift() {
        s = new PlayerSession(72L);
        ItemStack arquebus = new ItemStack(SulfurItems.ARQUEBUS.get());
        ClientTooltipComponent tooltip = ClientTooltipComponent.create(arquebus.getTooltipImage().orElseThrow());
        // Without Shift, the ammo section shows only headings followed by a hint line.
        assertEquals(List.of("Two-handed", "Powder", "Ammo", "Ignition", "Hold Shift for ammo details"), texts(tooltip));
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        // The icons come from extractImage, not extractText, so they are checked separately; their
        // order is powder, ammo and then ignition.
        tooltip.extractImage(s.minecraft.font, 0, 0, 100, 100, graphics);
        assertEquals(List.of(Items.GUNPOWDER, SulfurItems.IRON_BALL.get(), SulfurItems.COPPER_BALL.get(), Items.FLINT_AND_STEEL),
                graphics.items.stream().map(item -> item.stack().getItem()).toList(), "powder, ammo, then the ignition tag");

        // Holding Shift replaces the hint with one damage and velocity line per ammo type, each
        // under the Ammo heading.
        s.minecraft.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        assertEquals(List.of("Two-handed", "Powder", "Ammo", "17 damage, 3 velocity", "13 damage, 4 velocity", "Ignition"), texts(tooltip));

        ClientTooltipComponent details = ClientTooltipComponent.create(new ItemStack(SulfurItems.COMING_SOON.get()).getTooltipImage().orElseThrow());
        List<String> lines = texts(details);
        assertTrue(lines.size() > 1, "wrapped");
        // Each wrapped line fits within 300 font units, and joining the lines with spaces gives
        // back the full translated text, so wrapping splits only at spaces.
        assertTrue(lines.stream().allMatch(line -> s.minecraft.font.width(line) <= 300));
        assertEquals(net.minecraft.network.chat.Component.translatable("item.sulfur.coming_soon.details").getString(), String.join(" ", lines));
        s.minecraft.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        // Releasing Shift brings back the short hint, which is re-read on each extraction.
        assertEquals(List.of("Hold Shift for details"), texts(details));

        // The client tooltip callback returns null for a TooltipComponent type it does not know,
        // so other mods' components are left for their own handlers.
        assertNull(ClientTooltipComponentCallback.EVENT.invoker().getComponent(new net.minecraft.world.inventory.tooltip.TooltipComponent() {
        }));
    }

    /** The model chosen for what the local player holds, as the player is drawn. */
    private String heldModel(boolean offhand) {
        // Renders the local player and reads the model chosen for the item in each hand; the
        // offhand item is read from the left-hand slot of the render state.
        HumanoidRenderState state = (HumanoidRenderState) s.minecraft.entityRenderDispatcher.render(s.localPlayer, 0.0F);
        return (offhand ? state.leftHandItem : state.rightHandItem).getModel().getPath();
    }

    @Test
    void itemModelPropertiesFollowTheGunsState() throws IOException {
        s = new PlayerSession(73L);
        s.hold(SulfurItems.FLINTLOCK_PISTOL.get(), ItemStack.EMPTY);
        assertEquals("item/flintlock_pistol", heldModel(false), "not cocked");
        s.readyPistol();
        assertEquals("item/flintlock_pistol_cocked", heldModel(false));
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        s.ticks(3);
        // Three ticks of holding the right button are enough to switch the pistol to its aiming
        // model.
        assertEquals("item/flintlock_pistol_aiming", heldModel(false));
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        s.ticks(6);
        // Six ticks after release, the pistol goes back to its cocked model.
        assertEquals("item/flintlock_pistol_cocked", heldModel(false));

        s.hold(SulfurItems.COLT_REVOLVER.get(), ItemStack.EMPTY);
        assertEquals("item/colt_revolver_not_cocked", heldModel(false));
        // The first press of the second action opens the frame with the cylinder in place.
        s.tapAction2();
        assertEquals("item/colt_revolver_open_with_cylinder", heldModel(false));
        s.load(Items.GUNPOWDER, 20);
        s.load(SulfurItems.IRON_BULLET.get(), 16);
        // Loading powder and bullets and then pressing the second action again closes the frame;
        // after that the off hand is emptied and gunAction cocks the hammer.
        s.tapAction2();
        s.offhand(Items.AIR, 0);
        s.gunAction();
        assertEquals("item/colt_revolver_cocked", heldModel(false));
        // A Colt cylinder taken out shows its first chamber: hammer down, frame open, cylinder out.
        s.gunAction();
        s.tapAction2();
        s.use(1);
        // The removed cylinder ends up in the off hand, so it is read with offhand set to true.
        assertEquals("item/colt_cylinder_iron", heldModel(true));

        ItemStack arquebus = s.hold(SulfurItems.ARQUEBUS.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 40);
        s.load(SulfurItems.IRON_BALL.get(), 56);
        assertEquals("item/arquebus", heldModel(false));
        // The match may fizzle when lit and, now and then, go out on its own; then it is lit again.
        for (int attempt = 0; attempt < 20 && !"item/arquebus_2".equals(heldModel(false)); attempt++) {
            s.load(Items.FLINT_AND_STEEL, 1);
            // With no serpentine stage set after lighting, the match fizzled, so the loop lights
            // it again.
            if (!arquebus.has(SulfurDataComponents.SERPENTINE_STAGE.get())) continue;
            assertEquals("item/arquebus_1", heldModel(false));
            // Waits 240 ticks for the next stage; if the match went out on its own, the loop
            // condition fails and the next pass lights it again.
            s.ticks(240);
        }
        // The 20-attempt cap means repeated failures end here in an assertion instead of looping
        // forever.
        assertEquals("item/arquebus_2", heldModel(false));

        s.hold(SulfurItems.SHARPS_RIFLE.get(), ItemStack.EMPTY);
        s.tapAction2();
        assertEquals("item/sharps_rifle_open", heldModel(false));
        s.hold(SulfurItems.HENRY_RIFLE.get(), ItemStack.EMPTY);
        // The magazine only shows open after the second action is held for 22 ticks, not after a
        // tap.
        s.holdAction2(22);
        assertEquals("item/henry_rifle_magazine_open", heldModel(false));

        // Every sulfur item has a definition that picks a model for a new stack, and each model it names is shipped.
        ClassLoader resources = getClass().getClassLoader();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            // Items from other namespaces are skipped; only sulfur items need shipped definitions.
            if (!id.getNamespace().equals("sulfur")) continue;
            ItemStackRenderState state = new ItemStackRenderState();
            // Resolves a brand-new stack with no components set, held by the local player in
            // display context NONE.
            s.minecraft.itemModelResolver.updateForLiving(state, new ItemStack(item), ItemDisplayContext.NONE, s.localPlayer);
            assertNotNull(state.getModel(), id.toString());
            // A missing definition file leaves in as null, so the readAllBytes call fails the
            // test.
            try (InputStream in = resources.getResourceAsStream("assets/sulfur/items/" + id.getPath() + ".json")) {
                // Group 1 is the model path without its namespace; for example,
                // "sulfur:item/arquebus_1" gives item/arquebus_1, which is looked up as
                // models/item/arquebus_1.json.
                Matcher model = Pattern.compile("\"sulfur:(item/\\w+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (model.find()) assertNotNull(resources.getResource("assets/sulfur/models/" + model.group(1) + ".json"), model.group());
            }
        }
    }

    private static GunnerEntity summon(PlayerSession s, String gun) {
        // Runs the command as the player, so "~ ~ ~4" places the gunner 4 blocks along z from the
        // player.
        s.server.getCommands().performPrefixedCommand(s.player.createCommandSourceStack(), "/sulfur summongunner " + gun + " ~ ~ ~4");
        // Takes the last gunner in the level's entity list as the one just summoned.
        return (GunnerEntity) s.level.getAllEntities().stream().filter(GunnerEntity.class::isInstance).reduce((a, b) -> b).orElseThrow();
    }

    private static ModelPart arm(GunnerModel model, String name) {
        return model.root().getChild(name);
    }

    @Test
    void renderersPoseReadyGunsAndDrawFlyingBulletsFromAFlaggedCopy() {
        s = new PlayerSession(74L);
        // A creative player is no target, so the gunners load and then hold their guns ready.
        s.player.setGameMode(GameType.CREATIVE);
        GunnerEntity pistolGunner = summon(s, "sulfur:flintlock_pistol");
        s.ticks(5);
        // The renderer and its model are shared by every gunner, so the model's rotations describe
        // whichever gunner was rendered last.
        GunnerRenderer renderer = (GunnerRenderer) s.minecraft.entityRenderDispatcher.getRenderer(pistolGunner);
        GunnerModel model = (GunnerModel) renderer.getModel();
        assertTrue(pistolGunner.isMobLoading());
        s.minecraft.entityRenderDispatcher.render(pistolGunner, 0.0F);
        // The ready pose tilts the arm forward by a quarter turn, follows the head's pitch and
        // adds a further 0.1 radian.
        float raised = -Mth.HALF_PI + model.root().getChild("head").xRot + 0.1F;
        assertNotEquals(raised, arm(model, "right_arm").xRot, 1.0E-3F, "no raise while loading");
        s.ticks(200);
        s.minecraft.entityRenderDispatcher.render(pistolGunner, 0.0F);
        raised = -Mth.HALF_PI + model.root().getChild("head").xRot + 0.1F;
        assertEquals(raised, arm(model, "right_arm").xRot, 1.0E-5F);
        assertEquals(0.0F, arm(model, "left_arm").xRot, 1.0E-5F, "a pistol is held in one hand");

        GunnerEntity musketGunner = summon(s, "sulfur:flintlock_musket");
        // The musket gunner spawns after the pistol gunner, so it gets 250 ticks of its own to
        // load.
        s.ticks(250);
        s.minecraft.entityRenderDispatcher.render(musketGunner, 0.0F);
        // Read from the same shared model, right after rendering the musket gunner.
        assertEquals(-1.5F + model.root().getChild("head").xRot, arm(model, "left_arm").xRot, 1.0E-5F, "both arms for a musket");

        // A bullet in flight is drawn from a copy flagged as flying.
        s.player.setGameMode(GameType.SURVIVAL);
        s.level.setBlock(new BlockPos(0, 5, 30), Blocks.STONE.defaultBlockState(), 3);
        // With the player back in survival, the gunners would treat it as a target, so both are
        // removed before the shot.
        pistolGunner.discard();
        musketGunner.discard();
        ItemStack pistol = s.readyPistol();
        s.shoot(pistol);
        HandCannonBulletEntity bullet = (HandCannonBulletEntity) s.level.getAllEntities().stream()
                .filter(HandCannonBulletEntity.class::isInstance).findFirst().orElseThrow();
        ThrownItemRenderState state = (ThrownItemRenderState) s.minecraft.entityRenderDispatcher.render(bullet, 0.0F);
        // The render state's stack carries the in-flight flag, which selects the in-flight ball
        // model.
        assertTrue(state.item.getStack().getOrDefault(SulfurDataComponents.RENDER_IN_FLIGHT.get(), false));
        assertEquals("sulfur:item/iron_ball_in_flight", state.item.getModel().toString());
        // The entity's own item has no flag, so the flag is only set on the copy the renderer
        // draws.
        assertFalse(bullet.getItem().has(SulfurDataComponents.RENDER_IN_FLIGHT.get()));
    }

    @Test
    void playersHoldTheirGunsInTheMatchingPose() {
        s = new PlayerSession(75L);
        PlayerRenderer renderer = (PlayerRenderer) s.minecraft.entityRenderDispatcher.getRenderer(s.player);
        HumanoidModel<?> model = renderer.getModel();
        s.readyPistol();
        s.minecraft.entityRenderDispatcher.render(s.player, 0.0F);
        // Rotations in radians: minus pi/2, plus the head's pitch, plus 0.1.
        float raised = -Mth.HALF_PI + model.head.xRot + 0.1F;
        assertEquals(raised, model.rightArm.xRot, 1.0E-5F, "a ready pistol in one hand");
        assertEquals(0.0F, model.leftArm.xRot, 1.0E-5F);

        s.hold(SulfurItems.FLINTLOCK_MUSKET.get(), ItemStack.EMPTY);
        s.load(Items.GUNPOWDER, 48);
        s.load(SulfurItems.IRON_BALL.get(), 80);
        s.minecraft.entityRenderDispatcher.render(s.player, 0.0F);
        // A long gun raises the left arm to 1.5 radians above the head's pitch.
        assertEquals(-1.5F + model.head.xRot, model.leftArm.xRot, 1.0E-5F, "a ready long gun in both");

        // Gunpowder in the off hand lets the right button start loading rather than aiming.
        s.hold(SulfurItems.FLINTLOCK_PISTOL.get(), new ItemStack(Items.GUNPOWDER));
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        s.ticks(5);
        s.minecraft.entityRenderDispatcher.render(s.player, 0.0F);
        assertEquals(raised, model.rightArm.xRot, 1.0E-5F, "loading braces with both arms");
        assertEquals(-1.5F + model.head.xRot, model.leftArm.xRot, 1.0E-5F);
    }

    @Test
    void shotParticlesAreBuiltTickAndExpire() {
        s = new PlayerSession(76L);
        for (int x = -1; x <= 1; x++) {
            // A 3 by 3 stone wall at z = 4, spanning x from -1 to 1 and y from 4 to 6, catches the
            // shot and leaves a hole.
            for (int y = 4; y <= 6; y++) s.level.setBlock(new BlockPos(x, y, 4), Blocks.STONE.defaultBlockState(), 3);
        }
        s.shoot(s.readyPistol());
        s.ticks(3);
        List<Particle> particles = s.minecraft.particleEngine.getParticles();
        assertTrue(particles.stream().anyMatch(GunSmokeParticle.class::isInstance));
        Particle hole = particles.stream().filter(BulletHoleParticle.class::isInstance).findFirst().orElseThrow();
        assertEquals("sulfur:bullet_hole_big", ((SingleQuadParticle) hole).getSprite().name().toString());
        Particle smoke = particles.stream().filter(GunSmokeParticle.class::isInstance).findFirst().orElseThrow();
        assertTrue(((SingleQuadParticle) smoke).getSprite().name().toString().matches("minecraft:generic_[0-7]"), "the game's smoke sprites");
        int age = smoke.getAge();
        s.ticks(1);
        // Particle ages advance by exactly one per game tick.
        assertEquals(age + 1, smoke.getAge());
        s.ticks(smoke.getLifetime());
        assertFalse(smoke.isAlive());
        // Once past its lifetime, the smoke is dead and the engine has dropped every smoke
        // particle.
        assertTrue(s.minecraft.particleEngine.getParticles().stream().noneMatch(GunSmokeParticle.class::isInstance));
        // 40 × 60 = 2400 ticks, which is two minutes at 20 ticks per second; after that the bullet
        // hole is gone as well.
        s.ticks(40 * 60);
        assertTrue(s.minecraft.particleEngine.getParticles().isEmpty(), "the bullet hole fades after its two minutes");
    }

    @Test
    void leavingAWorldClearsRecoilAimAndTheAttackClaim() throws InterruptedException {
        s = new PlayerSession(77L);
        ItemStack offhand = s.readyPistol();
        ItemStack main = s.readyPistol();
        // The first ready pistol moves to the off hand, and the second stays in the main hand to
        // be fired.
        s.player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND, offhand);
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        s.shoot(main);
        for (int i = 0; i < 2; i++) {
            // Each tick is spaced by 50 ms of real time, so the recoil kick has time to build up
            // between ticks.
            Thread.sleep(50);
            s.ticks(1);
        }
        int id = s.player.getId();
        assertTrue(RecoilClientState.getViewKick(id) > 0.0F);
        assertTrue(AimingClientState.isAiming());
        // The off-hand pistol's trigger is pulled and the key held: the attack stays claimed.
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        s.ticks(1);
        // Disconnecting while aiming, kicked and with the attack claimed is the case under test.
        s.minecraft.disconnect();
        assertFalse(AimingClientState.isAiming());
        assertEquals(0.0F, AimingClientState.getAimProgress(1.0F));
        assertEquals(0.0F, RecoilClientState.getViewKick(id));
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        // Both buttons are released after the disconnect so no press carries into the next
        // session.
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);

        // Back in a world with a ready pistol, the attack key pulls the trigger at once: no claim was left over.
        s = new PlayerSession(78L);
        ItemStack again = s.readyPistol();
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        s.ticks(1);
        s.minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        // An uncocked hammer after a single press shows the trigger was pulled on the first click.
        assertFalse(again.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false));
    }
}
