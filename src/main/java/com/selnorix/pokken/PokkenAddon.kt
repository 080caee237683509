/*
 * Sets up a Cobblemon add-on that replaces turn-based battles with a real-time mode, where the
 * player steers their lead Pokémon and fires moves by sending packets. At start-up it registers
 * the network payload types, the battle controllers and the client packet receivers. Each battle
 * receiver first finds the player's battle in RealTimeBattleManager.activeBattles, which gates all
 * four, then runs its game-state changes inside context.server().execute. Movement, attack and
 * status handling share RealTimeBattleManager's maps keyed by player or entity id: cooldowns,
 * multi-hit counters, stun and confusion expiry times, toxic counters and jump times. Capture and
 * battle-start events end or replace battles through the same manager.
 */
package com.selnorix.pokken

import com.bedrockk.molang.runtime.MoLangRuntime
import com.bedrockk.molang.runtime.value.DoubleValue
import com.cobblemon.mod.common.CobblemonActivities
import com.cobblemon.mod.common.CobblemonMemories
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.molang.MoLangFunctions
import com.cobblemon.mod.common.api.moves.animations.ActionEffectContext
import com.cobblemon.mod.common.api.moves.animations.ActionEffects
import com.cobblemon.mod.common.api.moves.animations.TargetsProvider
import com.cobblemon.mod.common.api.moves.animations.UsersProvider
import com.cobblemon.mod.common.api.moves.categories.DamageCategories
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.pokemon.status.Statuses
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.battles.ai.strongBattleAI.AIUtility
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.withQueryValue
import com.selnorix.pokken.battle.RealTimeAbilityHandler
import com.selnorix.pokken.battle.RealTimeBattleManager
import com.selnorix.pokken.battle.RealTimeEnemyAI
import com.selnorix.pokken.battle.moves.RealTimeMoveRegistry
import com.selnorix.pokken.battle.moves.SoundFXHelper
import com.selnorix.pokken.network.BattleEndS2CPacket
import com.selnorix.pokken.network.BattleLogS2CPacket
import com.selnorix.pokken.network.BattleStartS2CPacket
import com.selnorix.pokken.network.BattleUpdateS2CPacket
import com.selnorix.pokken.network.CaptureC2SPacket
import com.selnorix.pokken.network.PokemonAttackC2SPacket
import com.selnorix.pokken.network.PokemonMoveC2SPacket
import com.selnorix.pokken.network.StatChangeS2CPacket
import com.selnorix.pokken.network.SwapPokemonC2SPacket

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_239
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3726
import net.minecraft.class_3959
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Singleton entry point that Fabric calls through onInitialize; it also exposes the logger and the
 * running server.
 */
