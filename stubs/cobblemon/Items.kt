// Stand-in for Cobblemon 1.6's Poké Ball items.
package com.cobblemon.mod.common.item

import com.cobblemon.mod.common.api.tags.CobblemonItemTags
import com.cobblemon.mod.common.pokeball.PokeBall
import com.cobblemon.mod.common.pokeball.PokeBalls
import net.minecraft.class_1792

class PokeBallItem(val pokeBall: PokeBall) : class_1792("Poké Ball", setOf(CobblemonItemTags.POKE_BALLS))

object CobblemonItems {
    val POKE_BALL = PokeBallItem(PokeBalls.POKE_BALL)
}
