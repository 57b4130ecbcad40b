// Stand-in for Minecraft's ByteBufCodecs: the primitive network codecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    /**
     * Named markers here; they encode nothing.
     */
    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec.Primitive<>("bool");
    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec.Primitive<>("var_int");
    StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec.Primitive<>("float");
    StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec.Primitive<>("string_utf8");
}
