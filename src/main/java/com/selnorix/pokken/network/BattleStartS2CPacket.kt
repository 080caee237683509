/*
 * Defines a payload carrying one entity id as an int, keyed by "pokkenaddon:battle_start"; the
 * codec delegates writing to write and reads the int back with readInt.
 */
package com.selnorix.pokken.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class BattleStartS2CPacket(val pokemonEntityId: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * Writes only pokemonEntityId, so the codec's reader consumes a single int and nothing else.
     */
    fun write(buf: class_9129) {
        buf.method_53002(pokemonEntityId)
    }

    companion object {
        val ID = class_2960.method_60655("pokkenaddon", "battle_start")
        val TYPE = class_8710.class_9154<BattleStartS2CPacket>(ID)
        val CODEC: class_9139<class_9129, BattleStartS2CPacket> = class_9139.method_56437(
            { buf: class_9129, packet: BattleStartS2CPacket -> packet.write(buf) },
            { buf: class_9129 -> BattleStartS2CPacket(buf.readInt()) }
        )
    }
}
