// Stand-in for Minecraft 1.21.1's client (intermediary names): it shares the integrated server's world.
package net.minecraft

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents

/** RenderTickCounter */
interface class_9779

/** MinecraftClient */
class class_310(@JvmField var field_1724: class_746?) {
    @JvmField var field_1719: class_1297? = field_1724
    @JvmField val field_1772 = class_327()
    private val window = class_1041(854, 480)

    init { instance = this }

    fun method_22683() = window
    fun method_1504(entity: class_1297?) { field_1719 = entity }
    fun tick() = ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this)

    companion object {
        private var instance: class_310? = null
        @JvmStatic fun method_1551() = instance!!
    }
}
