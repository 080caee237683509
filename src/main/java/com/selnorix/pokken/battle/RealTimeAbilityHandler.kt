/*
 * Works out ability and status effects for real-time Pokémon battles on the server side. The
 * handlers take the acting Pokémon entities. Some return a damage multiplier for the caller to
 * apply: onAttackReceived gives the defender's multiplier and onAttackExecuted the attacker's.
 * Others change state directly, such as form features, the status condition or the attack stage
 * that intimidation writes into RealTimeBattleManager.statStages. Ability checks compare
 * lowercased ability names with fixed strings.
 */
package com.selnorix.pokken.battle

import com.cobblemon.mod.common.api.moves.Move
import com.cobblemon.mod.common.api.pokemon.feature.SpeciesFeature
import com.cobblemon.mod.common.api.pokemon.feature.StringSpeciesFeature
import com.cobblemon.mod.common.api.pokemon.status.Statuses
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.status.PersistentStatus
import com.selnorix.pokken.PokkenAddon
import net.minecraft.class_2398
import net.minecraft.class_3218
import net.minecraft.class_3417
import net.minecraft.class_3419

object RealTimeAbilityHandler {

    /* Lida com Battle Bond ao Knockout */
    fun onKnockout(attacker: PokemonEntity) {
        val abilityStr = attacker.pokemon.ability.name.lowercase()
        // This early return happens before the ability check, so on a level that is not the server
        // type nothing at all happens.
        val level = attacker.method_37908() as? class_3218 ?: return

        if (abilityStr == "battlebond") {
            val feature = attacker.pokemon.getFeature<SpeciesFeature>("battle_bond")
            // Only a feature still set to "bond" is switched, so later knockouts after the change
            // to "ash" do nothing.
            if (feature is StringSpeciesFeature && feature.value == "bond") {
                feature.value = "ash"
                // The feature is marked dirty and the aspects are rebuilt right after the change
                // so the new value shows up on the Pokémon.
                attacker.pokemon.markFeatureDirty(feature)
                attacker.pokemon.updateAspects()

                // The effects are centred at half the entity's height above its base position.
                level.method_14199(
                    class_2398.field_29644,
                    attacker.method_23317(),
                    attacker.method_23318() + attacker.method_17682() / 2.0,
                    attacker.method_23321(),
                    60, 0.6, 0.8, 0.6, 0.3
                )
                level.method_14199(
                    class_2398.field_22246,
                    attacker.method_23317(),
                    attacker.method_23318() + attacker.method_17682() / 2.0,
                    attacker.method_23321(),
                    30, 0.5, 0.6, 0.5, 0.1
                )
                level.method_8396(
                    null,
                    attacker.method_24515(),
                    class_3417.field_14858,
                    class_3419.field_15254,
                    1.5f,
                    1.2f
                )
                level.method_8396(
                    null,
                    attacker.method_24515(),
                    class_3417.field_14865,
                    class_3419.field_15254,
                    0.5f,
                    1.8f
                )
                PokkenAddon.LOGGER.info("Battle Bond ativado! ${attacker.pokemon.species.name} se transformou em Ash-Greninja!")
            }
        }
    }

    /* Aplica efeitos de entrada em combate (sono inicial e Intimidate) */
    fun onBattleStart(entity: PokemonEntity, opponent: PokemonEntity?) {
        /* 1. Espécies cujo identificador contém "sleep" começam dormindo */
        if (entity.pokemon.species.resourceIdentifier.method_12832().lowercase().contains("sleep")) {
            // The status is applied directly, so the existing-status and type-immunity checks in
            // tryApplyPersistentStatus are skipped. It also runs before the level check below, so
            // it takes effect even when that check returns.
            entity.pokemon.applyStatus(Statuses.SLEEP)
        }

        val abilityName = entity.pokemon.ability.name.lowercase()

        val level = entity.method_37908() as? class_3218 ?: return

        /* 2. Intimidate (Reduz Ataque de 1 estágio ao entrar em combate no oponente) */
        if (abilityName == "intimidate" && opponent != null) {
            // Stages are keyed by the opponent's entity id in the shared manager map, and an empty
            // map is created on first use.
            val stages = RealTimeBattleManager.statStages.getOrPut(opponent.method_5628()) { mutableMapOf() }
            val currentAtk = stages.getOrDefault("atk", 0)
            // Stages floor at -6: an opponent already at -6 is left unchanged, with no effects
            // played, while one at -2 drops to -3.
            if (currentAtk > -6) {
                stages["atk"] = currentAtk - 1
                level.method_14199(
                    class_2398.field_11231,
                    opponent.method_23317(),
                    opponent.method_23318() + 1.0,
                    opponent.method_23321(),
                    7, 0.5, -0.5, 0.5, 0.1
                )
                level.method_8396(
                    null,
                    opponent.method_24515(),
                    class_3417.field_14575,
                    class_3419.field_15254,
                    1.0f,
                    1.0f
                )
            }
        }
    }

