// Stand-in for Fabric API's client networking: the client of this host plays as one server player.
package net.fabricmc.fabric.api.client.networking.v1

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.class_746
import net.minecraft.class_8710

object ClientPlayNetworking {
    fun interface PlayPayloadHandler<T : class_8710> {
        fun receive(payload: T, context: Context)
    }

    interface Context {
        fun client(): class_310
        fun player(): class_746
    }

    private val receivers = mutableMapOf<class_8710.class_9154<*>, PlayPayloadHandler<*>>()
    /** The server player this client is connected as. */
    var serverPlayer: class_3222? = null
    /** Told of every payload that arrives, before its receiver. */
    var onReceive: (class_8710) -> Unit = {}

    @JvmStatic fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: PlayPayloadHandler<T>) =
        receivers.put(type, handler) == null

    @JvmStatic fun send(payload: class_8710) {
        val decoded = PayloadTypeRegistry.playC2S().transfer(payload)
        serverPlayer?.let { ServerPlayNetworking.receive(it, decoded) }
    }

    @Suppress("UNCHECKED_CAST")
    fun receive(payload: class_8710) {
        onReceive(payload)
        val handler = receivers[payload.method_56479()] as PlayPayloadHandler<class_8710>? ?: return
        handler.receive(payload, object : Context {
            override fun client() = class_310.method_1551()
            override fun player() = class_310.method_1551().field_1724!!
        })
    }
}
