/*
 * Defines a payload carrying a slot number as an int, keyed by "pokkenaddon:capture_action"; the
 * codec writes it through write and reads it back with readInt.
 */
package com.selnorix.pokken.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class CaptureC2SPacket(val slot: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * Any int is written as is, since no range check on slot happens here.
     */
    fun write(buf: class_9129) {
        buf.method_53002(slot)
    }

    companion object {
        val ID = class_2960.method_60655("pokkenaddon", "capture_action")
        val TYPE = class_8710.class_9154<CaptureC2SPacket>(ID)
        val CODEC: class_9139<class_9129, CaptureC2SPacket> = class_9139.method_56437(
            { buf: class_9129, packet: CaptureC2SPacket -> packet.write(buf) },
            { buf: class_9129 -> CaptureC2SPacket(buf.readInt()) }
        )
    }
}
