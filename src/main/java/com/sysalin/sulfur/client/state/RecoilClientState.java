package com.sysalin.sulfur.client.state;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client side of recoil.
 *
 * <p>Two kinds of critically damped springs:
 * <ul>
 *   <li><b>Camera (pitch).</b> A single spring whose position change is applied
 *       to the local player as a relative pitch turn each tick. Part of every
 *       kick moves the spring's rest point, so that part stays.</li>
 *   <li><b>View (viewmodel), keyed per entity.</b> Springs that always return to
 *       zero and are removed once they settle.</li>
 * </ul>
 *
 * <p>The springs are advanced in closed form over the real elapsed time.
 */
public final class RecoilClientState {
	private RecoilClientState() {}

	/** Fraction of each camera kick that stays as a permanent pitch offset. */
	private static final float REST_FRACTION = 0.6f;

	/** Angular frequency of the camera spring. */
	private static final float CAMERA_OMEGA = 14f;
	/** Camera spring velocity added per degree of kick. */
	private static final float CAMERA_IMPULSE_PER_DEGREE = 22f;

	/** Angular frequency of the view springs. */
	private static final float VIEW_OMEGA = 20f;
	/**
	 * Viewmodel spring velocity added per degree of kick.
	 */
	private static final float VIEW_IMPULSE_PER_DEGREE = 30f;

	/**
	 * Position and velocity magnitudes at or below this count as settled.
	 */
	private static final float MIN_ACTIVE = 0.01f;

	/* ----- camera (pitch) spring ----- */

	private static float restKick = 0f;
	private static float cameraPosition = 0f;
	private static float cameraVelocity = 0f;

	/* ----- view (viewmodel) springs, keyed per entity ----- */

	private static final class ViewSpring {
		float position;
		float velocity;
	}

	private static final Map<Integer, ViewSpring> viewKicks = new HashMap<>();

	/** System nanos of the last tick, 0 before the first one. */
	private static long lastTickNanos = 0L;

	public static void reset() {
		restKick = 0f;
		cameraPosition = 0f;
		cameraVelocity = 0f;
		viewKicks.clear();
		lastTickNanos = 0L;
	}

	/**
	 * A camera kick of the given size in degrees: {@link #REST_FRACTION} of it
	 * moves the rest point, and the spring gets
	 * {@link #CAMERA_IMPULSE_PER_DEGREE} of velocity per degree.
	 */
	public static void addCameraKick(float degrees) {
		restKick += degrees * REST_FRACTION;
		cameraVelocity += degrees * CAMERA_IMPULSE_PER_DEGREE;
	}

	/** A viewmodel-only kick for one entity. */
	public static void addViewKick(int entityId, float degrees) {
		ViewSpring spring = viewKicks.computeIfAbsent(entityId, id -> new ViewSpring());
		spring.velocity += degrees * VIEW_IMPULSE_PER_DEGREE;
	}

	/** The viewmodel pitch offset for an entity (0 when no spring is live). */
	public static float getViewKick(int entityId) {
		ViewSpring spring = viewKicks.get(entityId);
		return spring == null ? 0f : spring.position;
	}

	/** The local player's viewmodel pitch offset. */
	public static float getViewKick() {
		LocalPlayer player = Minecraft.getInstance().player;
		return player == null ? 0f : getViewKick(player.getId());
	}

	/** Advances all springs to now and applies the camera change to the player. */
	public static void tick(LocalPlayer player) {
		long now = System.nanoTime();
		long previous = lastTickNanos;
		lastTickNanos = now;
		// The first tick after reset only records the time, since there is no previous time to
		// measure elapsed time from.
		if (previous == 0L) {
			return;
		}

		// Activity is measured against the rest point, not zero, because the rest offset is meant
		// to stay.
		boolean cameraActive = Math.abs(cameraPosition - restKick) > MIN_ACTIVE
				|| Math.abs(cameraVelocity) > MIN_ACTIVE;
		if (!cameraActive && viewKicks.isEmpty()) {
			return;
		}

		// Clamped so long pauses don't produce a huge step.
		float elapsedSeconds = Math.min((now - previous) / 1_000_000_000f, 0.5f);

		// Captured before stepping so only this tick's motion is applied as a turn, never the
		// whole offset again.
		float previousOffset = cameraPosition;
		if (cameraActive) {
			float[] camera = step(cameraPosition, cameraVelocity, restKick, CAMERA_OMEGA, elapsedSeconds);
			cameraPosition = camera[0];
			cameraVelocity = camera[1];
			if (Math.abs(cameraPosition - restKick) <= MIN_ACTIVE && Math.abs(cameraVelocity) <= MIN_ACTIVE) {
				// Snapping to the exact rest point stops the spring, so later ticks skip the
				// camera step and turn nothing.
				cameraPosition = restKick;
				cameraVelocity = 0f;
			}
		}

		Iterator<ViewSpring> iterator = viewKicks.values().iterator();
		while (iterator.hasNext()) {
			ViewSpring spring = iterator.next();
			float[] view = step(spring.position, spring.velocity, 0f, VIEW_OMEGA, elapsedSeconds);
			spring.position = view[0];
			spring.velocity = view[1];
			if (Math.abs(spring.position) <= MIN_ACTIVE && Math.abs(spring.velocity) <= MIN_ACTIVE) {
				// Settled springs are removed, which also lets tick return early once none remain.
				iterator.remove();
			}
		}

		// Applied as a relative pitch turn; turn() scales its input by 0.15.
		float change = cameraPosition - previousOffset;
		if (change != 0f) {
			// Dividing by 0.15 makes the actual pitch turn equal to the change in degrees; the
			// sign is negated before turning.
			player.turn(0.0, -change / 0.15);
		}
	}

	/**
	 * One closed-form step of a critically damped spring towards {@code target}
	 * over {@code dt} seconds. Returns the new position and velocity.
	 */
	private static float[] step(float position, float velocity, float target, float omega, float dt) {
		// Solution of x'' = -2ωx' - ω²x, written as x(t) = (x0 + (v0 + ωx0)t)e^(-ωt) with its
		// derivative.
		float delta = position - target;
		float decay = (float) Math.exp(-omega * dt);
		float rate = velocity + omega * delta;
		float nextDelta = (delta + rate * dt) * decay;
		float nextVelocity = (rate - omega * (delta + rate * dt)) * decay;
		return new float[] { nextDelta + target, nextVelocity };
	}
}
