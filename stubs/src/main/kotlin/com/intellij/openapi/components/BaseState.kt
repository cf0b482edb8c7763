// IDE API stand-in.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Options held by property delegates, in memory (no XML here). */
abstract class BaseState {
    private class Value<T>(private var value: T) : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T = value

        /**
         * Only stores the value; IntelliJ's BaseState also raises its modification count on each
         * change.
         */
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            this.value = value
        }
    }

    /** Gets a MutableMap, sets any Map: fits `Map` and `MutableMap` properties. */
    protected class MapValue<K : Any, V : Any> {
        private val map = LinkedHashMap<K, V>()

        operator fun getValue(thisRef: Any, property: KProperty<*>): MutableMap<K, V> = map

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Map<K, V>) {
            val copy = LinkedHashMap(value)
            map.clear()
            map.putAll(copy)
        }
    }

    protected fun string(defaultValue: String? = null): ReadWriteProperty<Any, String?> = Value(defaultValue)

    protected fun property(defaultValue: Boolean): ReadWriteProperty<Any, Boolean> = Value(defaultValue)

    protected fun property(defaultValue: Int): ReadWriteProperty<Any, Int> = Value(defaultValue)

    protected fun <K : Any, V : Any> map(): MapValue<K, V> = MapValue()
}
