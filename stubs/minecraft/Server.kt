// Stand-in for Minecraft 1.21.1's server: one world, a player manager, queued tasks and the tick.
package net.minecraft.server

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_3218
import net.minecraft.class_3324

class MinecraftServer(seed: Long) : Executor {
    val world = class_3218(seed)
    private val playerManager = class_3324()
    private val tasks = ConcurrentLinkedQueue<Runnable>()

    fun method_3760() = playerManager
    override fun execute(command: Runnable) { tasks.add(command) }

    fun start() = ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this)

    /** Queued tasks, END_SERVER_TICK, then the entities' tick. */
    fun tick() {
        while (true) (tasks.poll() ?: break).run()
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this)
        world.tickEntities()
    }
}
