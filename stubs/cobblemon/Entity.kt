// Stand-in for Cobblemon 1.6's Pokémon entity: a living mob whose health stays in step with its Pokémon.
package com.cobblemon.mod.common.entity.pokemon

import com.bedrockk.molang.runtime.struct.QueryStruct
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlin.math.ceil
import net.minecraft.class_1314
import net.minecraft.class_1408
import net.minecraft.class_3218

class PokemonEntity(world: class_3218, val pokemon: Pokemon) :
    class_1314(world, pokemon.species.hitbox[0], pokemon.species.hitbox[1], pokemon.maxHealth.toFloat()) {
    val struct = QueryStruct()
    val busyLocks = mutableListOf<Any>()
    var battleId: UUID? = null
    val navigation = class_1408()

    init {
        name = pokemon.species.name
        pokemon.entity = this
        method_6033(pokemon.currentHealth.toFloat())
    }

    fun healthPoints() = ceil(method_6032()).toInt()
    override fun method_6063() = pokemon.maxHealth.toFloat()
    override fun method_6033(h: Float) {
        super.method_6033(h)
        if (pokemon.currentHealth != healthPoints()) pokemon.currentHealth = healthPoints()
    }

    /**
     * Removes the entity at once and returns an already completed future, unlike Cobblemon, which
     * plays a recall animation before the future completes.
     */
    fun recallWithAnimation(): CompletableFuture<Pokemon> {
        method_31472()
        pokemon.entity = null
        return CompletableFuture.completedFuture(pokemon)
    }
}
