// Stand-in for Cobblemon 1.6's entry points: battle registry, party storage, the experience and EV-yield
// calculators, memories and activities.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.moves.animations.ActionEffectContext
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import kotlin.math.pow
import net.minecraft.class_3222
import net.minecraft.class_4140
import net.minecraft.class_4168

class BattleRegistry {
    val battles = mutableMapOf<UUID, PokemonBattle>()
    /**
     * Only records the battle by its id; Cobblemon's registry also starts the turn-based battle in
     * Showdown.
     */
    fun startBattle(battle: PokemonBattle) { battles[battle.battleId] = battle }
    fun closeBattle(battle: PokemonBattle) { battles.remove(battle.battleId) }
}

/** A player's party: six slots. */
class PlayerPartyStore(val uuid: UUID) {
    private val slots = arrayOfNulls<Pokemon>(6)
    fun size() = slots.size
    fun get(slot: Int) = slots.getOrNull(slot)
    /**
     * A full party gives false here and keeps nothing, while Cobblemon's party store passes the
     * Pokémon on to the player's PC.
     */
    fun add(pokemon: Pokemon): Boolean {
        val slot = slots.indexOfFirst { it == null }.takeIf { it >= 0 } ?: return false
        slots[slot] = pokemon
        pokemon.ownerUuid = uuid
        return true
    }
}

class PokemonStoreManager {
    private val parties = mutableMapOf<UUID, PlayerPartyStore>()
    fun getParty(player: class_3222) = getParty(player.method_5667())
    fun getParty(uuid: UUID) = parties.getOrPut(uuid) { PlayerPartyStore(uuid) }
}

/** The scaled formula: b * L / 5 * ((2L + 10) / (L + Lp + 10))^2.5 + 1, times the multiplier. */
object StandardExperienceCalculator {
    fun calculate(battlePokemon: BattlePokemon, opponentPokemon: BattlePokemon, participationMultiplier: Double): Int {
        val opponent = opponentPokemon.effectedPokemon
        val level = battlePokemon.effectedPokemon.level.toDouble()
        val scaling = ((2 * opponent.level + 10.0) / (opponent.level + level + 10)).pow(2.5)
        return ((opponent.species.baseExperienceYield * opponent.level / 5.0 * scaling + 1) * participationMultiplier).toInt()
    }
}

/** The fainted species' EV yield. */
object StandardEvYieldCalculator {
    fun calculate(battlePokemon: BattlePokemon, opponentPokemon: BattlePokemon): Map<Stat, Int> =
        opponentPokemon.effectedPokemon.species.evYield.filterValues { it > 0 }
}

object Cobblemon {
    val battleRegistry = BattleRegistry()
    val storage = PokemonStoreManager()
    val experienceCalculator = StandardExperienceCalculator
    val evYieldCalculator = StandardEvYieldCalculator
}

object CobblemonMemories {
    val ACTIVE_ACTION_EFFECT = class_4140<ActionEffectContext>("active_action_effect")
    val POKEMON_BATTLE = class_4140<UUID>("pokemon_battle")
}

object CobblemonActivities {
    val ACTION_EFFECT = class_4168("action_effect")
}
