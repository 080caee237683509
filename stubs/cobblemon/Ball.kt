// Stand-in for Cobblemon 1.6's thrown Poké Ball: it flies on its velocity and, on touching a wild
// Pokémon, holds it in its busy locks for a second and then captures it for the thrower.
package com.cobblemon.mod.common.entity.pokeball

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.PokemonCapturedEvent
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokeball.PokeBall
import net.minecraft.class_1309
import net.minecraft.class_1676
import net.minecraft.class_1937
import net.minecraft.class_243
import net.minecraft.class_3222

class EmptyPokeBallEntity(val pokeBall: PokeBall, world: class_1937, owner: class_1309?) : class_1676(world) {
    private var target: PokemonEntity? = null
    private var shakeTicks = 0

    init { this.owner = owner }

    override fun tick() {
        val target = target
        if (target == null) {
            super.tick()
            val hit = method_37908().method_8333(this, method_5829().method_1014(0.2)) { it is PokemonEntity && it.pokemon.ownerUuid == null }
                .firstOrNull() as PokemonEntity?
            if (hit != null) {
                this.target = hit
                hit.busyLocks.add(this)
                method_18799(class_243.field_1353)
                method_5875(true)
            } else if (onGround) method_31472()
        } else if (++shakeTicks >= 20) {
            target.busyLocks.remove(this)
            method_31472()
            val player = owner as? class_3222 ?: return
            if (target.method_31481()) return
            target.method_31472()
            target.pokemon.entity = null
            Cobblemon.storage.getParty(player).add(target.pokemon)
            CobblemonEvents.POKEMON_CAPTURED.post(PokemonCapturedEvent(target.pokemon, player, this))
        }
    }
}
