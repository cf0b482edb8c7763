// IDE API stand-in.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;

import java.util.*;

public final class ContainerUtil {
    public static <T> List<T> filter(Collection<? extends T> collection, Condition<? super T> condition) {
        List<T> result = new ArrayList<>(collection);
        result.removeIf(t -> !condition.value(t));
        return result;
    }

    public static <T, V> List<V> map(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
        return new ArrayList<>(collection.stream().<V>map(mapping::fun).toList());
    }

    public static <T> T getFirstItem(Collection<? extends T> items) {
        return items == null || items.isEmpty() ? null : items.iterator().next();
    }

    public static <T> T getLastItem(List<? extends T> list) {
        return list == null || list.isEmpty() ? null : list.getLast();
    }
    public static boolean isEmpty(Collection<?> collection) { return collection == null || collection.isEmpty(); }
    public static boolean isEmpty(Map<?, ?> map) { return map == null || map.isEmpty(); }

    public static <K, V> Map<K, V> newMapFromValues(Iterator<? extends V> values, Convertor<? super V, ? extends K> keyConvertor) {
        Map<K, V> map = new LinkedHashMap<>();
        values.forEachRemaining(v -> map.put(keyConvertor.convert(v), v));
        return map;
    }

    public static <T> Set<T> notNullize(Set<T> set) { return set == null ? Collections.emptySet() : set; }
}
