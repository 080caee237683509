// Stand-in for Fabric API's server lifecycle and tick events.
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.MinecraftServer

object ServerLifecycleEvents {
    fun interface ServerStarted {
        fun onServerStarted(server: MinecraftServer)
    }

    @JvmField val SERVER_STARTED = Event<ServerStarted> { ls -> ServerStarted { s -> ls.forEach { it.onServerStarted(s) } } }
}

object ServerTickEvents {
    fun interface EndTick {
        fun onEndTick(server: MinecraftServer)
    }

    @JvmField val END_SERVER_TICK = Event<EndTick> { ls -> EndTick { s -> ls.forEach { it.onEndTick(s) } } }
}
