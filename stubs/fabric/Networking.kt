// Stand-in for Fabric API's payload registry and server networking. Every payload crosses through its
// registered codec: encoded into a byte buffer and decoded on the other side.
package net.fabricmc.fabric.api.networking.v1

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer

class PayloadTypeRegistry private constructor(private val side: String) {
    private val codecs = mutableMapOf<class_8710.class_9154<*>, class_9139<in class_9129, *>>()

    fun <T : class_8710> register(id: class_8710.class_9154<T>, codec: class_9139<in class_9129, T>) {
        require(codecs.put(id, codec) == null) { "Payload type ${id.id} is already registered for $side" }
    }

    /** Encodes the payload with its codec and returns what the other side decodes. */
    @Suppress("UNCHECKED_CAST")
    fun transfer(payload: class_8710): class_8710 {
        val codec = codecs[payload.method_56479()] as class_9139<class_9129, class_8710>?
            ?: throw IllegalArgumentException("Payload type ${payload.method_56479().id} is not registered for $side")
        val buf = class_9129()
        codec.encode(buf, payload)
        val decoded = codec.decode(buf)
        check(!buf.isReadable) { "${buf.readableBytes()} bytes left unread in ${payload.method_56479().id}" }
        return decoded
    }

    companion object {
        private val S2C = PayloadTypeRegistry("play S2C")
        private val C2S = PayloadTypeRegistry("play C2S")

        @JvmStatic fun playS2C() = S2C
        @JvmStatic fun playC2S() = C2S
    }
}

object ServerPlayNetworking {
    fun interface PlayPayloadHandler<T : class_8710> {
        fun receive(payload: T, context: Context)
    }

    interface Context {
        fun player(): class_3222
        fun server(): MinecraftServer
    }

    private val receivers = mutableMapOf<class_8710.class_9154<*>, PlayPayloadHandler<*>>()

    @JvmStatic fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: PlayPayloadHandler<T>) =
        receivers.put(type, handler) == null

    /** Sends to the player's client: the one client of this host when it plays as that player. */
    @JvmStatic fun send(player: class_3222, payload: class_8710) {
        val decoded = PayloadTypeRegistry.playS2C().transfer(payload)
        if (ClientPlayNetworking.serverPlayer === player) ClientPlayNetworking.receive(decoded)
    }

    /** A decoded payload arriving from the client of [player]. */
    @Suppress("UNCHECKED_CAST")
    fun receive(player: class_3222, payload: class_8710) {
        val handler = receivers[payload.method_56479()] as PlayPayloadHandler<class_8710>? ?: return
        handler.receive(payload, object : Context {
            override fun player() = player
            override fun server() = player.field_13995
        })
    }
}
