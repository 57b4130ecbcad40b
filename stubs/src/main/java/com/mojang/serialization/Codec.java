// Stand-in for DataFixerUpper's Codec: describes how a value is saved; built from the pieces the sources combine.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface Codec<A> {
    Codec<Boolean> BOOL = new Primitive<>("bool");
    Codec<Integer> INT = new Primitive<>("int");
    Codec<Float> FLOAT = new Primitive<>("float");
    Codec<String> STRING = new Primitive<>("string");

    /** Reads a value from JSON, as data and resource files are read. */
    A decode(JsonElement json);

    /** This codec as the named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec.Field<>(name, this);
    }

    /** A built-in value codec, named by the kind of value it saves; the stand-in reads the plain JSON kinds. */
    record Primitive<A>(String name) implements Codec<A> {
        @Override
        @SuppressWarnings("unchecked")
        public A decode(JsonElement json) {
            // Failures throw here; DataFixerUpper codecs return them in a DataResult.
            return (A) switch (name) {
                case "bool" -> json.getAsBoolean();
                case "int" -> json.getAsInt();
                case "float" -> json.getAsFloat();
                case "string" -> json.getAsString();
                default -> throw new IllegalStateException("The stand-in reads no " + name + " values from JSON");
            };
        }
    }
}
