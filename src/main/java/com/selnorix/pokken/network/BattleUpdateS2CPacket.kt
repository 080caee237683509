/*
 * Defines a payload with two entity ids and four move cooldowns in milliseconds, keyed by
 * "pokkenaddon:battle_update"; the enemy id defaults to -1 and the cooldowns to zeros, and the
 * codec reader rebuilds the fields in the order write emits them.
 */
package com.selnorix.pokken.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class BattleUpdateS2CPacket(
    val newPokemonEntityId: Int,
    val enemyPokemonEntityId: Int = -1,
    val moveCooldownsMs: LongArray = LongArray(4)
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun write(buf: class_9129) {
        buf.method_53002(newPokemonEntityId)
        buf.method_53002(enemyPokemonEntityId)
        for (cd in moveCooldownsMs) {
            buf.method_52974(cd)
        }
    }

    companion object {
        val ID = class_2960.method_60655("pokkenaddon", "battle_update")
        val TYPE = class_8710.class_9154<BattleUpdateS2CPacket>(ID)
        val CODEC: class_9139<class_9129, BattleUpdateS2CPacket> = class_9139.method_56437(
            { buf: class_9129, packet: BattleUpdateS2CPacket -> packet.write(buf) },
            { buf: class_9129 ->
                val entityId = buf.readInt()
                val enemyId = buf.readInt()
                // The count is fixed at four, so write must emit exactly four cooldowns for the
                // reader to stay in step with the buffer.
                val cooldowns = LongArray(4) { buf.readLong() }
                BattleUpdateS2CPacket(entityId, enemyId, cooldowns)
            }
        )
    }
}
