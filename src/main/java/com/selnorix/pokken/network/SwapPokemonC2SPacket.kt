/*
 * Defines a payload holding a single byte that defaults to 0. CODEC writes it through write and
 * rebuilds the object with readByte, and method_56479 returns the TYPE built from ID.
 */
package com.selnorix.pokken.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class SwapPokemonC2SPacket(val dummy: Byte = 0) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val ID = class_2960.method_60655("pokkenaddon", "swap_pokemon")
        val TYPE: class_8710.class_9154<SwapPokemonC2SPacket> = class_8710.class_9154(ID)

        val CODEC: class_9139<class_9129, SwapPokemonC2SPacket> = class_9139.method_56437(
            { buf, packet -> packet.write(buf) },
            { buf -> SwapPokemonC2SPacket(buf.readByte()) }
        )
    }

    fun write(buf: class_9129) {
        // The Byte is widened to Int for this call, and a default instance sends 0.
        buf.method_52997(dummy.toInt())
    }
}
