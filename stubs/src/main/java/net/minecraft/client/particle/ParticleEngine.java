// Stand-in for Minecraft's ParticleEngine: builds particles through the registered providers, with the sprites their definitions name, and ticks them.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;

import org.jspecify.annotations.Nullable;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    /**
     * Seeded with 0, so runs repeat, unlike the game's unseeded source.
     */
    private final RandomSource random = RandomSource.create(0L);
    private @Nullable ClientLevel level;

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public List<Particle> getParticles() {
        return List.copyOf(particles);
    }

    /** Builds a particle with its type's provider; a type without a provider shows nothing. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> @Nullable Particle createParticle(T options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.computeIfAbsent(options.getType(), this::createProvider);
        if (provider == null || level == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed, random);
        // Added at once, unlike the game, which queues new particles until its next tick and caps
        // how many it keeps.
        if (particle != null) particles.add(particle);
        return particle;
    }

    /**
     * The provider gets the sprite set its type's {@code particles/<name>.json} names. A type with no
     * definition gets an empty set: taking a sprite from it throws, as in the game.
     */
    private <T extends ParticleOptions> @Nullable ParticleProvider<T> createProvider(ParticleType<T> type) {
        ParticleProviderRegistry.PendingParticleFactory<T> factory = ParticleProviderRegistry.getInstance().getFactory(type);
        if (factory == null) return null;
        List<TextureAtlasSprite> sprites = readSprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type));
        return factory.create((age, lifetime) -> sprites.get(age * (sprites.size() - 1) / lifetime));
    }

    private static List<TextureAtlasSprite> readSprites(Identifier id) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return sprites;
            JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (JsonElement name : json.getAsJsonObject().getAsJsonArray("textures")) {
                sprites.add(new TextureAtlasSprite(Identifier.parse(name.getAsString())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return sprites;
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.tick();
        particles.removeIf(particle -> !particle.isAlive());
    }
}
