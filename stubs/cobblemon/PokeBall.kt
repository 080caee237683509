// Stand-in for Cobblemon 1.6's Poké Balls.
package com.cobblemon.mod.common.pokeball

import net.minecraft.class_2960

class PokeBall(val name: class_2960, val throwPower: Float = 1.25f)

object PokeBalls {
    val POKE_BALL = PokeBall(class_2960("cobblemon", "poke_ball"))
}
