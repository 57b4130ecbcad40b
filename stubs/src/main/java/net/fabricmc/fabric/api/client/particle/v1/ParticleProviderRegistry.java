// Stand-in for Fabric API's ParticleProviderRegistry: the providers mods register for their particle types.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import org.jspecify.annotations.Nullable;

/**
 * This stub offers only the pending-factory register; Fabric API also has an overload that takes a
 * ready ParticleProvider.
 */
public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, PendingParticleFactory<?>> factories = new ConcurrentHashMap<>();

    private ParticleProviderRegistry() {
    }

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    /** The provider is built once the type's sprites are loaded; a type takes one factory. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        if (factories.putIfAbsent(type, factory) != null) throw new IllegalArgumentException("Particle type already has a provider");
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> @Nullable PendingParticleFactory<T> getFactory(ParticleType<T> type) {
        return (PendingParticleFactory<T>) factories.get(type);
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
