// Stand-in for Cobblemon 1.6's damage categories.
package com.cobblemon.mod.common.api.moves.categories

class DamageCategory(val name: String)

object DamageCategories {
    val PHYSICAL = DamageCategory("physical")
    val SPECIAL = DamageCategory("special")
    val STATUS = DamageCategory("status")

    fun get(name: String) = listOf(PHYSICAL, SPECIAL, STATUS).first { it.name.equals(name, true) }
}
