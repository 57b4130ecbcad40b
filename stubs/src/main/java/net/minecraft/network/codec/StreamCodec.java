// Stand-in for Minecraft's StreamCodec: describes how a value is sent over the network.
package net.minecraft.network.codec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * These codecs only describe a format; unlike Minecraft's, none can encode or decode.
 */
public interface StreamCodec<B, V> {
    /** A codec with no data that always stands for {@code value}. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return new Unit<>(value);
    }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            Function<T1, C> constructor) {
        return new Composite<>(List.of(codec1), List.of(getter1), values -> constructor.apply(cast(values.get(0))));
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2, BiFunction<T1, T2, C> constructor) {
        return new Composite<>(List.of(codec1, codec2), List.of(getter1, getter2),
                values -> constructor.apply(cast(values.get(0)), cast(values.get(1))));
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }

    record Unit<B, V>(V value) implements StreamCodec<B, V> {
    }

    /** Fields sent in order, each read from the value by its getter; the constructor rebuilds the value. */
    record Composite<B, C>(List<StreamCodec<?, ?>> codecs, List<Function<C, ?>> getters,
            Function<List<Object>, C> constructor) implements StreamCodec<B, C> {
    }

    /** A built-in codec, named by the kind of value it sends. */
    record Primitive<B, V>(String name) implements StreamCodec<B, V> {
    }
}
