// Stand-in for Minecraft's ServerLevel: the server's side of a level, its tick, spawning, raids, particles and weather.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.raid.Raids;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;

public class ServerLevel extends Level implements ServerLevelAccessor {
    /** Particles the level sent, kept so a run can read back what was shown. */
    public record SentParticles(ParticleOptions options, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
    }

    private final MinecraftServer server;
    private final Raids raids = new Raids();
    public final List<SentParticles> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, seed);
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Only world age counts here; Minecraft also weighs the chunk's inhabited time and the
        // moon phase.
        return new DifficultyInstance(getDifficulty(), getGameTime());
    }

    public Raids getRaids() {
        return raids;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        }
        return players;
    }

    /** Adds a new entity; Fabric's entity-load event fires for it. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getId()) != null) return false;
        addEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** The /weather command: rain on or off; the durations are not tracked by the stand-in. */
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        // Thundering is ignored too.
        this.raining = raining;
    }

    /** Sends particles to every player in the level; returns how many players got them. */
    public int sendParticles(ParticleOptions options, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
            int count, double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(new SentParticles(options, x, y, z, count, xDist, yDist, zDist, speed));
        // Sent to every player at any distance; Minecraft skips players out of range.
        List<ServerPlayer> players = players();
        for (ServerPlayer player : players) {
            player.connection.sendParticles(options, x, y, z, count, xDist, yDist, zDist, speed);
        }
        return players.size();
    }

    /** One game tick: time, the custom spawners, raids, then every entity. */
    public void tick() {
        gameTime++;
        dayTime++;
        tickCustomSpawners(getDifficulty() != Difficulty.PEACEFUL);
        raids.tick(this);
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) entity.tick();
        }
        forgetRemovedEntities();
    }

    /** Vanilla's custom spawners (phantoms, patrols, cats, traders) are not part of the stand-in. */
    public void tickCustomSpawners(boolean spawnEnemies) {
    }
}
