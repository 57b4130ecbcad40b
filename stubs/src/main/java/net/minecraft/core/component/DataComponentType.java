// Stand-in for Minecraft's DataComponentType: a typed key for data stored on item stacks.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

public interface DataComponentType<T> {
    /** How the value is saved with the stack; null for a component that is never saved. */
    @Nullable Codec<T> codec();

    /** How the value is sent to clients; null for a component that is never synchronised. */
    @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    final class Builder<T> {
        private @Nullable Codec<T> codec;
        private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** Refuses a component with neither codec: the game derives the network codec from the saved one. */
        public DataComponentType<T> build() {
            if (codec == null && streamCodec == null) throw new NullPointerException("Missing Codec for component");
            // A persistent-only component keeps a null network codec here, where Minecraft derives
            // one from the saved codec.
            return new Simple<>(codec, streamCodec);
        }
    }

    /** Compared by identity: each built type is its own key. */
    final class Simple<T> implements DataComponentType<T> {
        private final @Nullable Codec<T> codec;
        private final @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        Simple(@Nullable Codec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.codec = codec;
            this.streamCodec = streamCodec;
        }

        @Override
        public @Nullable Codec<T> codec() {
            return codec;
        }

        @Override
        public @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
            return streamCodec;
        }
    }
}