object PokkenAddon : ModInitializer {
    const val MOD_ID = "pokkenaddon"
    val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)
    /**
     * Stays null until SERVER_STARTED fires, so anything read before then must handle null.
     */
    var serverInstance: MinecraftServer? = null

    /**
     * Maps move power to a cooldown in milliseconds in three tiers: up to 40 (including zero or
     * negative) gives 5000, 40 to 79 gives 8000, and anything above 79 gives 15000. For example,
     * power 60 gives 8000 and power 79.5 gives 15000.
     */
    fun moveCooldownMs(power: Double): Long = when {
        power <= 0.0 -> 5000L
        power <= 40.0 -> 5000L
        power <= 79.0 -> 8000L
        else -> 15000L
    }

    /**
     * Payload types are registered before the receivers for those types, which Fabric's networking
     * API requires.
     */
    override fun onInitialize() {
        LOGGER.info("Inicializando Pokkén Addon para Cobblemon!")

        // Salvar o servidor quando iniciar
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            serverInstance = server
            // The move registry is filled on each server start rather than at mod init, so move
            // data is only there once a server is running, and it is filled again every time a
            // server starts in the same game session.
            RealTimeMoveRegistry.init()
        }

        // ----- Payload Registrations -----
        fun <T : class_8710> regS2C(type: class_8710.class_9154<T>, codec: class_9139<in class_9129, T>) =
            PayloadTypeRegistry.playS2C().register(type, codec)

        // Local generic helpers keep the payload type and its codec tied to the same T, so a
        // mismatched pair fails to compile.
        fun <T : class_8710> regC2S(type: class_8710.class_9154<T>, codec: class_9139<in class_9129, T>) =
            PayloadTypeRegistry.playC2S().register(type, codec)

        // Five server-to-client and four client-to-server payloads are registered; a payload left
        // out here cannot be sent or received.
        regS2C(BattleStartS2CPacket.TYPE, BattleStartS2CPacket.CODEC)
        regS2C(BattleEndS2CPacket.TYPE, BattleEndS2CPacket.CODEC)
        regS2C(BattleLogS2CPacket.TYPE, BattleLogS2CPacket.CODEC)
        regS2C(BattleUpdateS2CPacket.TYPE, BattleUpdateS2CPacket.CODEC)
        regS2C(StatChangeS2CPacket.TYPE, StatChangeS2CPacket.CODEC)
        regC2S(PokemonMoveC2SPacket.TYPE, PokemonMoveC2SPacket.CODEC)
        regC2S(PokemonAttackC2SPacket.TYPE, PokemonAttackC2SPacket.CODEC)
        regC2S(CaptureC2SPacket.TYPE, CaptureC2SPacket.CODEC)
        regC2S(SwapPokemonC2SPacket.TYPE, SwapPokemonC2SPacket.CODEC)

        // ----- Registrar Controladores do Jogo -----
        RealTimeEnemyAI.register()
        RealTimeBattleManager.register()

        // Handler for player control of Pokemon
        ServerPlayNetworking.registerGlobalReceiver(PokemonMoveC2SPacket.TYPE) { payload, context ->
            val player = context.player()
            // Any failed lookup drops the packet silently: no battle under the player's id, an
            // actor that is not a PlayerBattleActor, an empty party list, or a Pokémon with no
            // entity. The first entry of pokemonList is treated as the Pokémon the player
            // controls.
            val battle = RealTimeBattleManager.activeBattles[player.method_5667()] ?: return@registerGlobalReceiver
            val playerActor = battle.getActor(player) as? PlayerBattleActor ?: return@registerGlobalReceiver
            val battlePokemon = playerActor.pokemonList.firstOrNull() ?: return@registerGlobalReceiver
            val pokemonEntity = battlePokemon.effectedPokemon?.entity ?: return@registerGlobalReceiver
            // Non-finite values are rejected here because coerceIn below does not clean them: NaN
            // fails both comparisons inside coerceIn and comes back unchanged. Yaw is never
            // clamped, so this check is its only guard.
            if (!payload.yaw.isFinite() || !payload.pitch.isFinite() ||
                !payload.forward.isFinite() || !payload.strafe.isFinite()) return@registerGlobalReceiver

            // The stun check runs on the server thread, the same thread where the attack handler
            // writes stunnedEntities.
            context.server().execute {
                if (RealTimeBattleManager.isStunned(pokemonEntity.method_5667())) return@execute
                
                // Alinha instantaneamente a direção corporal para o centro da câmera
                pokemonEntity.method_36456(payload.yaw)
                // Body and head rotation are set to the same yaw as the entity, so the model faces
                // the camera direction in one step and does not turn toward it gradually.
                pokemonEntity.field_6283 = payload.yaw
                pokemonEntity.field_6241 = payload.yaw
                // Pitch is limited to straight up and straight down.
                pokemonEntity.method_36457(payload.pitch.coerceIn(-90.0f, 90.0f))

                // Velocidade de movimentação
                val speed = 0.18
                val forward = payload.forward.coerceIn(-1.0f, 1.0f)
                val strafe = payload.strafe.coerceIn(-1.0f, 1.0f)
                // Worked example: yaw 0 becomes 90 degrees, where cos is 0 and sin is 1, so
                // forward 1 gives moveX 0 and moveZ 0.18. The strafe term uses yaw minus 90
                // degrees (angle 0), so strafe 1 gives moveX 0.18 and moveZ 0.
                val yaw = Math.toRadians((payload.yaw + 90.0f).toDouble()) // Ajuste nativo de ângulos do Minecraft
                var moveX = Math.cos(yaw) * forward * speed + Math.cos(yaw - Math.PI / 2) * strafe * speed
                var moveZ = Math.sin(yaw) * forward * speed + Math.sin(yaw - Math.PI / 2) * strafe * speed

                // Controle de Voo (Flyable Aerial)
                var moveY = pokemonEntity.method_18798().field_1351
                val isFlying = pokemonEntity.pokemon.form.behaviour.moving.fly.canFly
                // The fly flag comes from the species form's movement behaviour, not from anything
                // in the packet.
                if (isFlying) {
                    pokemonEntity.method_5875(true)
                    var groundDist = 8
                    // Probes blocks 1 to 7 below the entity and stops at the first one that is not
                    // air. If all seven are air, groundDist stays 8.
                    for (i in 1..7) {
                        val blockPos = pokemonEntity.method_24515().method_10087(i)
                        if (!pokemonEntity.method_37908().method_8320(blockPos).method_26215()) {
                            groundDist = i
                            break
                        }
                    }
                    // The result is a hover about two blocks up. At distance 1 the entity rises at
                    // 0.15. At distance 2 its vertical motion is halved. At 3 to 8 it sinks at
                    // -0.3.
                    if (groundDist <= 1) moveY = 0.15 // Subida natural (hover suave)
                    else if (groundDist > 2) moveY = -0.3 // Descida gradual/natural rumo ao chão
                    else moveY *= 0.5 // Estabilidade central e amortecimento do voo aéreo

                } else {
                    pokemonEntity.method_5875(false)
                }

                // A jump replaces moveY with 0.6 even for flyers, at most once every 2000 ms per
                // entity. The missing-key default of 0 lets the first jump through.
                if (payload.jumping) {
                    val lastJump = RealTimeBattleManager.lastJumpTimes.getOrDefault(pokemonEntity.method_5667(), 0L)
                    if (System.currentTimeMillis() - lastJump >= 2000) {
                        moveY = 0.6
                        RealTimeBattleManager.lastJumpTimes[pokemonEntity.method_5667()] = System.currentTimeMillis()
                    }
                }

                // Desativa o pathfinder nativo para assumir o controle manual sem pausas
                pokemonEntity.navigation.method_6340()
                
                // 1. Controle de movimento vetorial/vanilla
                pokemonEntity.method_5938(strafe)
                // Strafe and forward inputs are mirrored into the entity's own input fields
                // alongside the explicit velocity below.
                pokemonEntity.method_5976(0.0f)
                pokemonEntity.method_5930(forward)
                pokemonEntity.method_6100(payload.jumping)
                
                // 2. Aplica a velocidade final calculada
                val finalVelocity = class_243(moveX, moveY, moveZ)
                // The velocity is rebuilt from this packet alone and replaces the previous one, so
                // movement lasts only as long as the client keeps sending packets.
                pokemonEntity.method_18799(finalVelocity)
                pokemonEntity.field_6037 = true
            }
        }

        // Validation, the PP check and the cooldown and multi-hit bookkeeping run on the
        // networking thread. Everything that touches combat runs later on the server thread.
        // Because the cooldown is charged before the stun and status checks, a press later
        // cancelled by stun, paralysis or freeze still uses up its cooldown window.
        ServerPlayNetworking.registerGlobalReceiver(PokemonAttackC2SPacket.TYPE) { payload, context ->
            val player = context.player()
            val battle = RealTimeBattleManager.activeBattles[player.method_5667()] ?: return@registerGlobalReceiver
            val playerActor = battle.getActor(player) as? PlayerBattleActor ?: return@registerGlobalReceiver
            val battlePokemon = playerActor.pokemonList.firstOrNull() ?: return@registerGlobalReceiver
            val pokemonEntity = battlePokemon.effectedPokemon?.entity ?: return@registerGlobalReceiver

            val currentTime = System.currentTimeMillis()
            // One timestamp per move slot marks when that slot's current cooldown window opened. A
            // new array starts at zero, so the first use of every slot passes the check.
            val cooldowns = RealTimeBattleManager.playerAttackCooldowns.getOrPut(player.method_5667()) { LongArray(4) }
            val moveIndex = payload.moveIndex
            // Only indices 0 to 3 are accepted, matching the four-slot arrays and moveset.
            if (moveIndex !in 0..3) return@registerGlobalReceiver
            val moveset = pokemonEntity.pokemon.moveSet
            val move = moveset[moveIndex] ?: return@registerGlobalReceiver
            // Running out of PP is reported before any cooldown bookkeeping, so an empty move does
            // not open a window.
            if (move.currentPp <= 0) {
                ServerPlayNetworking.send(player, BattleLogS2CPacket("§cSem PP para ${move.template.displayName.string}!"))
                return@registerGlobalReceiver
            }

            // Calcula o cooldown customizado do golpe baseado em seu power (ex.: power 40 = 3.2s, 80 = 6.4s, 100 = 8s)
            val movePower = move.template.power.toInt()
            // The cooldown is power (truncated to Int, floored at 10) times 80 ms, with a minimum
            // of 2500 ms. Power 0 gives 10 × 80 = 800, raised to 2500. Power 31 gives 2480, also
            // raised to 2500. Power 50 gives 4000.
            val customCooldown = (movePower.coerceAtLeast(10) * 80).toLong()
            val cooldownMs = customCooldown.coerceAtLeast(2500L)

            val moveData = RealTimeMoveRegistry.getMoveData(move.template.name)
            // A move with no registry entry counts as a single-hit move.
            val maxHits = moveData?.maxHits ?: 1
            val hitCounters = RealTimeBattleManager.playerMultiHitCounters.getOrPut(player.method_5667()) { IntArray(4) }

            // Inside a window, extra presses are allowed until the counter reaches maxHits - 1,
            // and they do not restart the window. With maxHits 3, the presses produce counter 0
            // (window opens), then 1, then 2, and the fourth press is dropped. With maxHits 1,
            // every press inside the window is dropped.
            if (currentTime - cooldowns[moveIndex] < cooldownMs) {
                if (hitCounters[moveIndex] >= maxHits - 1) return@registerGlobalReceiver
                hitCounters[moveIndex]++
            } else {
                cooldowns[moveIndex] = currentTime
                hitCounters[moveIndex] = 0
            }

            // From here on, all reads and writes of entity and battle state happen on the server
            // thread.
            context.server().execute {
                if (RealTimeBattleManager.isStunned(pokemonEntity.method_5667())) return@execute

                val pokemon = pokemonEntity.pokemon
                // rng.method_43048(100) < N is used below as an N percent roll, as the comment
                // beside each status check says.
                val rng = pokemonEntity.method_59922()

                // --- 1. STATUS CHECK (Paralyzed, Frozen, Burned, Poisoned, Toxic, Confused) ---
                val pStatus = pokemon.status?.status

                // Paralysis: 25% chance to not attack
                if (pStatus == Statuses.PARALYSIS && rng.method_43048(100) < 25) {
                    // The stun lasts 8000 ms from now. Returning here skips the PP cost and the
                    // move itself.
                    RealTimeBattleManager.stunnedEntities[pokemonEntity.method_5667()] = System.currentTimeMillis() + 8000L
                    (pokemonEntity.method_37908() as? class_3218)?.method_14199(class_2398.field_29644,
                        pokemonEntity.method_23317(), pokemonEntity.method_23318() + pokemonEntity.method_17682() / 2, pokemonEntity.method_23321(),
                        20, 0.5, 0.5, 0.5, 0.1
                    )
                    (pokemonEntity.method_37908() as? class_3218)?.method_8396(null, pokemonEntity.method_24515(),
                        class_3417.field_14865, class_3419.field_15254, 0.5f, 2.0f)
                    val sName = pokemon.species.name.replaceFirstChar { it.uppercase() }
                    ServerPlayNetworking.send(player, BattleLogS2CPacket("$sName está paralisado e não consegue se mover!"))
                    return@execute
                }

                // Freeze: 20% chance to thaw, else immobilized
                if (pStatus == Statuses.FROZEN) {
                    // A successful thaw clears the status and lets the same press continue into
                    // the attack. Staying frozen stuns the entity and aborts.
                    if (rng.method_43048(100) < 20) {
                        pokemon.status = null
                        val sName = pokemon.species.name.replaceFirstChar { it.uppercase() }
                        ServerPlayNetworking.send(player, BattleLogS2CPacket("$sName descongelou!"))
                    } else {
                        RealTimeBattleManager.stunnedEntities[pokemonEntity.method_5667()] = System.currentTimeMillis() + 8000L
                        (pokemonEntity.method_37908() as? class_3218)?.method_14199(class_2398.field_28013,
                            pokemonEntity.method_23317(), pokemonEntity.method_23318() + pokemonEntity.method_17682() / 2, pokemonEntity.method_23321(),
                            30, 0.5, 0.5, 0.5, 0.05
                        )
                        (pokemonEntity.method_37908() as? class_3218)?.method_8396(null, pokemonEntity.method_24515(),
                            class_3417.field_15081, class_3419.field_15254, 1.0f, 1.0f)
                        val sName = pokemon.species.name.replaceFirstChar { it.uppercase() }
                        ServerPlayNetworking.send(player, BattleLogS2CPacket("$sName está congelado sólido!"))
                        return@execute
                    }
                }

                // Burn: 33% chance to take burn damage
                if (pStatus == Statuses.BURN && rng.method_43048(100) < 33) {
                    (pokemonEntity.method_37908() as? class_3218)?.method_14199(class_2398.field_11240,
                        pokemonEntity.method_23317(), pokemonEntity.method_23318() + pokemonEntity.method_17682() / 2, pokemonEntity.method_23321(),
                        15, 0.4, 0.4, 0.4, 0.05
                    )
                    (pokemonEntity.method_37908() as? class_3218)?.method_14199(class_2398.field_11251,
                        pokemonEntity.method_23317(), pokemonEntity.method_23318() + pokemonEntity.method_17682(), pokemonEntity.method_23321(),
                        10, 0.3, 0.3, 0.3, 0.01
                    )
                    (pokemonEntity.method_37908() as? class_3218)?.method_8396(null, pokemonEntity.method_24515(),
                        class_3417.field_15102, class_3419.field_15254, 1.0f, 1.0f)
                    // Burn does not stop the attack. It deals one sixteenth of max health with a
                    // minimum of 1, for example 6.25 on a 100 HP Pokémon.
                    val damage = (pokemon.maxHealth / 16f).coerceAtLeast(1f)
                    pokemonEntity.method_5643(pokemonEntity.method_48923().method_48813(), damage)
                    val sName = pokemon.species.name.replaceFirstChar { it.uppercase() }
                    ServerPlayNetworking.send(player, BattleLogS2CPacket("$sName sofreu com a queimadura!"))
                }

                // Poison: 33% chance to hurt (non-blocking toxic/poison)
                if ((pStatus == Statuses.POISON || pStatus == Statuses.POISON_BADLY) && rng.method_43048(100) < 33) {
                    // Both regular and bad poison use an escalating counter that starts at 1 and
                    // goes up by one each time the damage triggers. On an 80 HP Pokémon the damage
                    // runs 5, 10, 15, and so on.
                    val counter = RealTimeBattleManager.toxicCounters.getOrDefault(pokemonEntity.method_5667(), 1)
                    (pokemonEntity.method_37908() as? class_3218)?.method_14199(class_2398.field_11216,
                        pokemonEntity.method_23317(), pokemonEntity.method_23318() + pokemonEntity.method_17682() / 2, pokemonEntity.method_23321(),
                        20, 0.4, 0.4, 0.4, 1.0
                    )
                    (pokemonEntity.method_37908() as? class_3218)?.method_8396(null, pokemonEntity.method_24515(),
                        class_3417.field_14978, class_3419.field_15254, 1.0f, 1.0f)
                    val base = (pokemon.maxHealth / 16f)
                    val damage = (base * counter).coerceAtLeast(1f)
                    pokemonEntity.method_5643(pokemonEntity.method_48923().method_48831(), damage)
                    val sName = pokemon.species.name.replaceFirstChar { it.uppercase() }
                    ServerPlayNetworking.send(player, BattleLogS2CPacket("$sName sofreu dano do veneno!"))
                    RealTimeBattleManager.toxicCounters[pokemonEntity.method_5667()] = counter + 1
                }

                // Confusion: 33% chance of hitting itself
                val expiry = RealTimeBattleManager.confusedEntities[pokemonEntity.method_5667()]
                // The value is an expiry timestamp. Once it has passed, the entry is removed and
                // the attack goes ahead in the same press. Before that, a 33 percent roll makes
                // the Pokémon hit itself.
                if (expiry != null) {
                    if (System.currentTimeMillis() > expiry) {
                        RealTimeBattleManager.confusedEntities.remove(pokemonEntity.method_5667())
                        val sName = pokemon.species.name.replaceFirstChar { it.uppercase() }
                        ServerPlayNetworking.send(player, BattleLogS2CPacket("$sName saiu da confusão!"))
                    } else if (rng.method_43048(100) < 33) {
                        RealTimeBattleManager.stunnedEntities[pokemonEntity.method_5667()] = System.currentTimeMillis() + 8000L
                        (pokemonEntity.method_37908() as? class_3218)?.method_14199(class_2398.field_11215,
                            pokemonEntity.method_23317(), pokemonEntity.method_23318() + pokemonEntity.method_17682(), pokemonEntity.method_23321(),
                            15, 0.3, 0.3, 0.3, 1.0
                        )
                        (pokemonEntity.method_37908() as? class_3218)?.method_8396(null, pokemonEntity.method_24515(),
                            class_3417.field_15115, class_3419.field_15254, 1.0f, 0.5f)
                        // recalculate recoil attack stat (physical attack vs defense)
                        val attStat = if (pStatus == Statuses.BURN) pokemon.getStat(Stats.ATTACK).toFloat() * 0.5f else pokemon.getStat(Stats.ATTACK).toFloat()
                        // The self-hit uses the attacker's own Attack against its own Defence,
                        // with Attack halved under burn.
                        val defStat = pokemon.getStat(Stats.DEFENCE).toFloat()
                        val lvl = pokemon.level.toFloat()
                        // This is a power-40 hit scaled down by 20. At level 50 with Attack 100
                        // and Defence 100: 22 × 40 × 1 / 50 = 17.6, plus 2 gives 19.6, divided by
                        // 20 gives 0.98, which the next line raises to 1.
                        val dmg = (((2f * lvl / 5f + 2f) * 40f * (attStat / defStat.coerceAtLeast(1f)) / 50f) + 2f) / 20f
                        pokemonEntity.method_5643(pokemonEntity.method_48923().method_48831(), dmg.coerceAtLeast(1f))
                        val sName = pokemon.species.name.replaceFirstChar { it.uppercase() }
                        ServerPlayNetworking.send(player, BattleLogS2CPacket("$sName está confuso e machucou a si mesmo!"))
                        return@execute
                    }
                }

                // Logged only after all status checks let the move through.
                LOGGER.info("${player.method_5477().string} usou ${move.template.name} (${move.damageCategory.name})!")

                // Gasta 1 PP
                move.currentPp -= 1

                // Physical versus non-physical decides the search range, knockback and whether a
                // projectile particle path is drawn. Status moves count as non-physical.
                val isPhysical = move.damageCategory == DamageCategories.PHYSICAL

                // Detecta o alvo (busca em área à frente do Pokémon)
                val pos = pokemonEntity.method_19538()
                // The search box spans from the attacker's position to a point rayDistance ahead
                // along its look vector, then grows by 1.5 (physical) or 3.0 (otherwise) on every
                // side.
                val look = pokemonEntity.method_5720()
                val rayDistance = if (isPhysical) 3.5 else 8.0
                val rayEnd = pos.method_1019(look.method_1021(rayDistance))
                val searchBox = class_238(pos, rayEnd).method_1014(if (isPhysical) 1.5 else 3.0)
                val entitiesInRange = pokemonEntity.method_37908().method_8335(pokemonEntity, searchBox)

                // Filtra apenas entidades Pokémon alvos
                val opponentActor = battle.actors.find { it != playerActor }
                // Only the opponent actor's first Pokémon entity can pass the filter below, so
                // other entities in the box are never hit.
                val activeEnemy = opponentActor?.pokemonList?.firstOrNull()?.effectedPokemon?.entity

                val targetEntities = entitiesInRange
                    .filterIsInstance<PokemonEntity>()
                    .filter { it == activeEnemy }

                // These values carry across the loop and feed the log and effects afterward.
                // finalEffectiveness starts at 1.0, so moves that never reach the type calculation
                // get no effectiveness tag, and finalDamagePercent keeps only the last target's
                // value.
                var hitSomething = false
                var primaryHitTarget: PokemonEntity? = null
                var finalEffectiveness = 1.0
                var finalDamagePercent = 0f

                // --- 1. APPLY SELF BOOSTS ---
                if (moveData != null && moveData.selfBoosts.isNotEmpty()) {
                    for ((stat, amount) in moveData.selfBoosts) {
                        RealTimeBattleManager.applyStatChange(pokemonEntity.method_5628(), stat, amount, player)
                    }
                    // Setting this here means a pure self-boost move is logged as used, not
                    // missed, even with no target in range.
                    hitSomething = true // Played stat-boosting action
                }

                // --- 2. APPLY HEAL ---
                if (moveData != null && moveData.healPct > 0f) {
                    // For example, healPct 0.5 on a 120 HP Pokémon heals 60, with a minimum of 1.
                    val healAmount = (pokemon.maxHealth * moveData.healPct).coerceAtLeast(1f)
                    pokemonEntity.method_6025(healAmount)
                    val sName = pokemon.species.name.replaceFirstChar { it.uppercase() }
                    ServerPlayNetworking.send(player, BattleLogS2CPacket("$sName recuperou HP!"))
                    hitSomething = true
                }

                for (target in targetEntities) {
                    // --- 3. ACCURACY ---
                    val moveAccuracy = move.template.accuracy.toInt()
                    // Only accuracy values from 1 to 99 are rolled. For accuracy 85, rolls of 86
                    // to 100 miss, a 15 percent chance. This roll uses Kotlin's default random,
                    // not the entity's rng.
                    if (moveAccuracy in 1 until 100) { // if accuracy is 100 it never misses. If it's -1, it's guaranteed hit
                        val hitChance = (1..100).random()
                        if (hitChance > moveAccuracy) {
                            continue // Missed due to accuracy!
                        }
                    }

                    // Verifica linha de visão entre os olhos do atacante e do alvo
                    val los = pokemonEntity.method_37908().method_17742(class_3959(
                        pokemonEntity.method_33571(),
                        target.method_33571(),
                        class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348,
                        class_3726.method_16195(pokemonEntity)
                    ))
                    // A blocked line of sight skips the target without setting hitSomething. If
                    // this was the only target, the press is logged as a miss, but the PP has
                    // already been spent.
                    if (los.method_17783() == class_239.class_240.field_1332) {
                        continue // Bloqueado por um bloco ou paredão!
                    }

                    // The first target that passes accuracy and line of sight becomes the anchor
                    // for the action effect, particles and sound.
                    if (primaryHitTarget == null) primaryHitTarget = target

                    // --- 4. STATUS POWER MODIFIERS ---
                    val baseAttack: Float = when (move.damageCategory) {
                        // Burn halves physical Attack. Special moves and any other category read
                        // Special Attack.
                        DamageCategories.PHYSICAL -> {
                            var a = pokemon.getStat(Stats.ATTACK).toFloat()
                            if (pStatus == Statuses.BURN) a *= 0.5f // Burn reduces physical attack
                            a
                        }
                        DamageCategories.SPECIAL -> pokemon.getStat(Stats.SPECIAL_ATTACK).toFloat()
                        else -> pokemon.getStat(Stats.SPECIAL_ATTACK).toFloat()
                    }
                    // Physical moves read the target's Defence; every other category reads Special
                    // Defence.
                    val baseDefense: Float = when (move.damageCategory) {
                        DamageCategories.PHYSICAL -> target.pokemon.getStat(Stats.DEFENCE).toFloat()
                        else -> target.pokemon.getStat(Stats.SPECIAL_DEFENCE).toFloat()
                    }
                    val basePower = move.template.power.toFloat()

                    val level = pokemon.level.toFloat()
                    var finalDamage = 0f

                    // Status moves skip the whole damage block. finalDamage stays 0, but they
                    // still count as a hit and can apply boosts and status.
                    if (move.damageCategory != DamageCategories.STATUS) {
                        // The attacker's ability hook is called only for damaging moves, once per
                        // target that gets through.
                        val abilityMultiplier = RealTimeAbilityHandler.onAttackExecuted(pokemonEntity, target, move)

                        // Fórmula de Dano Principal
                        val baseDamage = (((2f * level / 5f + 2f) * basePower.coerceAtLeast(10f) * (baseAttack / baseDefense.coerceAtLeast(1f))) / 50f) + 2f

                        // Multiplicadores: STAB (Same Type Attack Bonus)
                        var stab = 1.0f
                        val mType = move.template.elementalType
                        // STAB applies when the move type matches either of the attacker's types.
                        if (mType == pokemon.primaryType || mType == pokemon.secondaryType) {
                            stab = 1.5f
                        }

                        // Eficácia de tipos
                        val primT = target.pokemon.primaryType
                        val secT = target.pokemon.secondaryType
                        // The type multiplier against the primary type is multiplied by the one
                        // against the secondary type when there is one. For example, 2 × 2 gives
                        // 4, and 2 × 0.5 gives 1.
                        var typeEffect = AIUtility.getDamageMultiplier(mType, primT)
                        if (secT != null) typeEffect *= AIUtility.getDamageMultiplier(mType, secT)
                        finalEffectiveness = typeEffect.toDouble()

                        // Passivas de Habilidade do Alvo
                        val targetMultiplier = RealTimeAbilityHandler.onAttackReceived(pokemonEntity, target, move, isPhysical)

                        // --- CONSCIÊNCIA DE NÍVEL (Level Suppression / Overpower) ---
                        val levelDiff = level - target.pokemon.level.toFloat()
                        // Ten levels below the target gives 1 / (1 + 1.0) = 0.5. Ten levels above
                        // gives 1 + 0.2 = 1.2. Equal levels give 1.
                        val levelFactor = if (levelDiff < 0) {
                            // Fraco para Forte: o dano cai conforme a diferença de nível aumenta.
                            1.0f / (1.0f - levelDiff * 0.10f)
                        } else {
                            // Forte para Fraco: O dano sobe gradualmente (cada nível maior dá 2% de bônus de força).
                            1.0f + (levelDiff * 0.02f)
                        }

                        // Continuing the example with STAB 1.5, type 2, ability and level factors
                        // 1: 44.24 × 1.5 × 2 × 0.25 = 33.18.
                        finalDamage = (baseDamage * stab * finalEffectiveness.toFloat() * abilityMultiplier * targetMultiplier * levelFactor * 0.25f).coerceAtLeast(0f)

                        // A target ability multiplier of exactly zero counts as immunity, so the
                        // log says the move had no effect and the status section below is skipped
                        // for this target.
                        if (targetMultiplier == 0.0f) {
                            finalEffectiveness = 0.0
                        }
                    }

                    // --- 5. APPLY TARGET BOOSTS ---
                    if (moveData != null && moveData.boosts.isNotEmpty()) {
                        // Target stat changes apply to every target that got through accuracy and
                        // line of sight, including for status moves that deal no damage.
                        for ((stat, amount) in moveData.boosts) {
                            RealTimeBattleManager.applyStatChange(target.method_5628(), stat, amount, player)
                        }
                    }

                    // --- 6. KNOCKBACK (Empurrão de Combos) ---
                    if (isPhysical && move.damageCategory != DamageCategories.STATUS) {
                        // Knockback applies only to physical damaging moves and is driven by the
                        // horizontal offset between the two entities.
                        val dx = target.method_23317() - pokemonEntity.method_23317()
                        val dz = target.method_23321() - pokemonEntity.method_23321()
                        target.method_6005(0.8, -dx, -dz)
                    }

                    if (finalDamage > 0f) {
                        target.method_5643(target.method_48923().method_48831(), finalDamage)
                    }

                    hitSomething = true
                    // Damage is expressed as a percentage of target.method_6063(), which the log
                    // reports as HP taken. For example, 33.18 against 100 gives 33.2%.
                    finalDamagePercent = (finalDamage / target.method_6063()) * 100f

                    // --- 7. APPLY TARGET STATUS AND VOLATILE ---
                    if (finalEffectiveness > 0.0 && moveData != null) {
                        // Status Effect
                        if (moveData.status != null) {
                            // For status moves the type chart is never consulted, so
                            // finalEffectiveness is still 1.0 and these effects apply whatever the
                            // target's types.
                            RealTimeBattleManager.applyStatusEffect(moveData.status, target)
                        }
                        // Volatile Effect (Confusion, etc.)
                        if (moveData.volatileStatus != null) {
                            RealTimeBattleManager.applyVolatileStatus(moveData.volatileStatus, target)
                        }
                    }
                }

                // Atualiza o HUD do jogador logando os resultados da ação
                val moveName = move.template.displayName.string
                // Thresholds: 2.0 or 4.0 gives "Super Efetivo", 0.5 or 0.25 gives "Não muito
                // efetivo", exactly 0 gives "Não teve efeito". Exactly 1.5, or 0.0625, falls
                // through to no tag.
                val effStr = when {
                    finalEffectiveness > 1.5 -> " (Super Efetivo!)"
                    finalEffectiveness in 0.1..0.8 -> " (Não muito efetivo...)"
                    finalEffectiveness == 0.0 -> " (Não teve efeito.)"
                    else -> ""
                }
                // String.format uses the default locale, so the decimal separator follows the
                // server's locale.
                val dmgStr = if (hitSomething) " Tirou ${String.format("%.1f", finalDamagePercent)}% do HP." else ""
                val sName = pokemon.species.name.replaceFirstChar { it.uppercase() }
                
                val logMsg = if (hitSomething) {
                    "$sName usou $moveName!$effStr$dmgStr"
                } else {
                    "$sName errou o $moveName!"
                }
                
                // The message says the move was used only when hitSomething is set; otherwise it
                // says the move missed.
                ServerPlayNetworking.send(player, BattleLogS2CPacket(logMsg))

                // --- 8. INTEGRAÇÃO COM OS ACTION EFFECTS ---
                val effectId = class_2960.method_60655("cobblemon", "moves/${move.template.name}")
                // The animation is looked up under the cobblemon namespace as "moves/<move name>"
                // and falls back to tackle. If neither exists, no action effect runs.
                val effect = ActionEffects.actionEffects[effectId]
                    ?: ActionEffects.actionEffects[class_2960.method_60655("cobblemon", "moves/tackle")]

                if (effect != null) {
                    // The MoLang runtime gets the attacker as the entity query plus a "missed"
                    // query that returns 1.0 when nothing was hit, so the effect's scripts can
                    // branch on a miss.
                    val molang = with(MoLangFunctions) { MoLangRuntime().setup() }.let {
                        it.withQueryValue("entity", pokemonEntity.struct)

                        // Injeta o status de erro (missed)
                        it.environment.query.addFunction("missed") { _ ->
                            DoubleValue(if (hitSomething) 0.0 else 1.0)
                        }
                        it
                    }

                    val providers = mutableListOf<Any>(
                        UsersProvider(pokemonEntity)
                    )

                    val hitTargets = mutableListOf<PokemonEntity>()
                    val missedTargets = mutableListOf<PokemonEntity>()

                    // A target provider is added only on a hit; after a miss the effect runs with
                    // the user provider alone.
                    if (hitSomething && primaryHitTarget != null) {
                        providers.add(TargetsProvider(primaryHitTarget))
                        hitTargets.add(primaryHitTarget)
                    } else if (primaryHitTarget != null) {
                        missedTargets.add(primaryHitTarget)
                    }

                    val context = ActionEffectContext(
                        actionEffect = effect,
                        providers = providers,
                        runtime = molang,
                        level = pokemonEntity.method_37908()
                    )

                    // Salva no Brain o efeito de ação ativo
                    pokemonEntity.method_18868().method_18878(CobblemonMemories.ACTIVE_ACTION_EFFECT, context)
                    // Storing the context in the brain memory and switching to the action-effect
                    // activity happen before run starts, so the entity is already in that state
                    // while the effect plays.
                    pokemonEntity.method_18868().method_24526(CobblemonActivities.ACTION_EFFECT)

                    effect.run(context).thenRun {
                        val activeContext = pokemonEntity.method_18868().method_18904<ActionEffectContext>(
                            CobblemonMemories.ACTIVE_ACTION_EFFECT
                        ).orElse(null)
                        // The memory is cleared only if it still holds this context, so a newer
                        // effect started before this one finished is not wiped.
                        if (activeContext == context) {
                            pokemonEntity.method_18868().method_18875(CobblemonMemories.ACTIVE_ACTION_EFFECT)
                        }
                    }
                }

                // --- 9. EFEITOS VISUAIS E SONOROS 100% CUSTOMIZADOS (Particle Paths) ---
                val world = pokemonEntity.method_37908() as? class_3218
                // The particle path and the move sound both use targetEntityPos. On a miss with no
                // primary target, that is a point two units ahead of the attacker at its
                // mid-height.
                if (world != null) {
                    val startPos = pokemonEntity.method_19538().method_1031(0.0, pokemonEntity.method_17682() / 2.0, 0.0)
                    val targetEntityPos = primaryHitTarget?.let { it.method_19538().method_1031(0.0, it.method_17682() / 2.0, 0.0) } ?: pokemonEntity.method_19538().method_1019(pokemonEntity.method_5720().method_1021(2.0)).method_1031(0.0, pokemonEntity.method_17682() / 2.0, 0.0)

                    // Only non-physical moves, status moves included, draw a projectile path.
                    if (!isPhysical) {
                        // Determina a partícula elemental baseada no tipo do movimento!
                        val elem = move.template.elementalType.name.lowercase()
                        val projectileParticle = when (elem) {
                            "dragon" -> class_2398.field_11216
                            "poison" -> class_2398.field_11245
                            "psychic" -> class_2398.field_11249
                            "electric" -> class_2398.field_11208
                            "ice" -> class_2398.field_28013
                            "dark" -> class_2398.field_11233
                            "fire" -> class_2398.field_11240
                            "fairy" -> class_2398.field_11207
                            "ghost" -> class_2398.field_22246
                            "grass" -> class_2398.field_11211
                            "water" -> class_2398.field_11202
                            else -> class_2398.field_11205
                        }

                        val dx = targetEntityPos.field_1352 - startPos.field_1352
                        val dy = targetEntityPos.field_1351 - startPos.field_1351
                        val dz = targetEntityPos.field_1350 - startPos.field_1350
                        val travelDistance = startPos.method_1022(targetEntityPos)
                        // Steps are distance × 5, with a minimum of 10, and the loop runs from 0
                        // to steps inclusive. A 6-unit path gives 30 steps, 31 points about 0.2
                        // apart, each spawning 8 + 3 particles, for 341 in total.
                        val steps = (travelDistance * 5).toInt().coerceAtLeast(10)
                        
                        // Partículas secundárias do trajeto do golpe
                        val impactParticle = when (elem) {
                            "dragon" -> class_2398.field_11239
                            "poison" -> class_2398.field_11249
                            "psychic" -> class_2398.field_11249
                            "electric" -> class_2398.field_11248
                            "bug" -> class_2398.field_11220
                            "ice" -> class_2398.field_11204
                            "dark" -> class_2398.field_11249
                            "fire" -> class_2398.field_11239
                            "ghost" -> class_2398.field_11249
                            "grass" -> class_2398.field_11220
                            "water" -> class_2398.field_11204
                            else -> class_2398.field_11205
                        }
                        
                        for (i in 0..steps) {
                            val fraction = i.toDouble() / steps
                            val curX = startPos.field_1352 + dx * fraction
                            val curY = startPos.field_1351 + dy * fraction
                            val curZ = startPos.field_1350 + dz * fraction

                            // Partícula Principal (Corpo da Bola de Energia / Feixe)
                            world.method_14199(projectileParticle, curX, curY, curZ, 8, 0.2, 0.2, 0.2, 0.05)
                            // Partículas Secundárias Customizadas de Prestígio do Tipo
                            world.method_14199(impactParticle, curX, curY, curZ, 3, 0.3, 0.3, 0.3, 0.1)
                        }

                        // Explosão visual no ponto de impacto se acertou
                        if (hitSomething) {
                            // The impact burst is drawn only when the move hit something.
                            world.method_14199(class_2398.field_11221, targetEntityPos.field_1352, targetEntityPos.field_1351, targetEntityPos.field_1350, 2, 0.5, 0.5, 0.5, 0.0)
                            world.method_14199(class_2398.field_17430, targetEntityPos.field_1352, targetEntityPos.field_1351, targetEntityPos.field_1350, 20, 0.5, 0.5, 0.5, 0.1)
                        }
                    }

                    // Play Move Specific Sound Effects!
                    SoundFXHelper.playMoveSound(
                        world,
                        class_2338.method_49638(targetEntityPos),
                        move.template.elementalType,
                        move.damageCategory
                    )
                }

                // Logged once per move press that got past the status checks.
                LOGGER.info(if (hitSomething) "Acertou!" else "Errou!")
            }
        }

        // ----- Handler de captura do Pokémon selvagem da batalha ativa -----
        ServerPlayNetworking.registerGlobalReceiver(CaptureC2SPacket.TYPE) { payload, context ->
            val player = context.player()
            // Only players with an active battle can throw. payload.slot is passed straight to
            // throwPokeballAtEnemy on the server thread.
            if (RealTimeBattleManager.activeBattles.containsKey(player.method_5667())) {
                context.server().execute {
                    RealTimeBattleManager.throwPokeballAtEnemy(player, payload.slot)
                }
            }
        }

        // ----- Handler de Troca Rápida de Pokémon -----
        ServerPlayNetworking.registerGlobalReceiver(SwapPokemonC2SPacket.TYPE) { packet, context ->
            val player = context.player()
            // Swapping is gated on an active battle like the other handlers, and the choice of the
            // next Pokémon is left to swapToNextPokemon.
            if (RealTimeBattleManager.activeBattles.containsKey(player.method_5667())) {
                context.server().execute {
                    RealTimeBattleManager.swapToNextPokemon(player)
                }
            }
        }

        // ----- Listener de Evento: Pokémon Capturado em Batalha -----
        CobblemonEvents.POKEMON_CAPTURED.subscribe { event ->
            val player = event.player
            // The event is acted on only for a server player who is in an active real-time battle;
            // any other capture passes through untouched.
            if (player is class_3222 &&
                RealTimeBattleManager.activeBattles.containsKey(player.method_5667())) {
                player.field_13995.execute {
                    // The battle is ended before the confirmation message is sent, so the client
                    // receives the log line after the battle has ended on the server.
                    RealTimeBattleManager.endBattle(player)
                    ServerPlayNetworking.send(player, BattleLogS2CPacket("§aCaptura concluída! Batalha encerrada."))
                }
            }
        }

        // ----- Listener de Intercepção de Batalhas (Sobrescrevendo HUD Vanilla) -----
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe { event ->
            LOGGER.info("Interceptando BATTLE_STARTED_PRE. Iniciando modo Pokken!")
            
            // Define um motivo vazio para o cancelamento
            event.reason = class_2561.method_43473()
            
            // Cancela a batalha padrão do Cobblemon
            event.cancel()
            
            // No filter is applied: every battle that reaches BATTLE_STARTED_PRE is cancelled with
            // an empty reason and handed to startRealTimeBattle, so the real-time mode replaces
            // all Cobblemon battles.
            RealTimeBattleManager.startRealTimeBattle(event.battle)
        }
    }
}
