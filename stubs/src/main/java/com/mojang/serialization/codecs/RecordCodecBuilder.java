// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec from its fields and constructor.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

/** One field of a record codec: the field's codec and its getter. */
public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, Built<O>> builder) {
        return builder.apply(new Instance<>());
    }

    /** The fields of a record and the constructor that rebuilds it from them. */
    public record Built<O>(List<RecordCodecBuilder<O, ?>> fields, Function<List<Object>, O> constructor) implements MapCodec<O> {
        @Override
        public O decode(JsonObject json) {
            return constructor.apply(fields.stream().<Object>map(field -> field.field().decode(json)).toList());
        }
    }

    /**
     * This offers group for one or two fields only; DataFixerUpper's goes up to sixteen.
     */
    public static final class Instance<O> {
        public <F1> Group1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new Group1<>(f1);
        }

        public <F1, F2> Group2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new Group2<>(f1, f2);
        }
    }

    public record Group1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        @SuppressWarnings("unchecked")
        public Built<O> apply(Instance<O> instance, Function<F1, O> constructor) {
            return new Built<>(List.of(f1), values -> constructor.apply((F1) values.get(0)));
        }
    }

    public record Group2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        @SuppressWarnings("unchecked")
        public Built<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new Built<>(List.of(f1, f2), values -> constructor.apply((F1) values.get(0), (F2) values.get(1)));
        }
    }
}
