// Stand-in for Minecraft 1.21.1 (intermediary names): items, stacks, tags and the player's inventory.
package net.minecraft

/** TagKey */
data class class_6862<T>(val id: class_2960)

/** Item */
open class class_1792(val name: String, val tags: Set<class_6862<class_1792>> = emptySet())

/** ItemStack */
class class_1799(private val item: class_1792, private var count: Int) {
    fun method_7960() = item === AIR || count <= 0
    fun method_7909() = if (method_7960()) AIR else item
    fun method_7947() = if (method_7960()) 0 else count
    fun method_7934(n: Int) { count -= n }
    fun method_7964(): class_2561 = class_2561.method_43470(item.name)
    fun method_31573(tag: class_6862<class_1792>) = tag in method_7909().tags

    companion object {
        val AIR = class_1792("Air")
        @JvmField val field_8037 = class_1799(AIR, 0)
    }
}

/** PlayerInventory: the 36 main slots */
class class_1661 {
    val main = MutableList(36) { class_1799.field_8037 }
    /**
     * Counts only the 36 main slots; Minecraft's also counts armor and offhand, giving 41.
     */
    fun method_5439() = main.size
    fun method_5438(slot: Int) = main[slot]
}
