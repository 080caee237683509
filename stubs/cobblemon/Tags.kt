// Stand-in for Cobblemon 1.6's item tags.
package com.cobblemon.mod.common.api.tags

import net.minecraft.class_1792
import net.minecraft.class_2960
import net.minecraft.class_6862

object CobblemonItemTags {
    val POKE_BALLS = class_6862<class_1792>(class_2960("cobblemon", "poke_balls"))
}
