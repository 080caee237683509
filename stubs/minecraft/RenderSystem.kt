// Stand-in for Minecraft 1.21.1's client (intermediary names): RenderSystem's blend switches and shader colour.
package com.mojang.blaze3d.systems

object RenderSystem {
    private val shaderColor = floatArrayOf(1f, 1f, 1f, 1f)

    @JvmStatic fun enableBlend() {}
    @JvmStatic fun defaultBlendFunc() {}
    @JvmStatic fun setShaderColor(r: Float, g: Float, b: Float, a: Float) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a
    }
    /** A copy: r, g, b, a. */
    @JvmStatic fun getShaderColor(): FloatArray = shaderColor.copyOf()
}
