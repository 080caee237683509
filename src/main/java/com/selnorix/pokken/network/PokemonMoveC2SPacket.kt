/*
 * Packs movement input into one payload: forward and strafe amounts, a jump flag, and yaw and
 * pitch. CODEC encodes by calling write and decodes by reading four floats and a boolean in
 * constructor order. method_56479 reports the TYPE built from ID.
 */
package com.selnorix.pokken.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class PokemonMoveC2SPacket(
    val forward: Float,
    val strafe: Float,
    val jumping: Boolean,
    val yaw: Float,
    val pitch: Float
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val ID = class_2960.method_60655("pokkenaddon", "pokemon_move")
        val TYPE: class_8710.class_9154<PokemonMoveC2SPacket> = class_8710.class_9154(ID)

        val CODEC: class_9139<class_9129, PokemonMoveC2SPacket> = class_9139.method_56437(
            { buf: class_9129, packet: PokemonMoveC2SPacket -> packet.write(buf) },
            { buf: class_9129 ->
                PokemonMoveC2SPacket(
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readFloat(),
                    buf.readFloat()
                )
            }
        )
    }

    /**
     * The order is fixed as forward, strafe, jumping, yaw, pitch, which is the order the decoder
     * reads. Reordering either side shifts every later field.
     */
    fun write(buf: class_9129) {
        buf.method_52941(forward)
        buf.method_52941(strafe)
        buf.method_52964(jumping)
        buf.method_52941(yaw)
        buf.method_52941(pitch)
    }
}
