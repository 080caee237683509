// Stand-in for Cobblemon 1.6's player and wild battle actors.
package com.cobblemon.mod.common.battles.actor

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import java.util.UUID
import net.minecraft.server.MinecraftServer

class PlayerBattleActor(uuid: UUID, pokemonList: MutableList<BattlePokemon>, private val server: MinecraftServer) : BattleActor(uuid, pokemonList) {
    override val type = ActorType.PLAYER
    /** The player while online. */
    val entity get() = server.method_3760().method_14602(uuid)
}

class PokemonBattleActor(uuid: UUID, pokemon: BattlePokemon) : BattleActor(uuid, mutableListOf(pokemon)) {
    override val type = ActorType.WILD
}
