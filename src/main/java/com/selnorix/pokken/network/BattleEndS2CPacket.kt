/*
 * Defines a payload holding one boolean flag, with a type keyed by the identifier
 * "pokkenaddon:battle_end" and a codec that serializes it.
 */
package com.selnorix.pokken.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class BattleEndS2CPacket(val dummy: Boolean = true) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val ID = class_2960.method_60655("pokkenaddon", "battle_end")
        val TYPE = class_8710.class_9154<BattleEndS2CPacket>(ID)
        /**
         * The reader calls readBoolean, so it must consume exactly what the writer's one call put
         * in the buffer.
         */
        val CODEC: class_9139<class_9129, BattleEndS2CPacket> = class_9139.method_56437(
            { buf: class_9129, packet: BattleEndS2CPacket -> buf.method_52964(packet.dummy) },
            { buf: class_9129 -> BattleEndS2CPacket(buf.readBoolean()) }
        )
    }
}
