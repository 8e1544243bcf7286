// Shrunk name of Guava's ImmutableMap (served guava -android): a map over the real ImmutableMap;
// i() = builder() (raw, as the app calls it with String and boolean values), and the builder forms a / a_2
// (the real ImmutableMap.Builder) with b(k, v) = put, b() = build.
package com.google.a.b;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class n<K, V> extends ForwardingMap<K, V> {
    private final ImmutableMap<K, V> map;

    n(ImmutableMap<K, V> map) {
        this.map = map;
    }

    @Override
    protected Map<K, V> delegate() {
        return map;
    }

    @SuppressWarnings("rawtypes")
    public static a_2 i() {
        return new a_2();
    }

    public abstract static class a<K, V> extends ImmutableMap.Builder<K, V> {
        public abstract a_2<K, V> b(K key, V value);

        public abstract n<K, V> b();
    }

    public static class a_2<K, V> extends a<K, V> {
        @Override
        public a_2<K, V> b(K key, V value) {
            put(key, value);
            return this;
        }

        @Override
        public n<K, V> b() {
            return new n<>(build());
        }
    }
}
