package com.selnorix.pokken

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.selnorix.pokken.battle.RealTimeBattleManager
import com.selnorix.pokken.battle.RealTimeEnemyAI
import com.selnorix.pokken.client.BattleHUD
import com.selnorix.pokken.client.CameraManager
import com.selnorix.pokken.client.ClientBattleData
import com.selnorix.pokken.network.BattleLogS2CPacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.PokemonSpecies
import host.Scene
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.StandInLoader
import net.minecraft.class_243
import net.minecraft.class_8710

/** The mod booted once by the stand-in loader; a fresh scene per test, with what reached the client. */
object Harness {
    val received = mutableListOf<class_8710>()

    init {
        StandInLoader.launch()
        ClientPlayNetworking.onReceive = { received.add(it) }
    }

    fun scene(party: String = "pikachu:50,squirtle:45", wild: String = "charmander:48", balls: Int = 5, seed: Long = 42): Scene {
        received.clear()
        with(RealTimeBattleManager) {
            listOf(activeBattles, pendingPossessions, statStages, playerAttackCooldowns, playerMultiHitCounters,
                stunnedEntities, confusedEntities, toxicCounters, lastJumpTimes).forEach { it.clear() }
        }
        RealTimeEnemyAI.aiBattles.clear()
        RealTimeEnemyAI.arenaData.clear()
        BattleHUD.battleLogs.clear()
        CameraManager.isPossessing = false
        ClientBattleData.clear()
        return Scene(party, wild, balls, seed)
    }
}

inline fun <reified T> received() = Harness.received.filterIsInstance<T>()
fun logs() = received<BattleLogS2CPacket>().map { it.message }
fun Scene.ticks(n: Int) = repeat(n) { tick() }
/** The player's Pokémon out in the world. */
val Scene.mine: PokemonEntity get() = members().firstNotNullOf { it.entity?.takeUnless { e -> e.method_31481() } }

/** A battle started with the lead already out, its start payloads cleared. */
fun Scene.fighting(): Scene {
    sendOut()
    battle()
    Harness.received.clear()
    return this
}

/** A Pokémon sent out beside the scene, as `species:level`. */
fun Scene.spawn(species: String, level: Int) =
    Pokemon(PokemonSpecies.getByName(species)!!, level, world.random).sendOut(world, class_243(3.0, 0.0, 3.0), null)

/** One press of a key binding, carried through the next tick. */
fun Scene.pressed(key: String): Scene {
    press(key)
    tick()
    return this
}
