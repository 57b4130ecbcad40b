// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer type play-phase codecs write to.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

public class RegistryFriendlyByteBuf extends WrappedByteBuf {
    /**
     * Takes no registry access, unlike Minecraft.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
