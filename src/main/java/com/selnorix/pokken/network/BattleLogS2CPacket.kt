/*
 * Defines a payload carrying one text message, keyed by "pokken:battle_log_s2c", with a codec that
 * writes the string and reads it back into a new instance.
 */
package com.selnorix.pokken.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class BattleLogS2CPacket(val message: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        /**
         * Unlike the other payloads here, the identifier is built inline and not kept in a
         * separate ID field.
         */
        val TYPE = class_8710.class_9154<BattleLogS2CPacket>(class_2960.method_60655("pokken", "battle_log_s2c"))

        // Application Layer: Manually map string parsing into netty buffers
        val CODEC: class_9139<class_9129, BattleLogS2CPacket> = class_9139.method_56437(
            { buf: class_9129, packet: BattleLogS2CPacket -> buf.method_10814(packet.message) },
            { buf: class_9129 -> BattleLogS2CPacket(buf.method_19772()) }
        )
    }
}
