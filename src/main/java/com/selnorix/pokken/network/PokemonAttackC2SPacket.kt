/*
 * Wraps a single integer move index as a payload. method_56479 returns TYPE, which is built from
 * ID, and CODEC encodes through write and decodes by reading one int back.
 */
package com.selnorix.pokken.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class PokemonAttackC2SPacket(val moveIndex: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val ID = class_2960.method_60655("pokkenaddon", "pokemon_attack")
        val TYPE: class_8710.class_9154<PokemonAttackC2SPacket> = class_8710.class_9154(ID)
        val CODEC: class_9139<class_9129, PokemonAttackC2SPacket> = class_9139.method_56437(
            { buf: class_9129, packet: PokemonAttackC2SPacket -> packet.write(buf) },
            { buf: class_9129 -> PokemonAttackC2SPacket(buf.readInt()) }
        )
    }

    /**
     * Must stay in step with the decoder in CODEC, which reads exactly one int.
     */
    fun write(buf: class_9129) { buf.method_53002(moveIndex) }
}
