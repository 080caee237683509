// Stand-in for Cobblemon 1.6's battle actors.
package com.cobblemon.mod.common.api.battles.model.actor

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import java.util.UUID

enum class ActorType { PLAYER, WILD, NPC }

abstract class BattleActor(val uuid: UUID, val pokemonList: MutableList<BattlePokemon>) {
    abstract val type: ActorType

    init { pokemonList.forEach { it.actor = this } }
}
