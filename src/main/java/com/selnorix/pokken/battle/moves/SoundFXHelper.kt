/*
 * Plays a sound at a block position in a server level for a used move, chosen from the move's
 * elemental type and damage category, with one shared sound for status moves and a fallback for
 * unlisted types.
 */
package com.selnorix.pokken.battle.moves

import com.cobblemon.mod.common.api.moves.categories.DamageCategories
import com.cobblemon.mod.common.api.moves.categories.DamageCategory
import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_2338
import net.minecraft.class_3218
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_3419

object SoundFXHelper {
    fun playMoveSound(level: class_3218, pos: class_2338, type: ElementalType, category: DamageCategory) {
        val sound = getSoundForType(type, category)
        // Volume and pitch are fixed at 1.0, so every move sound plays at the same loudness and
        // speed.
        level.method_8396(null, pos, sound, class_3419.field_15254, 1.0f, 1.0f)
    }

    private fun getSoundForType(type: ElementalType, category: DamageCategory): class_3414 {
        // Status moves return before the type is checked, so every status move sounds alike.
        if (category == DamageCategories.STATUS) {
            return class_3417.field_15019
        }

        // Matches on the lowercased type name, so any name outside the eighteen listed falls to
        // the else sound; normal is the only type whose sound also depends on the category.
        return when (type.name.lowercase()) {
            "normal" -> if (category == DamageCategories.PHYSICAL) class_3417.field_14999 else class_3417.field_14706
            "fire" -> class_3417.field_14970
            "water" -> class_3417.field_14876
            "electric" -> class_3417.field_14865
            "grass" -> class_3417.field_15037
            "ice" -> class_3417.field_15081
            "fighting" -> class_3417.field_15016
            "poison" -> class_3417.field_14863
            "ground" -> class_3417.field_15026
            "flying" -> class_3417.field_14550
            "psychic" -> class_3417.field_14858
            "bug" -> class_3417.field_20606
            "rock" -> class_3417.field_28973
            "ghost" -> class_3417.field_15231
            "dragon" -> class_3417.field_14671
            "dark" -> class_3417.field_14588
            "steel" -> class_3417.field_14785
            "fairy" -> class_3417.field_26980
            else -> class_3417.field_14840
        }
    }
}
