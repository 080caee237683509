// Stand-in for Cobblemon 1.6's moves: templates built from the Showdown move data.
package com.cobblemon.mod.common.api.moves

import com.cobblemon.mod.common.api.moves.categories.DamageCategories
import com.cobblemon.mod.common.api.moves.categories.DamageCategory
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.battles.runner.ShowdownService
import net.minecraft.class_2561
import net.minecraft.class_5250

class MoveTemplate(
    val name: String,
    val displayName: class_5250,
    val elementalType: ElementalType,
    val damageCategory: DamageCategory,
    val power: Double,
    /** -1 for a move that never misses. */
    val accuracy: Double,
    val pp: Int
) {
    fun create() = Move(this, pp)
}

class Move(val template: MoveTemplate, var currentPp: Int) {
    val maxPp get() = template.pp
    val damageCategory get() = template.damageCategory
}

class MoveSet(moves: List<Move>) {
    private val moves = arrayOfNulls<Move>(4).also { moves.take(4).forEachIndexed { i, m -> it[i] = m } }
    operator fun get(index: Int) = moves.getOrNull(index)
    fun getMoves() = moves.filterNotNull()
}

object Moves {
    private val templates = ShowdownService.service.getRegistryData("move").asJsonArray.associate { e ->
        val o = e.asJsonObject
        val accuracy = o.get("accuracy")
        o.get("id").asString to MoveTemplate(
            o.get("id").asString,
            class_2561.method_43470(o.get("name").asString),
            ElementalTypes.get(o.get("type").asString)!!,
            DamageCategories.get(o.get("category").asString),
            o.get("basePower").asDouble,
            if (accuracy.asJsonPrimitive.isBoolean) -1.0 else accuracy.asDouble,
            o.get("pp").asInt
        )
    }

    fun getByName(name: String) = templates[name]
}
