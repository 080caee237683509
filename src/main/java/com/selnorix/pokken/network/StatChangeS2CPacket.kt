/*
 * Carries an entity id, a stat name and a stage number in one payload. CODEC writes them through
 * write and reads them back as int, string, int. method_56479 returns the TYPE built from ID.
 */
package com.selnorix.pokken.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class StatChangeS2CPacket(val entityId: Int, val statName: String, val stage: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val ID = class_2960.method_60655("pokkenaddon", "stat_change")
        val TYPE: class_8710.class_9154<StatChangeS2CPacket> = class_8710.class_9154(ID)

        val CODEC: class_9139<class_9129, StatChangeS2CPacket> = class_9139.method_56437(
            { buf, packet -> packet.write(buf) },
            { buf -> StatChangeS2CPacket(buf.readInt(), buf.method_19772(), buf.readInt()) }
        )
    }

    /**
     * The string sits between the two ints, so write and the decoder must keep this exact order or
     * the stage is read from the wrong bytes.
     */
    fun write(buf: class_9129) {
        buf.method_53002(entityId)
        buf.method_10814(statName)
        buf.method_53002(stage)
    }
}
