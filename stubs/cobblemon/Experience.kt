// Stand-in for Cobblemon 1.6's experience groups and sources.
package com.cobblemon.mod.common.api.pokemon.experience

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon

/** The experience a Pokémon has at a level, by the usual formulas. */
enum class ExperienceGroup(private val formula: (Int) -> Int) {
    FAST({ 4 * it * it * it / 5 }),
    MEDIUM_FAST({ it * it * it }),
    MEDIUM_SLOW({ if (it == 1) 0 else 6 * it * it * it / 5 - 15 * it * it + 100 * it - 140 }),
    SLOW({ 5 * it * it * it / 4 });

    fun getExperience(level: Int) = formula(level)
}

interface ExperienceSource

class BattleExperienceSource(val battle: PokemonBattle, val facedPokemon: List<BattlePokemon>) : ExperienceSource
