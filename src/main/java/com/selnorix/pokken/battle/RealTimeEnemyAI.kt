/*
 * Drives the wild and NPC side of real-time battles once per server tick. register hooks the
 * end-of-tick event, which calls tickAI for each battle in aiBattles and drops every battle for
 * which it returns true. tickAI fixes an arena center per battle id in arenaData and runs the
 * escape countdown while the player's Pokémon is outside ARENA_RADIUS. Otherwise it steers,
 * status-checks and attacks with each AI actor's first Pokémon. An attack picks a move, gates it
 * on range and on a per-entity tick cooldown in aiAttackTick, deals calcDamage, applies
 * table-driven effects through RealTimeBattleManager, whose stun, confusion and toxic maps it
 * shares, and reports to nearby players.
 */
package com.selnorix.pokken.battle

import com.bedrockk.molang.runtime.MoLangRuntime
import com.bedrockk.molang.runtime.value.DoubleValue
import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.CobblemonActivities
import com.cobblemon.mod.common.CobblemonMemories
import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.molang.MoLangFunctions
import com.cobblemon.mod.common.api.moves.Move
import com.cobblemon.mod.common.api.moves.animations.ActionEffectContext
import com.cobblemon.mod.common.api.moves.animations.ActionEffects
import com.cobblemon.mod.common.api.moves.animations.TargetsProvider
import com.cobblemon.mod.common.api.moves.animations.UsersProvider
import com.cobblemon.mod.common.api.moves.categories.DamageCategories
import com.cobblemon.mod.common.api.pokemon.experience.BattleExperienceSource
import com.cobblemon.mod.common.api.pokemon.stats.BattleEvSource
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.pokemon.status.Statuses
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.battles.ai.strongBattleAI.AIUtility
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.withQueryValue
import com.selnorix.pokken.PokkenAddon
import com.selnorix.pokken.battle.moves.RealTimeMoveRegistry
import com.selnorix.pokken.battle.moves.SoundFXHelper
import com.selnorix.pokken.network.BattleLogS2CPacket

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_238
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419

/**
 * IA de combate em tempo real — movimentos, dano, senso e efeitos visuais.
 */
object RealTimeEnemyAI {

    /**
     * Battles handled by the tick hook in register; a battle leaves the list only when tickAI
     * returns true for it. Iterating a CopyOnWriteArrayList walks a snapshot, so a battle added
     * during a tick neither throws nor joins the current pass.
     */
    val aiBattles = CopyOnWriteArrayList<PokemonBattle>()

    /**
     * center is fixed when the entry is created; outOfBoundsTicks counts consecutive tickAI calls
     * with the player's Pokémon outside ARENA_RADIUS and is zeroed as soon as it is back inside.
     */
    data class BattleArenaData(val center: class_243, var outOfBoundsTicks: Int = 0)
    /**
     * Keyed by battleId and filled lazily by tickAI, so the arena is centred wherever the player's
     * Pokémon stands on the battle's first tick.
     */
    val arenaData = mutableMapOf<UUID, BattleArenaData>()

    /**
     * Maps an AI entity's method_5628() to its field_6012 value at its last attack; an absent key
     * reads as 0, so the first attack waits only for field_6012 to reach the cooldown.
     */
    private val aiAttackTick = mutableMapOf<Int, Int>()
    /**
     * Shared by the particle ring, the escape check on the player's Pokémon and the push that
     * returns AI Pokémon toward the center.
     */
    private const val ARENA_RADIUS = 15.0

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private fun idealEngageDistance(move: Move): Double = when (move.damageCategory) {
        // tickAI approaches beyond this distance plus 0.5 and attacks within it plus 1.5: physical
        // moves close in past 3.0 and reach 4.0, special ones past 8.5 with reach 9.5, and all
        // others past 6.5 with reach 7.5.
        DamageCategories.PHYSICAL -> 2.5
        DamageCategories.SPECIAL  -> 8.0
        else                      -> 6.0
    }

