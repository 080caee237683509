// Stand-in for Minecraft 1.21.1 (intermediary names): payloads, their codecs and byte buffers (Netty).
package net.minecraft

import io.netty.buffer.UnpooledByteBufAllocator
import io.netty.buffer.UnpooledHeapByteBuf
import java.nio.charset.StandardCharsets.UTF_8

/** PacketByteBuf: a Netty heap buffer with Minecraft's writers and string format (VarInt length, UTF-8) */
open class class_2540 : UnpooledHeapByteBuf(UnpooledByteBufAllocator.DEFAULT, 64, Int.MAX_VALUE) {
    fun method_52964(b: Boolean): class_2540 = apply { writeBoolean(b) }
    fun method_52997(b: Int): class_2540 = apply { writeByte(b) }
    fun method_53002(i: Int): class_2540 = apply { writeInt(i) }
    fun method_52974(l: Long): class_2540 = apply { writeLong(l) }
    fun method_52941(f: Float): class_2540 = apply { writeFloat(f) }

    fun method_10804(value: Int): class_2540 = apply {
        var v = value
        while (v and 0x7F.inv() != 0) { writeByte((v and 0x7F) or 0x80); v = v ushr 7 }
        writeByte(v)
    }

    fun method_10816(): Int {
        var value = 0
        for (i in 0 until 5) {
            val b = readByte().toInt()
            value = value or ((b and 0x7F) shl (7 * i))
            if (b and 0x80 == 0) return value
        }
        throw IllegalStateException("VarInt too big")
    }

    fun method_10814(s: String): class_2540 = apply {
        val bytes = s.toByteArray(UTF_8)
        // Throws IllegalArgumentException here, where Minecraft's writeString throws Netty's
        // EncoderException for a string above 32767 chars.
        if (s.length > 32767) throw IllegalArgumentException("String too big")
        method_10804(bytes.size)
        writeBytes(bytes)
    }

    fun method_19772(): String {
        val n = method_10816()
        // Checks the length only against the readable bytes, while Minecraft's readString also
        // rejects a length above 32767 * 3 bytes and a decoded string above 32767 chars.
        if (n < 0 || n > readableBytes()) throw IllegalStateException("Bad string length $n")
        return toString(readerIndex(), n, UTF_8).also { skipBytes(n) }
    }
}

/** RegistryByteBuf */
class class_9129 : class_2540()

/** CustomPayload */
interface class_8710 {
    fun method_56479(): class_9154<out class_8710>

    /** CustomPayload.Id */
    data class class_9154<T : class_8710>(val id: class_2960)
}

/** PacketDecoder */
fun interface class_9141<B, T> {
    fun decode(buf: B): T
}

/** PacketEncoder */
fun interface class_9142<B, T> {
    fun encode(buf: B, value: T)
}

/** PacketCodec */
interface class_9139<B, V> : class_9141<B, V>, class_9142<B, V> {
    companion object {
        @JvmStatic fun <B, V> method_56437(encoder: class_9142<B, V>, decoder: class_9141<B, V>): class_9139<B, V> =
            object : class_9139<B, V> {
                override fun decode(buf: B) = decoder.decode(buf)
                override fun encode(buf: B, value: V) = encoder.encode(buf, value)
            }
    }
}
