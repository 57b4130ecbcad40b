// Stand-in for DataFixerUpper's Codec: describes how a value is saved; built from the pieces the sources combine.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Boolean> BOOL = new Primitive<>("bool");
    Codec<Integer> INT = new Primitive<>("int");
    Codec<Float> FLOAT = new Primitive<>("float");
    Codec<String> STRING = new Primitive<>("string");

    /** This codec as the named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec.Field<>(name, this);
    }

    /** A built-in value codec, named by the kind of value it saves. */
    record Primitive<A>(String name) implements Codec<A> {
    }
}