    /**
     * Builds a level, power and attack-over-defence base from the two entities' stats, then
     * multiplies in STAB, type effectiveness, two ability factors from RealTimeAbilityHandler and
     * a level-gap scaler, and finally quarters the result. Status moves return 0 before any stat
     * is read.
     */
    private fun calcDamage(move: Move, attacker: PokemonEntity, defender: PokemonEntity): Float {
        if (move.damageCategory == DamageCategories.STATUS) return 0f

        // Power is floored at 10, so a damaging move whose template power is 0 still counts as 10.
        val basePower = move.template.power.toFloat().coerceAtLeast(10f)
        var atk = if (move.damageCategory == DamageCategories.PHYSICAL)
            attacker.pokemon.getStat(Stats.ATTACK).toFloat()
        else
            attacker.pokemon.getStat(Stats.SPECIAL_ATTACK).toFloat()

        if (move.damageCategory == DamageCategories.PHYSICAL) {
            // Burn halves attack only for physical moves; special damage ignores it.
            if (attacker.pokemon.status?.status == Statuses.BURN) atk *= 0.5f
        }

        val def = if (move.damageCategory == DamageCategories.PHYSICAL)
            defender.pokemon.getStat(Stats.DEFENCE).toFloat()
        else
            defender.pokemon.getStat(Stats.SPECIAL_DEFENCE).toFloat()

        val level = attacker.pokemon.level.toFloat()
        // Defence is floored at 1 so the division cannot hit zero. Example: level 50, power 80,
        // attack 100 and defence 100 give (22 × 80 × 1 / 50) + 2 = 37.2.
        val base  = (((2f * level / 5f + 2f) * basePower * (atk / def.coerceAtLeast(1f)) / 50f) + 2f)

        var stab = 1f
        val mt = move.template.elementalType
        // A move matching either of the attacker's types gets 1.5.
        if (mt == attacker.pokemon.primaryType || mt == attacker.pokemon.secondaryType) stab = 1.5f
        // Effectiveness is the product of the multipliers against each defending type; a missing
        // secondary type contributes 1.0.
        val eff = (AIUtility.getDamageMultiplier(mt, defender.pokemon.primaryType) *
                (defender.pokemon.secondaryType?.let { AIUtility.getDamageMultiplier(mt, it) } ?: 1.0)).toFloat()

        // Continuing the example with STAB 1.5, a 2× type match and both ability factors at 1:
        // 37.2 × 1.5 × 2 = 111.6.
        val reducedBase = base * stab * eff * RealTimeAbilityHandler.onAttackExecuted(attacker, defender, move) * RealTimeAbilityHandler.onAttackReceived(attacker, defender, move, move.damageCategory == DamageCategories.PHYSICAL)
        val levelDiff = level - defender.pokemon.level.toFloat()
        // A weaker attacker loses more than a stronger one gains: 5 levels below gives 1 / 1.5 ≈
        // 0.67, while 5 levels above gives 1.10.
        val lvlScaler = if (levelDiff < 0) 1f / (1f - levelDiff * 0.10f) else 1f + levelDiff * 0.02f
        
        // At equal levels the example ends at 111.6 × 0.25 = 27.9; a negative product is clamped
        // to 0.
        return (reducedBase * lvlScaler * 0.25f).coerceAtLeast(0f)
    }

    /**
     * Plays the move's action-effect timeline with the AI as user and the player's Pokémon as
     * target. missed only feeds the timeline's MoLang and does not touch damage, which tickAI has
     * already applied.
     */
    private fun playMoveEffect(aiPokemon: PokemonEntity, targetPokemon: PokemonEntity, moveName: String, missed: Boolean) {
        // Lookup is by cobblemon:moves/<template name>; a move without its own timeline reuses the
        // tackle one, and if that is absent too nothing plays.
        val effectId = class_2960.method_60655("cobblemon", "moves/$moveName")
        val effectTimeline = ActionEffects.actionEffects[effectId]
            ?: ActionEffects.actionEffects[class_2960.method_60655("cobblemon", "moves/tackle")]
            ?: return
            
        val moLangRuntime = with(MoLangFunctions) { MoLangRuntime().setup() }
        // Timeline scripts can read the user as query.entity and query.missed as 1.0 or 0.0.
        moLangRuntime.withQueryValue("entity", aiPokemon.struct)
        moLangRuntime.environment.query.addFunction("missed") { 
            return@addFunction DoubleValue(if (missed) 1.0 else 0.0)
        }
        
        val usersProvider = UsersProvider(aiPokemon)
        val targetsProvider = TargetsProvider(targetPokemon)
        
        val ctx = ActionEffectContext(
            effectTimeline,
            providers = mutableListOf(usersProvider, targetsProvider),
            runtime = moLangRuntime,
            level = aiPokemon.method_37908()
        )
        
        // The context is stored in the ACTIVE_ACTION_EFFECT memory and the ACTION_EFFECT activity
        // is selected before the timeline starts.
        aiPokemon.method_18868().method_18878(CobblemonMemories.ACTIVE_ACTION_EFFECT, ctx)
        aiPokemon.method_18868().method_24526(CobblemonActivities.ACTION_EFFECT)
        
        // thenRun erases that memory once the timeline's future completes normally.
        effectTimeline.run(ctx).thenRun { aiPokemon.method_18868().method_18875(CobblemonMemories.ACTIVE_ACTION_EFFECT) }
    }
    /**
     * Joins header and msg with a space and sends the result as a BattleLogS2CPacket to each
     * player in the AI entity's world whose method_5739 to that entity is below 40.
     */
    private fun sendLogToNearby(aiPokemon: PokemonEntity, header: String, msg: String) {
        val finalMsg = "$header $msg"
        val packet = BattleLogS2CPacket(finalMsg)
        aiPokemon.method_37908().method_18456()
            .filter { it.method_5739(aiPokemon) < 40.0f }
            .forEach { player -> ServerPlayNetworking.send(player as class_3222, packet) }
    }

