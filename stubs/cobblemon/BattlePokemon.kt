// Stand-in for Cobblemon 1.6's Pokémon in a battle.
package com.cobblemon.mod.common.battles.pokemon

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import com.cobblemon.mod.common.pokemon.Pokemon

class BattlePokemon(val originalPokemon: Pokemon, val effectedPokemon: Pokemon = originalPokemon) {
    lateinit var actor: BattleActor
    val facedOpponents = mutableSetOf<BattlePokemon>()
    val health get() = effectedPokemon.currentHealth
}
