/*
 * Keeps the possession state: startPossessing resolves an entity id, stores it and passes it to
 * method_1504, and stopPossessing clears both fields and passes field_1724 back.
 */
package com.selnorix.pokken.client

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_310

object CameraManager {
    var isPossessing = false
    var currentPossessedPokemon: PokemonEntity? = null

    // A câmera segue o Pokémon encontrado pelo id no mundo do cliente
    fun startPossessing(entityId: Int) {
        val mc = class_310.method_1551()
        // Any failed lookup returns early, so an earlier possession stays in place.
        val pokemon = mc.field_1724?.method_37908()?.method_8469(entityId) as? PokemonEntity ?: return
        currentPossessedPokemon = pokemon
        isPossessing = true
        mc.method_1504(pokemon)
    }

    fun stopPossessing() {
        val mc = class_310.method_1551()
        isPossessing = false
        currentPossessedPokemon = null
        mc.method_1504(mc.field_1724)
    }
}