    /**
     * Grants XP and EVs for one fainted opponent through Cobblemon's own calculators, with a
     * multiplier of 1.0 and a source that lists only that opponent.
     */
    private fun awardNativeXP(
        battle: PokemonBattle,
        playerActor: PlayerBattleActor,
        faintedBattlePokemon: BattlePokemon
    ) {
        // Only party members with health above 0 share the reward, including more than the first
        // one that tickAI fights with; if none qualify, nothing is granted.
        val activeParticipants = playerActor.pokemonList.filter { it.health > 0 }
        if (activeParticipants.isEmpty()) return

        // Registra participantes antes de calcular XP
        activeParticipants.forEach { it.facedOpponents.add(faintedBattlePokemon) }

        activeParticipants.forEach { playerBP ->
            val exp = Cobblemon.experienceCalculator.calculate(
                playerBP,
                faintedBattlePokemon,
                1.0
            )

            // EVs are tied to XP, so a member whose calculated XP is 0 gets neither.
            if (exp > 0) {
                val source = BattleExperienceSource(battle, listOf(faintedBattlePokemon))
                val player = playerActor.entity
                // With a player entity the XP goes through addExperienceWithPlayer; without one it
                // goes through addExperience with the same source.
                if (player != null && exp > 0) {
                    playerBP.effectedPokemon.addExperienceWithPlayer(player, source, exp)
                } else {
                    playerBP.effectedPokemon.addExperience(source, exp)
                }

                // Também concede EVs
                val evYield = Cobblemon.evYieldCalculator.calculate(playerBP, faintedBattlePokemon)
                // Each stat's yield is added with a BattleEvSource naming this battle, the fainted
                // opponent and the receiving Pokémon.
                evYield.forEach { (stat, amount) ->
                    playerBP.effectedPokemon.evs.add(
                        stat, amount,
                        BattleEvSource(battle, listOf(faintedBattlePokemon), playerBP.effectedPokemon)
                    )
                }
            }
        }
    }

    // ─── Ciclo principal ─────────────────────────────────────────────────────

    fun register() {
        // Runs at the end of every server tick. Finished battles are collected first and removed
        // after the loop, so the pass never removes from the list it is walking.
        ServerTickEvents.END_SERVER_TICK.register { server ->
            val finished = mutableListOf<PokemonBattle>()
            for (battle in aiBattles) {
                if (tickAI(battle)) finished.add(battle)
            }
            aiBattles.removeAll(finished)
        }
    }

