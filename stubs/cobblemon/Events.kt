// Stand-in for Cobblemon 1.6's events: the host posts them.
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_3222

class EventObservable<T> {
    private val handlers = mutableListOf<(T) -> Unit>()
    /**
     * Takes no priority and returns no subscription, unlike Cobblemon's subscribe.
     */
    fun subscribe(handler: (T) -> Unit) { handlers.add(handler) }
    fun post(event: T) = handlers.forEach { it(event) }
}

class BattleStartedPreEvent(val battle: PokemonBattle) {
    var reason: class_2561? = null
    var isCanceled = false
        private set
    fun cancel() { isCanceled = true }
}

class PokemonCapturedEvent(val pokemon: Pokemon, val player: class_3222, val pokeBallEntity: Any)

object CobblemonEvents {
    val BATTLE_STARTED_PRE = EventObservable<BattleStartedPreEvent>()
    val POKEMON_CAPTURED = EventObservable<PokemonCapturedEvent>()
}
