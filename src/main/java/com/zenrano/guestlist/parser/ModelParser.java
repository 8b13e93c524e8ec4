/*
 * Builds one Gson instance whose factory steps in only for registered classes. For each, it wraps
 * the adapter Gson would otherwise use, lets that adapter fill the object, then calls the object's
 * parameterless @PostDeserialize methods on it. Those methods are looked up once, when the adapter
 * is made. Anything they throw leaves parse as an unchecked exception.
 */
package com.zenrano.guestlist.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenrano.guestlist.json.annotations.PostDeserialize;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses JSON with Gson and calls the {@code @PostDeserialize} methods of every object of a
 * registered class it creates (children before their parent, as Gson fills them).
 * Made by {@link ModelParserBuilder#build()}.
 */
public class ModelParser {

    private final Gson gson;

    ModelParser(Set<Class<?>> types) {
        // Copied, so classes registered on the builder after build() do not reach this parser.
        final Set<Class<?>> registered = new HashSet<>(types);
        gson = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
            @Override
            public <V> TypeAdapter<V> create(Gson gson, TypeToken<V> typeToken) {
                // Only the exact raw class matches, so a subclass of a registered class gets
                // Gson's plain handling unless it is registered itself; returning null sends Gson
                // on to its other factories.
                if (!registered.contains(typeToken.getRawType())) {
                    return null;
                }
                // This is Gson's adapter with this factory skipped; asking gson.getAdapter here
                // would return this same wrapper and recurse.
                final TypeAdapter<V> delegate = gson.getDelegateAdapter(this, typeToken);
                final List<Method> methods = postDeserializeMethods(typeToken.getRawType());
                return new TypeAdapter<V>() {
                    @Override
                    public void write(JsonWriter out, V value) throws IOException {
                        delegate.write(out, value);
                    }

                    @Override
                    public V read(JsonReader in) throws IOException {
                        V value = delegate.read(in);
                        // A JSON null reads as null and gets no calls.
                        if (value != null) {
                            for (Method method : methods) {
                                invoke(method, value);
                            }
                        }
                        return value;
                    }
                };
            }
        }).create();
    }

    /** Parses json into an instance of type (an object or an array class). */
    public <T> T parse(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    private static void invoke(Method method, Object target) {
        try {
            method.invoke(target);
        } catch (InvocationTargetException e) {
            // Unchecked exceptions from the method pass through as they are; checked ones and
            // errors are wrapped in a RuntimeException.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Method> postDeserializeMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        Set<String> names = new HashSet<>();
        // Walks from the class up to, but not including, Object, subclass first; a name already
        // taken lower down is skipped higher up, so an annotated method and an annotated override
        // of it are not both called.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(PostDeserialize.class) && method.getParameterTypes().length == 0
                        && names.add(method.getName())) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }
}
