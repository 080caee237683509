// Stand-in for Cobblemon 1.6's battle model. Its turn-based battle itself is not rebuilt.
package com.cobblemon.mod.common.api.battles.model

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import java.util.UUID
import net.minecraft.class_3222

class PokemonBattle(val actors: List<BattleActor>) {
    val battleId: UUID = UUID.randomUUID()
    var ended = false
        private set

    fun getActor(player: class_3222) = actors.firstOrNull { it is PlayerBattleActor && it.uuid == player.method_5667() }
    fun stop() { ended = true }
}