    /* Calcula o multiplicador defensivo quando o oponente realiza um ataque */
    fun onAttackReceived(attacker: PokemonEntity, defender: PokemonEntity, move: Move, isPhysical: Boolean): Float {
        // The ability is read null-safely here, so a defender without one simply gets no Levitate
        // check.
        val defAbility = defender.pokemon.ability?.name?.lowercase()
        val moveType = move.template.elementalType.name.lowercase()

        /* 1. Levitate (Isento de ataques de tipo Ground) */
        if (defAbility == "levitate" && moveType == "ground") {
            // This returns before the wake-up step, so a sleeping Levitate user hit by a Ground
            // move stays asleep.
            return 0.0f
        }

        /* 2. Despertar se for atingido por qualquer ataque (Sleep removal) */
        if (defender.pokemon.status?.status == Statuses.SLEEP) {
            // Any other hit clears sleep, whatever multiplier results.
            defender.pokemon.status = null
        }

        return 1.0f
    }

    /* Calcula multiplicadores de dano saindo em tempo real de acordo com HP Crítico, Technician e Adaptability */
    fun onAttackExecuted(attacker: PokemonEntity, defender: PokemonEntity, move: Move): Float {
        val abilityName = attacker.pokemon.ability.name.lowercase()
        val moveType = move.template.elementalType.name.lowercase()
        val movePower = move.template.power
        var damageMod = 1.0f

        // This is the ratio of current to maximum health, compared against 0.33 below; for
        // example, 30 of 100 qualifies and 34 of 100 does not.
        val hpPercent = attacker.method_6032() / attacker.method_6063()

        /* 1. Type Boosters de HP Crítico (<= 1/3 HP) */
        when (abilityName) {
            "torrent" -> if (moveType == "water" && hpPercent <= 0.33f) damageMod *= 1.5f
            "blaze"   -> if (moveType == "fire"  && hpPercent <= 0.33f) damageMod *= 1.5f
            "swarm"   -> if (moveType == "bug"   && hpPercent <= 0.33f) damageMod *= 1.5f
            "overgrow" -> if (moveType == "grass" && hpPercent <= 0.33f) damageMod *= 1.5f
        }

        /* 2. Technician (+50% Dano em Ataques com Poder Base entre 1 e 60) */
        if (movePower in 1.0..60.0 && abilityName == "technician") {
            damageMod *= 1.5f
        }

        /* 3. Adaptabilidade (+33% em ataques do mesmo tipo do Pokémon) */
        if (abilityName == "adaptability") {
            val primaryType = attacker.pokemon.primaryType.name.lowercase()
            val secondaryType = attacker.pokemon.secondaryType?.name?.lowercase() ?: ""
            if (moveType == primaryType || moveType == secondaryType) {
                damageMod *= 1.33f
            }
        }

        return damageMod
    }

    /* Aplica um status persistente, exceto se o alvo já tiver status ou for imune pelo tipo */
    fun tryApplyPersistentStatus(target: PokemonEntity, status: PersistentStatus) {
        // A target that already has any status keeps it, and the new one is dropped without
        // notice.
        if (target.pokemon.status != null) return

        val primaryType = target.pokemon.primaryType.name.lowercase()
        val secondaryType = target.pokemon.secondaryType?.name?.lowercase() ?: ""

        // Immunity checks both types. For example, a Water/Steel target ignores POISON and
        // POISON_BADLY, while any status not listed is never blocked.
        val isImmune = when (status) {
            Statuses.BURN -> primaryType == "fire" || secondaryType == "fire"
            Statuses.FROZEN -> primaryType == "ice" || secondaryType == "ice"
            Statuses.PARALYSIS -> primaryType == "electric" || secondaryType == "electric"
            Statuses.POISON, Statuses.POISON_BADLY -> {
                /* Tipos Steel também são imunes a intoxicação */
                primaryType == "poison" || secondaryType == "poison" || primaryType == "steel" || secondaryType == "steel"
            }
            else -> false
        }

        if (isImmune) return

        target.pokemon.applyStatus(status)
    }
}
