// Stand-in for Fabric API's key binding registry.
package net.fabricmc.fabric.api.client.keybinding.v1

import net.minecraft.class_304

object KeyBindingHelper {
    val keyBindings = mutableListOf<class_304>()

    @JvmStatic fun registerKeyBinding(keyBinding: class_304): class_304 = keyBinding.also { keyBindings.add(it) }
}
