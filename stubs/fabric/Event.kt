// Stand-in for Fabric API's events.
package net.fabricmc.fabric.api.event

/** Listeners in registration order; the invoker calls them all. */
class Event<T>(private val combine: (List<T>) -> T) {
    private val listeners = mutableListOf<T>()

    fun register(listener: T) { listeners.add(listener) }
    fun invoker(): T = combine(listeners.toList())
}