    /**
     * Advances one battle by one tick and returns true when it should leave aiBattles. Only the
     * first player actor, that actor's first Pokémon and the first Pokémon of each wild or NPC
     * actor take part.
     */
    private fun tickAI(battle: PokemonBattle): Boolean {
        val aiActors     = battle.actors.filter { it.type == ActorType.WILD || it.type == ActorType.NPC }
        val playerActors = battle.actors.filter { it.type == ActorType.PLAYER }

        // A battle lacking a player actor, a PlayerBattleActor, a Pokémon entity, a player entity
        // or a class_3218 world is dropped at once, without calling endBattle.
        if (playerActors.isEmpty()) return true
        val playerActor = playerActors.first() as? PlayerBattleActor ?: return true

        val playerBattlePokemon  = playerActor.pokemonList.firstOrNull() ?: return true
        val targetPokemon = playerBattlePokemon.effectedPokemon.entity ?: return true
        val player        = playerActor.entity ?: return true
        val serverWorld   = targetPokemon.method_37908() as? class_3218 ?: return true

        // ── Arena ────────────────────────────────────────────────────────────
        val arena = arenaData.getOrPut(battle.battleId) {
            // Created once per battle id, so later ticks keep this first center even if the fight
            // drifts away from it.
            BattleArenaData(targetPokemon.method_19538(), 0)
        }

        // Borda visual da arena
        if (targetPokemon.field_6012 % 5 == 0) {
            // On every fifth value of the target's field_6012, 36 particles are placed on the
            // ring; i / 35.0 spans a full turn from i = 0 to i = 35.
            for (i in 0..35) {
                val angle = (i / 35.0) * Math.PI * 2.0
                serverWorld.method_14199(
                    class_2398.field_22246,
                    arena.center.field_1352 + cos(angle) * ARENA_RADIUS,
                    arena.center.field_1351 + 0.1,
                    arena.center.field_1350 + sin(angle) * ARENA_RADIUS,
                    1, 0.0, 0.05, 0.0, 0.0
                )
            }
        }

        // ── Timer de fuga ────────────────────────────────────────────────────
        val distFromCenter = targetPokemon.method_19538().method_1022(arena.center)
        if (distFromCenter > ARENA_RADIUS) {
            // The countdown shown is 10 minus whole 20-tick steps: after 45 ticks outside it reads
            // 8s, and at 200 ticks the escape succeeds.
            arena.outOfBoundsTicks++
            val s = (10 - arena.outOfBoundsTicks / 20).coerceAtLeast(0)
            player.method_7353(
                class_2561.method_43470("⚠ Fugindo em ${s}s... volte para a arena!").method_27692(class_124.field_1061),
                true
            )
            // Escape ends the battle through RealTimeBattleManager and returns true so this pass
            // removes it from aiBattles as well.
            if (arena.outOfBoundsTicks >= 200) {
                ServerPlayNetworking.send(player, BattleLogS2CPacket("§e✦ Fuga bem-sucedida!"))
                RealTimeBattleManager.endBattle(player)
                return true // Fim da batalha imediatamente
            }

            // Inimigos ficam parados, olhando para o alvo, durante a fuga
            for (actor in aiActors) {
                val aiPokemon = actor.pokemonList.firstOrNull()?.effectedPokemon?.entity ?: continue
                aiPokemon.method_18868().method_18875(CobblemonMemories.POKEMON_BATTLE) // Remove AI Cobblemon
                // Same yaw formula as the combat loop: the atan2 of the z and x offsets in
                // degrees, minus 90.
                val lookYaw = (atan2(targetPokemon.method_23321() - aiPokemon.method_23321(), targetPokemon.method_23317() - aiPokemon.method_23317()) * 180.0 / Math.PI).toFloat() - 90f
                aiPokemon.method_36456(lookYaw)
                aiPokemon.field_6283 = lookYaw
                aiPokemon.field_6241 = lookYaw
                // The vector passed keeps only the second component of method_18798(), zeroing the
                // other two.
                aiPokemon.method_18799(class_243(0.0, aiPokemon.method_18798().field_1351, 0.0))
            }

            // Returning false keeps the battle listed while skipping movement and attacks until
            // the player's Pokémon returns or the timer runs out.
            return false // não processa IA enquanto fora da arena
        } else {
            // The resume message appears only on the first tick back after at least one tick
            // outside.
            if (arena.outOfBoundsTicks > 0) {
                player.method_7353(class_2561.method_43470("✓ Batalha retomada!").method_27692(class_124.field_1060), true)
            }
            arena.outOfBoundsTicks = 0
        }

        // ── IA de combate ────────────────────────────────────────────────────
        // Verifica se o Pokémon do player desmaiou
        if (targetPokemon.method_29504() || targetPokemon.method_31481()) {
            // A fainted or removed player Pokémon ends the battle before any AI actor acts, so
            // this path awards no XP.
            ServerPlayNetworking.send(player, BattleLogS2CPacket("§cSeu Pokémon foi derrotado!"))
            RealTimeBattleManager.endBattle(player)
            return true
        }

        // Stays true when no actor has an entity. That drops the battle from aiBattles; an
        // invisible one or one being captured keeps it.
        var allAiFainted = true

        // Actors are handled in list order; a defeat returns early, so later actors do not act on
        // that tick.
        for (actor in aiActors) {
            val aiPokemon = actor.pokemonList.firstOrNull()?.effectedPokemon?.entity ?: continue
            val aiBattlePokemon = actor.pokemonList.firstOrNull() ?: continue
            // Set as soon as both lookups succeed, ahead of the invisibility, capture, stun and
            // sleep skips.
            allAiFainted = false
            // Ignora inimigos invisíveis
            if (aiPokemon.method_5767()) continue
            
            // Pausa a IA enquanto ela está sendo capturada
            if (aiPokemon.busyLocks.any { it.javaClass.simpleName == "EmptyPokeBallEntity" }) {
                continue // Fica parado até o sistema liberar o lock do busyLock
            }
            
            // Inimigo derrotado: concede XP e encerra a batalha
            if (aiPokemon.method_29504() || aiPokemon.method_31481()) {
                // The first defeated AI Pokémon found ends the whole battle even if other AI
                // actors still stand, and its cooldown entry is dropped with it.
                awardNativeXP(battle, playerActor, aiBattlePokemon)
                RealTimeAbilityHandler.onKnockout(targetPokemon)
                val pokeName = aiPokemon.pokemon.species.name.replaceFirstChar { it.uppercase() }
                ServerPlayNetworking.send(player, BattleLogS2CPacket("§aVocê venceu! $pokeName desmaiou!"))
                aiAttackTick.remove(aiPokemon.method_5628())
                RealTimeBattleManager.endBattle(player)
                return true
            }

            // Done before the stun check, so a stunned Pokémon is also kept out of that memory.
            aiPokemon.method_18868().method_18875(CobblemonMemories.POKEMON_BATTLE) // Remove AI Cobblemon
            val uuid = aiPokemon.method_5667()

            // Se atordoado via RealTimeBattleManager → não age
            if (RealTimeBattleManager.isStunned(uuid)) continue

            // distToPlayer includes dy, so height gaps count toward the engage and range checks,
            // while the yaw below uses only dx and dz.
            val dx = targetPokemon.method_23317() - aiPokemon.method_23317()
            val dy = targetPokemon.method_23318() - aiPokemon.method_23318()
            val dz = targetPokemon.method_23321() - aiPokemon.method_23321()
            val distToPlayer = sqrt(dx * dx + dy * dy + dz * dz)

            // Olha sempre para o player
            val lookYaw = (atan2(dz, dx) * 180.0 / Math.PI).toFloat() - 90f
            aiPokemon.method_36456(lookYaw)
            aiPokemon.field_6283 = lookYaw
            aiPokemon.field_6241 = lookYaw

            // Escolhe um golpe aleatório, preferindo os que causam dano
            val moves = aiPokemon.pokemon.moveSet.getMoves().filterNotNull()
            // A Pokémon with no moves still faces the target but neither moves nor attacks.
            if (moves.isEmpty()) continue
            
            val powerfulMoves = moves.filter { it.template.power > 0.0 }
            // The move is redrawn every tick, so the engage distance, attack range and cooldown
            // can change from tick to tick; a status-only pool is used only when no move has power
            // above 0.
            val preferMove = powerfulMoves.randomOrNull() ?: moves.random()

            val idealDist = idealEngageDistance(preferMove)
            val attackRange = idealDist + 1.5
            val isPhysicalMove = preferMove.damageCategory == DamageCategories.PHYSICAL
            val isSpecialMove  = preferMove.damageCategory == DamageCategories.SPECIAL

            // ── Movimentação avançada (Kiting para Special, Eng para Physical) ──
            var moveX = 0.0
            var moveZ = 0.0
            var isMoving = false

            // lookYaw + 90 undoes the −90 applied above, so cos and sin give the unit direction of
            // (dx, dz); this branch closes in at 0.22 per tick.
            if (distToPlayer > idealDist + 0.5) {
                // Se estiver longe da distância ideal, aproxima
                val speed = 0.22
                val rad = Math.toRadians((lookYaw + 90f).toDouble())
                moveX = cos(rad) * speed
                moveZ = sin(rad) * speed
                isMoving = true
            } else if (isSpecialMove && distToPlayer < idealDist - 2.0) {
                // Com golpe especial, recua se o alvo chegar muito perto (Kiting)
                val speed = 0.18
                val rad = Math.toRadians((lookYaw + 90f).toDouble())
                // Backing away at 0.18 happens only for special moves closer than idealDist − 2,
                // for example under 6.0 when idealDist is 8.0.
                moveX = -cos(rad) * speed
                moveZ = -sin(rad) * speed
                isMoving = true
            }

            // When neither branch applies the first and third parts are zeroed, so the Pokémon
            // stops instead of coasting; the middle part is always carried over.
            var newVel = if (isMoving) class_243(moveX, aiPokemon.method_18798().field_1351, moveZ) else class_243(0.0, aiPokemon.method_18798().field_1351, 0.0)

            // Força retorno à arena se saiu demais
            val distToCenter = aiPokemon.method_19538().method_1022(arena.center)
            // Being outside the arena overrides the chosen movement with a 0.25 push straight
            // toward the center; l > 0 avoids dividing by zero when both offsets are 0.
            if (distToCenter > ARENA_RADIUS) {
                val pdx = arena.center.field_1352 - aiPokemon.method_23317()
                val pdz = arena.center.field_1350 - aiPokemon.method_23321()
                val l = sqrt(pdx * pdx + pdz * pdz)
                if (l > 0) newVel = class_243((pdx / l) * 0.25, newVel.field_1351, (pdz / l) * 0.25)
            }

            // --- COMPORTAMENTO DE VOAR / SUBIR / DESCER ---
            val isFlying = aiPokemon.pokemon.primaryType.name.equals("flying", true) ||
                           aiPokemon.pokemon.secondaryType?.name.equals("flying", true) ||
                           aiPokemon.pokemon.form.aspects.any { it.lowercase().contains("fly") }
            
            // A Pokémon counts as flying if either type's name equals flying, ignoring case, or if
            // any form aspect contains fly; a null secondary type compares unequal.
            if (isFlying) {
                aiPokemon.method_5875(true)
                // Probes up to 7 blocks below method_24515() and records the first offset where
                // method_26215() is false; if none of the 7 is, the distance reads 8.
                val distanceToGround = run {
                    var dist = 8
                    for (i in 1..7) {
                        val checkPos = aiPokemon.method_24515().method_10087(i)
                        if (!aiPokemon.method_37908().method_8320(checkPos).method_26215()) {
                            dist = i
                            break
                        }
                    }
                    dist
                }
                // Holds the Pokémon near a distance of 2: at 1 it rises at 0.15, above 2 it drops
                // at 0.3, and at exactly 2 its vertical speed is halved.
                if (distanceToGround <= 1) {
                    newVel = class_243(newVel.field_1352, 0.15, newVel.field_1350) // Sobe
                } else if (distanceToGround > 2) {
                    newVel = class_243(newVel.field_1352, -0.3, newVel.field_1350) // Desce rapidamente
                } else {
                    newVel = class_243(newVel.field_1352, newVel.field_1351 * 0.5, newVel.field_1350) // Freia a descida
                }
            } else {
                aiPokemon.method_5875(false)
            }

            aiPokemon.method_18799(newVel)
            aiPokemon.field_6037 = true

            // ── Lógica de ataque ─────────────────────────────────────────────
            val currentStatus = aiPokemon.pokemon.status
            // Sleep, any busy lock and being out of range skip only the attack; movement has
            // already been applied, so the Pokémon keeps positioning.
            if (currentStatus?.status == Statuses.SLEEP) continue
            
            // Não ataca enquanto houver algum busyLock
            if (aiPokemon.busyLocks.isNotEmpty()) continue

            if (distToPlayer > attackRange) continue

            val lastAttack = aiAttackTick[aiPokemon.method_5628()] ?: 0
            // Cooldown escala com o poder do golpe
            val cooldown = (preferMove.template.power / 100.0 * 80 + 60).toInt()
            // Cooldown is 60 ticks plus 0.8 per power point, truncated: power 0 gives 60, power 80
            // gives 124 and power 150 gives 180. It is measured on the AI's own field_6012.
            if (aiPokemon.field_6012 - lastAttack < cooldown) continue

            // Stamped before the status rolls, so a turn lost to paralysis, freeze or confusion
            // still uses up the cooldown.
            aiAttackTick[aiPokemon.method_5628()] = aiPokemon.field_6012

            // ── Efeitos de Status do Pokémon da IA (Afetam a IA mesmo sem tomar dano de golpe diretamente) ──
            val rng = aiPokemon.method_59922()
            
            // Paralysis and freeze are exclusive branches, but burn, poison and confusion are
            // checked independently afterwards, so one Pokémon can take burn and poison damage on
            // the same tick before attacking.
            if (currentStatus?.status == Statuses.PARALYSIS) {
                if (rng.method_43048(100) < 25) { // 25% de falha
                    // The stun is a wall-clock deadline 8000 ms ahead in stunnedEntities, keyed by
                    // the same UUID that isStunned is asked about at the top of the loop.
                    RealTimeBattleManager.stunnedEntities[aiPokemon.method_5667()] = System.currentTimeMillis() + 8000L
                    serverWorld.method_14199(class_2398.field_29644, aiPokemon.method_23317(), aiPokemon.method_23318() + aiPokemon.method_17682() / 2, aiPokemon.method_23321(), 20, 0.5, 0.5, 0.5, 0.1)
                    serverWorld.method_8396(null, aiPokemon.method_24515(), class_3417.field_14865, class_3419.field_15254, 0.5f, 2f)
                    sendLogToNearby(aiPokemon, "§cOPONENTE:", "§fO oponente ${aiPokemon.pokemon.species.name.replaceFirstChar { it.uppercase() }} está paralisado!")
                    continue
                }
            } else if (currentStatus?.status == Statuses.FROZEN) {
                if (rng.method_43048(100) < 20) { // 20% de chance de descongelar por turno
                    // A thaw clears the status and falls through, so the Pokémon still attacks on
                    // this tick.
                    aiPokemon.pokemon.status = null
                    sendLogToNearby(aiPokemon, "§cOPONENTE:", "§fO oponente ${aiPokemon.pokemon.species.name.replaceFirstChar { it.uppercase() }} descongelou!")
                } else {
                    RealTimeBattleManager.stunnedEntities[aiPokemon.method_5667()] = System.currentTimeMillis() + 8000L
                    serverWorld.method_14199(class_2398.field_28013, aiPokemon.method_23317(), aiPokemon.method_23318() + aiPokemon.method_17682() / 2, aiPokemon.method_23321(), 30, 0.5, 0.5, 0.5, 0.05)
                    serverWorld.method_8396(null, aiPokemon.method_24515(), class_3417.field_15081, class_3419.field_15254, 1.0f, 1.0f)
                    sendLogToNearby(aiPokemon, "§cOPONENTE:", "§fO oponente ${aiPokemon.pokemon.species.name.replaceFirstChar { it.uppercase() }} está congelado!")
                    continue
                }
            }

            if (currentStatus?.status == Statuses.BURN) {
                if (rng.method_43048(100) < 33) { // 33% dano queimado
                    serverWorld.method_14199(class_2398.field_11240, aiPokemon.method_23317(), aiPokemon.method_23318() + aiPokemon.method_17682() / 2, aiPokemon.method_23321(), 15, 0.4, 0.4, 0.4, 0.05)
                    serverWorld.method_14199(class_2398.field_11251, aiPokemon.method_23317(), aiPokemon.method_23318() + aiPokemon.method_17682(), aiPokemon.method_23321(), 10, 0.3, 0.3, 0.3, 0.01)
                    serverWorld.method_8396(null, aiPokemon.method_24515(), class_3417.field_15102, class_3419.field_15254, 1.0f, 1.0f)
                    // Burn deals 1/16 of max health, at least 1, and does not stop the attack.
                    val burnDmg = (aiPokemon.pokemon.maxHealth / 16f).coerceAtLeast(1f)
                    aiPokemon.method_5643(aiPokemon.method_48923().method_48813(), burnDmg)
                }
            }

            if (currentStatus?.status == Statuses.POISON || currentStatus?.status == Statuses.POISON_BADLY) {
                if (rng.method_43048(100) < 33) {
                    // Both poison kinds share an escalating counter that starts at 1: with 160 max
                    // health, successive procs deal 10, 20, 30 and so on.
                    val counter = RealTimeBattleManager.toxicCounters.getOrDefault(aiPokemon.method_5667(), 1)
                    serverWorld.method_14199(class_2398.field_11216, aiPokemon.method_23317(), aiPokemon.method_23318() + aiPokemon.method_17682() / 2, aiPokemon.method_23321(), 20, 0.4, 0.4, 0.4, 1.0)
                    serverWorld.method_8396(null, aiPokemon.method_24515(), class_3417.field_14978, class_3419.field_15254, 1.0f, 1.0f)
                    val poisonDmg = (aiPokemon.pokemon.maxHealth / 16f * counter).coerceAtLeast(1f)
                    aiPokemon.method_5643(aiPokemon.method_48923().method_48831(), poisonDmg)
                    RealTimeBattleManager.toxicCounters[aiPokemon.method_5667()] = counter + 1
                }
            }

            val confusedEnd = RealTimeBattleManager.confusedEntities[aiPokemon.method_5667()]
            if (confusedEnd != null) {
                // An expired confusion is cleared and logged, and the attack goes ahead on the
                // same tick.
                if (System.currentTimeMillis() > confusedEnd) {
                    RealTimeBattleManager.confusedEntities.remove(aiPokemon.method_5667())
                    sendLogToNearby(aiPokemon, "§cOPONENTE:", "§fO oponente saiu da confusão!")
                } else {
                    if (rng.method_43048(100) < 33) {
                        // Bateu nele mesmo
                        RealTimeBattleManager.stunnedEntities[aiPokemon.method_5667()] = System.currentTimeMillis() + 8000L
                        serverWorld.method_14199(class_2398.field_11215, aiPokemon.method_23317(), aiPokemon.method_23318() + aiPokemon.method_17682(), aiPokemon.method_23321(), 15, 0.3, 0.3, 0.3, 1.0)
                        serverWorld.method_8396(null, aiPokemon.method_24515(), class_3417.field_15115, class_3419.field_15254, 1.0f, 0.5f)
                        
                        // The self-hit uses a fixed 40-power physical formula on the Pokémon's own
                        // stats, with attack halved when burned.
                        val atkStat = (if (currentStatus?.status == Statuses.BURN) aiPokemon.pokemon.getStat(Stats.ATTACK) * 0.5f else aiPokemon.pokemon.getStat(Stats.ATTACK).toFloat())
                        val defStat = aiPokemon.pokemon.getStat(Stats.DEFENCE).toFloat()
                        // Example: level 50 with equal attack and defence gives (22 × 40 / 50 + 2)
                        // / 20 = 0.98, which the floor raises to 1.
                        val selfDamage = ((((2f * aiPokemon.pokemon.level / 5f + 2f) * 40f * (atkStat / defStat.coerceAtLeast(1f)) / 50f) + 2f) / 20f).coerceAtLeast(1f) // 1/20 do dano potencial
                        aiPokemon.method_5643(aiPokemon.method_48923().method_48831(), selfDamage)
                        sendLogToNearby(aiPokemon, "§cOPONENTE:", "§fO oponente está confuso e machucou a si mesmo!")
                        continue
                    }
                }
            }

            PokkenAddon.LOGGER.info("IA usou ${preferMove.template.name}!")

            // ── Hitbox (caixa à frente para físicos) ─────────────────────────
            val hitBox = if (isPhysicalMove) {
                // Físico: caixa ao longo da direção do olhar
                val lookDir = aiPokemon.method_5720()
                val rayStart = aiPokemon.method_19538()
                val rayEnd = rayStart.method_1019(lookDir.method_1021(3.5)) // até 3.5 blocos à frente
                // Physical moves test a box spanning 3.5 along method_5720() from the AI, grown by
                // 1.5 on every side; other moves test the target's method_5829() grown by 2.0.
                class_238(rayStart, rayEnd).method_1014(1.5)
            } else {
                // Não físico: área ao redor do alvo
                targetPokemon.method_5829().method_1014(2.0)
            }
            
            // A hit is decided only by whether the target's method_19538() lies in that box; no
            // accuracy roll takes part.
            val didHit = hitBox.method_1006(targetPokemon.method_19538())

            // ── Atualiza STATs da IA se for Status Move de Auto-Buff ────
            val moveData = RealTimeMoveRegistry.getMoveData(preferMove.template.name)
            // Self boosts and healing apply whether or not the move hit.
            if (moveData != null) {
                if (moveData.selfBoosts.isNotEmpty()) {
                    for ((stat, lv) in moveData.selfBoosts) {
                        RealTimeBattleManager.applyStatChange(aiPokemon.method_5628(), stat, lv, null)
                    }
                }
                if (moveData.healPct > 0f) {
                    // Healing is healPct of max health, at least 1 whenever healPct is above 0.
                    val healAmount = (aiPokemon.pokemon.maxHealth * moveData.healPct).coerceAtLeast(1f)
                    aiPokemon.method_6025(healAmount)
                }
            }

            // ── Dano ────────────────────────────────────────────────────────
            if (didHit) {
                // Status-category moves reach this with 0 damage but still apply the table effects
                // below.
                val damage = calcDamage(preferMove, aiPokemon, targetPokemon)
                
                // Impacto de Knockback no alvo
                if (isPhysicalMove) {
                    // Knockback uses the negated offsets, and only physical moves cause it.
                    targetPokemon.method_6005(0.7, -dx, -dz)
                }
                targetPokemon.method_5643(targetPokemon.method_48923().method_48831(), damage)

                // Aplica Debuffs e Status no player (se possuir efeitos na tabela)
                if (moveData != null) {
                    // Target effects from the registry table apply only on a hit.
                    if (moveData.boosts.isNotEmpty()) {
                        for ((st, lv) in moveData.boosts) {
                            RealTimeBattleManager.applyStatChange(targetPokemon.method_5628(), st, lv, null)
                        }
                    }
                    if (moveData.status != null) {
                        RealTimeBattleManager.applyStatusEffect(moveData.status, targetPokemon)
                    }
                    if (moveData.volatileStatus != null) {
                        RealTimeBattleManager.applyVolatileStatus(moveData.volatileStatus, targetPokemon)
                    }
                }
            }

            // The visual effect and the sound play on hits and misses alike; missed is passed as
            // !didHit.
            playMoveEffect(aiPokemon, targetPokemon, preferMove.template.name, !didHit)
            SoundFXHelper.playMoveSound(
                serverWorld, 
                aiPokemon.method_24515(), 
                preferMove.template.elementalType, 
                preferMove.damageCategory
            )

            // ── Envia a mensagem de log dinâmica com efetividade! ──
            val pokeName = aiPokemon.pokemon.species.name.replaceFirstChar { it.uppercase() }
            val moveName = preferMove.template.name.replaceFirstChar { it.uppercase() }
            
            // Pegamos o multiplicador de tipo real!
            val moveType = preferMove.template.elementalType
            // Recomputes effectiveness for the log alone, from the same AIUtility multipliers that
            // calcDamage uses.
            val eff1 = AIUtility.getDamageMultiplier(moveType, targetPokemon.pokemon.primaryType)
            val eff2 = targetPokemon.pokemon.secondaryType?.let { AIUtility.getDamageMultiplier(moveType, it) } ?: 1.0
            val finalEff = eff1 * eff2

            // Order matters, because an immune 0.0 must be tested before the 0.5 bound. Examples:
            // 0.25 and 0.5 get the not-very-effective tag, 1.0 gets none, 2.0 the super-effective
            // tag and 4.0 the x4 tag.
            val effTag = when {
                finalEff == 0.0 -> "§8[Imune]"
                finalEff <= 0.5 -> "§c[Pouco Efetivo]"
                finalEff >= 4.0 -> "§a[Super Efetivo x4!!]"
                finalEff >= 2.0 -> "§a[Super Efetivo!]"
                else -> ""
            }

            val baseLog = if (didHit) {
                "§fO oponente $pokeName usou §b[$moveName]§f!"
            } else {
                "§fO oponente $pokeName usou §b[$moveName]§f (errou!)"
            }
            // The shown share is calcDamage over the target's method_6063(), clamped to 0–100 and
            // truncated: 27.9 against 60 shows 46%.
            val hpPct = if (didHit) {
                (calcDamage(preferMove, aiPokemon, targetPokemon) / targetPokemon.method_6063() * 100).coerceIn(0f, 100f).toInt()
            } else {
                0
            }
            // A hit that rounds to 0% shows no figure, the same as a miss.
            val hpStr = if (didHit && hpPct > 0) " §7($hpPct% dmg)" else ""
            val logStr = baseLog + hpStr + (if (effTag.isNotEmpty()) " $effTag" else "")
            
            sendLogToNearby(aiPokemon, "§cOPONENTE:", logStr)
        }

        // Reaching this point means no defeat ended the battle; the result is true only when no
        // actor had a Pokémon entity.
        return allAiFainted
    }
}
