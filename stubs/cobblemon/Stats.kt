// Stand-in for Cobblemon 1.6's stats and EV sources.
package com.cobblemon.mod.common.api.pokemon.stats

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.pokemon.Pokemon

interface Stat {
    val showdownId: String
}

/**
 * Six stats only; Cobblemon's also has accuracy and evasion.
 */
enum class Stats(override val showdownId: String) : Stat {
    HP("hp"), ATTACK("atk"), DEFENCE("def"), SPECIAL_ATTACK("spa"), SPECIAL_DEFENCE("spd"), SPEED("spe")
}

interface EvSource

class BattleEvSource(val battle: PokemonBattle, val facedPokemon: List<BattlePokemon>, val pokemon: Pokemon) : EvSource
