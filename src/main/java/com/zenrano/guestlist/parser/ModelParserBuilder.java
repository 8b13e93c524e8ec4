package com.zenrano.guestlist.parser;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds a {@link ModelParser}: a Gson parser that, after filling an object of a registered class,
 * calls that object's {@code @PostDeserialize} methods. Nested objects and list or array elements
 * of registered classes get the same call, each once.
 *
 * @param <T> the model type named with {@link #withType(Class)}
 */
public class ModelParserBuilder<T> {

    private final Set<Class<?>> types = new LinkedHashSet<>();

    /** Registers a class whose {@code @PostDeserialize} methods the parser calls. */
    public ModelParserBuilder<T> register(Class<?> type) {
        types.add(type);
        return this;
    }

    /** Same as {@link #register(Class)} for the builder's own model type. */
    public ModelParserBuilder<T> withType(Class<T> type) {
        return register(type);
    }

    public ModelParser build() {
        return new ModelParser(types);
    }
}
