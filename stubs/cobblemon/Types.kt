// Stand-in for Cobblemon 1.6's elemental types and type chart (the chart itself is in AIUtility.kt).
package com.cobblemon.mod.common.api.types

/** An elemental type: lowercase [name], typical colour [hue] (0xRRGGBB), column of its icon in the 18-icon sheet. */
class ElementalType(val name: String, val hue: Int, val textureXMultiplier: Int) {
    override fun toString(): String = name
}

object ElementalTypes {
    val NORMAL = ElementalType("normal", 0xA8A77A, 0)
    val FIRE = ElementalType("fire", 0xEE8130, 1)
    val WATER = ElementalType("water", 0x6390F0, 2)
    val GRASS = ElementalType("grass", 0x7AC74C, 3)
    val ELECTRIC = ElementalType("electric", 0xF7D02C, 4)
    val ICE = ElementalType("ice", 0x96D9D6, 5)
    val FIGHTING = ElementalType("fighting", 0xC22E28, 6)
    val POISON = ElementalType("poison", 0xA33EA1, 7)
    val GROUND = ElementalType("ground", 0xE2BF65, 8)
    val FLYING = ElementalType("flying", 0xA98FF3, 9)
    val PSYCHIC = ElementalType("psychic", 0xF95587, 10)
    val BUG = ElementalType("bug", 0xA6B91A, 11)
    val ROCK = ElementalType("rock", 0xB6A136, 12)
    val GHOST = ElementalType("ghost", 0x735797, 13)
    val DRAGON = ElementalType("dragon", 0x6F35FC, 14)
    val DARK = ElementalType("dark", 0x705746, 15)
    val STEEL = ElementalType("steel", 0xB7B7CE, 16)
    val FAIRY = ElementalType("fairy", 0xD685AD, 17)

    private val ALL = listOf(
        NORMAL, FIRE, WATER, GRASS, ELECTRIC, ICE, FIGHTING, POISON, GROUND,
        FLYING, PSYCHIC, BUG, ROCK, GHOST, DRAGON, DARK, STEEL, FAIRY
    )

    /** All 18 types, in sprite-sheet order. */
    fun all(): List<ElementalType> = ALL

    /** The type with this name, ignoring case; null if there is none. */
    fun get(name: String): ElementalType? = ALL.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) }
}
