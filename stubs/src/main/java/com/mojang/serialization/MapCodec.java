// Stand-in for DataFixerUpper's MapCodec: describes a value saved as fields of a map.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public interface MapCodec<A> {
    /** Reads the value from the fields of a JSON object. */
    A decode(JsonObject json);

    /** A codec with no fields that always stands for {@code value}. */
    static <A> MapCodec<A> unit(A value) {
        return new Unit<>(value);
    }

    /** Pairs this field with the getter that reads it from the owning record. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    record Unit<A>(A value) implements MapCodec<A> {
        @Override
        public A decode(JsonObject json) {
            return value;
        }
    }

    record Field<A>(String name, Codec<A> codec) implements MapCodec<A> {
        @Override
        public A decode(JsonObject json) {
            JsonElement field = json.get(name);
            // DataFixerUpper reports a missing key as a DataResult error; this stub throws.
            if (field == null) throw new IllegalArgumentException("No key " + name + " in " + json);
            return codec.decode(field);
        }
    }
}
