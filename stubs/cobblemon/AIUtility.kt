// Stand-in for Cobblemon 1.6's AIUtility: the type chart (Gen 6+) as seen by the strong battle AI.
package com.cobblemon.mod.common.battles.ai.strongBattleAI

import com.cobblemon.mod.common.api.types.ElementalType

object AIUtility {
    /** Attacking type -> defender names it hits for 2x / 0.5x / 0x. Anything not listed is 1x. */
    private class Matchup(superEffective: String, resisted: String, immune: String = "") {
        val double = names(superEffective)
        val half = names(resisted)
        val none = names(immune)
        private fun names(s: String) = s.split(' ').filter { it.isNotEmpty() }.toSet()
    }

    private val CHART: Map<String, Matchup> = mapOf(
        "normal" to Matchup("", "rock steel", "ghost"),
        "fire" to Matchup("grass ice bug steel", "fire water rock dragon"),
        "water" to Matchup("fire ground rock", "water grass dragon"),
        "grass" to Matchup("water ground rock", "fire grass poison flying bug dragon steel"),
        "electric" to Matchup("water flying", "electric grass dragon", "ground"),
        "ice" to Matchup("grass ground flying dragon", "fire water ice steel"),
        "fighting" to Matchup("normal ice rock dark steel", "poison flying psychic bug fairy", "ghost"),
        "poison" to Matchup("grass fairy", "poison ground rock ghost", "steel"),
        "ground" to Matchup("fire electric poison rock steel", "grass bug", "flying"),
        "flying" to Matchup("grass fighting bug", "electric rock steel"),
        "psychic" to Matchup("fighting poison", "psychic steel", "dark"),
        "bug" to Matchup("grass psychic dark", "fire fighting poison flying ghost steel fairy"),
        "rock" to Matchup("fire ice flying bug", "fighting ground steel"),
        "ghost" to Matchup("psychic ghost", "dark", "normal"),
        "dragon" to Matchup("dragon", "steel", "fairy"),
        "dark" to Matchup("psychic ghost", "fighting dark fairy"),
        "steel" to Matchup("ice rock fairy", "fire water electric steel"),
        "fairy" to Matchup("fighting dragon dark", "fire poison steel"),
    )

    /** 0.0, 0.5, 1.0 or 2.0: how well a move of [attackerType] hits a Pokémon of (one) [defenderType]. */
    fun getDamageMultiplier(attackerType: ElementalType, defenderType: ElementalType): Double {
        val m = CHART[attackerType.name.lowercase()] ?: return 1.0
        val d = defenderType.name.lowercase()
        return when (d) {
            in m.none -> 0.0
            in m.half -> 0.5
            in m.double -> 2.0
            else -> 1.0
        }
    }
}
