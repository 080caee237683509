package com.selnorix.pokken.battle

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.CobblemonMemories
import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.pokemon.status.Statuses
import com.cobblemon.mod.common.api.tags.CobblemonItemTags
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.item.PokeBallItem
import com.selnorix.pokken.PokkenAddon
import com.selnorix.pokken.network.BattleEndS2CPacket
import com.selnorix.pokken.network.BattleLogS2CPacket
import com.selnorix.pokken.network.BattleStartS2CPacket
import com.selnorix.pokken.network.BattleUpdateS2CPacket
import com.selnorix.pokken.network.StatChangeS2CPacket
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1293
import net.minecraft.class_1294
import net.minecraft.class_3218
import net.minecraft.class_3222

object RealTimeBattleManager {
    // Mapeia o UUID do Player para a batalha ativa
    val activeBattles = mutableMapOf<UUID, PokemonBattle>()

    // Jogadores cuja batalha aguarda o Pokémon spawnar
    val pendingPossessions = mutableMapOf<UUID, PokemonBattle>()

    // Sistema de Stat Stages (Lógica Pokken: Multiplicadores vão de -6 a +6)
    // Mapeia: ID da Entidade -> (Nome do Status -> Nível)
    val statStages = mutableMapOf<Int, MutableMap<String, Int>>()

    // Mapeia os cooldowns por slot de moveset (0 a 3)
    val playerAttackCooldowns = mutableMapOf<UUID, LongArray>()

    // Contadores de Multi-Hit por jogador
    val playerMultiHitCounters = mutableMapOf<UUID, IntArray>()

    // Sistema de Status Volátil / Lock de Ação
    val stunnedEntities = ConcurrentHashMap<UUID, Long>()
    val confusedEntities = ConcurrentHashMap<UUID, Long>()
    val toxicCounters = ConcurrentHashMap<UUID, Int>()
    val lastJumpTimes = ConcurrentHashMap<UUID, Long>()

    fun isStunned(entityId: UUID): Boolean {
        val expireTime = stunnedEntities[entityId] ?: return false
        // Expiry is checked lazily: the entry is removed only when it is read after its time. At
        // exactly expireTime the entity still counts as stunned.
        if (System.currentTimeMillis() > expireTime) {
            stunnedEntities.remove(entityId)
            return false
        }
        return true
    }

    fun register() {
        ServerTickEvents.END_SERVER_TICK.register { server ->
            // 1. Verifica possessões pendentes
            val iterator = pendingPossessions.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val playerUuid = entry.key
                val battle = entry.value

                val serverPlayer = server.method_3760().method_14602(playerUuid) ?: continue
                val actor = battle.getActor(serverPlayer) as? PlayerBattleActor ?: continue
                val pokemonEntity = actor.pokemonList.firstOrNull()?.effectedPokemon?.entity

                if (pokemonEntity != null) {
                    val entityId = pokemonEntity.method_5628()
                    val packet = BattleStartS2CPacket(entityId)
                    ServerPlayNetworking.send(serverPlayer, packet)
                    PokkenAddon.LOGGER.info("Pokémon spawnado! Enviado BattleStartS2CPacket com entidade ID $entityId para ${serverPlayer.method_5477().string}")
                    val enemyActor = battle.actors.firstOrNull { it !is PlayerBattleActor }
                    val enemyEntity = enemyActor?.pokemonList?.firstOrNull()?.effectedPokemon?.entity

                    // --- Aplica efeito permanente no inimigo ao entrar na Arena ---
                    if (enemyEntity != null) {
                        // Duration -1 with no particles or icon; it stays until endBattle removes
                        // it.
                        enemyEntity.method_6092(class_1293(class_1294.field_5912, -1, 0, false, false))
                        val updatePkt = BattleUpdateS2CPacket(entityId, enemyEntity.method_5628(), moveCooldownsMs(pokemonEntity))
                        ServerPlayNetworking.send(serverPlayer, updatePkt)
                    }

                    // Limpa a memória de batalha da Cobblemon
                    battle.actors.forEach { bActor ->
                        bActor.pokemonList.forEach { bPokemon ->
                            val pEntity = bPokemon.effectedPokemon.entity
                            pEntity?.method_18868()?.method_18875(CobblemonMemories.POKEMON_BATTLE)
                            pEntity?.battleId = null

                            // Libera as travas de IA
                            pEntity?.busyLocks?.clear()
                            pEntity?.method_5875(false)
                        }
                    }

                    // A batalha não é fechada via Cobblemon Registry.
                    // Move o jogador de "pendingPossession" para "activeBattles" agora que o Pokémon dele nasceu
                    activeBattles[playerUuid] = battle

                    // --- Resetar status no início da Batalha ---
                    // Resetar Player
                    val playerPokemonEntity = actor.pokemonList.firstOrNull()?.effectedPokemon?.entity
                    if (playerPokemonEntity != null) {
                        // Both Pokémon start with no stages, stun, confusion, toxic count or jump
                        // time, even if they were used in an earlier battle.
                        statStages.remove(playerPokemonEntity.method_5628())
                        stunnedEntities.remove(playerPokemonEntity.method_5667())
                        confusedEntities.remove(playerPokemonEntity.method_5667())
                        toxicCounters.remove(playerPokemonEntity.method_5667())
                        lastJumpTimes.remove(playerPokemonEntity.method_5667())
                    }
                    // Resetar Inimigo
                    battle.actors.forEach { bActor ->
                        if (bActor !is PlayerBattleActor) {
                            val enemyEntity = bActor.pokemonList.firstOrNull()?.effectedPokemon?.entity
                            if (enemyEntity != null) {
                                statStages.remove(enemyEntity.method_5628())
                                stunnedEntities.remove(enemyEntity.method_5667())
                                confusedEntities.remove(enemyEntity.method_5667())
                                toxicCounters.remove(enemyEntity.method_5667())
                                lastJumpTimes.remove(enemyEntity.method_5667())
                            }
                        }
                    }
                    // -------------------------------------------------

                    // --- Trigger de Habilidades ao Início da Batalha ---
                    // Um inimigo dormindo não ativa a própria habilidade
                    if (pokemonEntity != null && enemyEntity != null) {
                        RealTimeAbilityHandler.onBattleStart(pokemonEntity, enemyEntity)
                        // The player's ability always fires first. The enemy's ability fires only
                        // if the enemy is not asleep.
                        if (enemyEntity.pokemon.status?.status != Statuses.SLEEP) {
                            RealTimeAbilityHandler.onBattleStart(enemyEntity, pokemonEntity)
                        }
                    }
                    // ---------------------------------------------

                    // Entidades com o mesmo nome do jogador na área (dummies)
                    val world = serverPlayer.method_37908()
                    val searchBox = serverPlayer.method_5829().method_1014(128.0)
                    // Matching is by display name string, so every entity in the box whose name
                    // equals the player's is affected.
                    val dummies = world.method_8333(serverPlayer, searchBox) {
                        it.method_5477().string == serverPlayer.method_5477().string
                    }
                    dummies.forEach { it.method_5684(true) }

                    // The entry is removed only once the Pokémon has spawned; an offline player or
                    // a missing entity leaves it pending, and it is checked again on the next
                    // tick.
                    iterator.remove()

                    // Inicia a IA do inimigo somente após o Pokémon spawnar na arena
                    val aiActors = battle.actors.filter { it.type == ActorType.WILD || it.type == ActorType.NPC }
                    // The contains check keeps a battle from being added twice if both start paths
                    // reach it.
                    if (aiActors.isNotEmpty() && !RealTimeEnemyAI.aiBattles.contains(battle)) {
                        RealTimeEnemyAI.aiBattles.add(battle)
                        PokkenAddon.LOGGER.info("Batalha iniciada na IA de inimigo.")
                    }
                }
            }

            // 2. Verifica batalhas ativas para fim
            val toEnd = mutableListOf<class_3222>()
            val offline = mutableListOf<UUID>()
            for (entry in activeBattles) {
                val playerUuid = entry.key
                val battle = entry.value

                // Tenta achar o player online
                val serverPlayer = server.method_3760().method_14602(playerUuid)
                // A batalha termina se o Pokémon do jogador sumiu, foi removido ou morreu
                val pokemonEntity = (serverPlayer?.let { battle.getActor(it) as? PlayerBattleActor })?.pokemonList?.firstOrNull()?.effectedPokemon?.entity

                // A battle ends when the player is offline, the player's actor has no entity, or
                // the entity fails the method_31481 or method_5805 checks.
                if (serverPlayer == null || pokemonEntity == null || pokemonEntity.method_31481() || !pokemonEntity.method_5805()) {
                    PokkenAddon.LOGGER.info("Batalha finalizada (Tick) para ${serverPlayer?.method_5477()?.string ?: playerUuid}")
                    // An offline player gets no packet: endBattle(playerUuid) drops the battle
                    // and its shared data.
                    if (serverPlayer != null) {
                        toEnd.add(serverPlayer)
                    } else {
                        offline.add(playerUuid)
                    }
                }
            }
            // Players are only collected inside the loop and ended afterwards, because endBattle
            // removes entries from activeBattles and changing that map while iterating it would
            // throw ConcurrentModificationException.
            toEnd.forEach { endBattle(it) }
            offline.forEach { endBattle(it) }
        }
    }

    // Cooldowns de cada move calculados pelo poder (mínimo 2500 ms)
    private fun moveCooldownsMs(pokemonEntity: PokemonEntity) = LongArray(4) { i ->
        val move = pokemonEntity.pokemon.moveSet.get(i)
        val movePower = move?.template?.power?.toInt() ?: 0
        (movePower * 80L).coerceAtLeast(2500L)
    }

    fun startRealTimeBattle(battle: PokemonBattle) {
        PokkenAddon.LOGGER.info("Iniciando batalha em tempo real!")

        val players = battle.actors.filter { it.type == ActorType.PLAYER }
        players.forEach { actor ->
            val serverPlayer = (actor as? PlayerBattleActor)?.entity as? class_3222 ?: return@forEach
            PokkenAddon.LOGGER.info("Jogador ${serverPlayer.method_5477().string} entrou em batalha em tempo real.")

            val pokemonEntity = actor.pokemonList.firstOrNull()?.effectedPokemon?.entity
            if (pokemonEntity != null) {
                val entityId = pokemonEntity.method_5628()
                activeBattles[serverPlayer.method_5667()] = battle
                ServerPlayNetworking.send(serverPlayer, BattleStartS2CPacket(entityId))
                PokkenAddon.LOGGER.info("Enviado BattleStartS2CPacket com entidade ID $entityId para ${serverPlayer.method_5477().string}")

                // Encontra o oponente
                val enemyActor = battle.actors.firstOrNull { it != actor }
                val enemyEntity = enemyActor?.pokemonList?.firstOrNull()?.effectedPokemon?.entity

                // ID da entidade inimiga (-1 se não houver)
                val enemyId = enemyEntity?.method_5628() ?: -1

                val updatePkt = BattleUpdateS2CPacket(entityId, enemyId, moveCooldownsMs(pokemonEntity))
                ServerPlayNetworking.send(serverPlayer, updatePkt)
                // ---------------------------------------------

                // Limpa a memória de batalha da Cobblemon
                battle.actors.forEach { bActor ->
                    bActor.pokemonList.forEach { bPokemon ->
                        val pEntity = bPokemon.effectedPokemon.entity
                        pEntity?.method_18868()?.method_18875(CobblemonMemories.POKEMON_BATTLE)
                        pEntity?.battleId = null

                        // Libera as travas de IA imediatamente
                        pEntity?.busyLocks?.clear()
                        pEntity?.method_5875(false)
                    }
                }

                // Remove a batalha do registro da Cobblemon
                Cobblemon.battleRegistry.closeBattle(battle)

                // Inicia a IA do inimigo somente após o Pokémon spawnar na arena
                val aiActors = battle.actors.filter { it.type == ActorType.WILD || it.type == ActorType.NPC }
                // Same guard as in the tick handler against adding the battle twice.
                if (aiActors.isNotEmpty() && !RealTimeEnemyAI.aiBattles.contains(battle)) {
                    RealTimeEnemyAI.aiBattles.add(battle)
                }

                // Deixa o jogador invulnerável durante a batalha
                serverPlayer.method_5684(true)
            } else {
                // Se o Pokémon ainda não spawnou, nós o colocamos na fila de possessão
                PokkenAddon.LOGGER.info("Pokémon ainda não spawnou para ${serverPlayer.method_5477().string}. Aguardando...")
                // With no entity yet, the battle is neither sent nor closed here; the tick handler
                // finishes it once the entity exists.
                pendingPossessions[serverPlayer.method_5667()] = battle
            }
        }
    }

    fun endBattle(playerUuid: UUID) {
        val serverPlayer = PokkenAddon.serverInstance?.method_3760()?.method_14602(playerUuid)
        if (serverPlayer != null) {
            endBattle(serverPlayer)
        } else {
            // Used when the player is offline: the battle is stopped and shared battle data is
            // dropped, and no packets or entity changes are made.
            val battle = activeBattles.remove(playerUuid) ?: return
            try { battle.stop() } catch (e: Exception) { }
            RealTimeEnemyAI.aiBattles.removeIf { it.battleId == battle.battleId }
            RealTimeEnemyAI.arenaData.remove(battle.battleId)
            playerAttackCooldowns.remove(playerUuid)
            playerMultiHitCounters.remove(playerUuid)
        }
    }

    fun endBattle(player: class_3222) {
        // The entry is removed before other players are handled, so the recursive call below
        // cannot come back to this player and each player in the battle is ended at most once.
        val battle = activeBattles.remove(player.method_5667()) ?: return

        // Encerra a batalha no motor da Cobblemon também
        try {
            // Any exception from stop() is ignored so the rest of the cleanup still runs.
            battle.stop()
        } catch (e: Exception) { }

        // Trata saída de outros jogadores que estavam na mesma batalha
        val otherPlayers = battle.actors.filterIsInstance<PlayerBattleActor>().filter { it.entity?.method_5667() != player.method_5667() }
        otherPlayers.forEach { actor ->
            val otherPlayer = actor.entity
            // The containsKey check stops the recursion for players whose battle was already
            // ended.
            if (otherPlayer != null && activeBattles.containsKey(otherPlayer.method_5667())) {
                endBattle(otherPlayer)
            }
        }

        // Limpeza dos stat stages do Pokémon do jogador que encerrou
        val playerEntity = (battle.getActor(player) as? PlayerBattleActor)?.pokemonList?.firstOrNull()?.effectedPokemon?.entity
        if (playerEntity != null) {
            statStages.remove(playerEntity.method_5628())
            playerEntity.method_5875(false)
        }

        // Restaura os Pokémon inimigos
        battle.actors.forEach { bActor ->
            if (bActor !is PlayerBattleActor) {
                val enemyEntity = bActor.pokemonList.firstOrNull()?.effectedPokemon?.entity
                if (enemyEntity != null) {
                    statStages.remove(enemyEntity.method_5628())
                    enemyEntity.method_5875(false)
                    enemyEntity.method_5834(false)
                    // This undoes the effect added with duration -1 at battle start.
                    enemyEntity.method_6016(class_1294.field_5912) // Remove o efeito aplicado ao entrar na Arena

                    // Cura o inimigo que ainda está vivo
                    if (enemyEntity.method_6032() > 0 && !enemyEntity.method_29504()) {
                        enemyEntity.pokemon.heal()
                        enemyEntity.method_6033(enemyEntity.method_6063())
                    }
                }
            }
        }

        playerAttackCooldowns.remove(player.method_5667())

        player.method_5684(false)
        player.method_14224(player) // Devolve a câmera ao próprio jogador

        // Remove entidades com o mesmo nome do jogador na área (dummies)
        val world = player.method_37908()
        // The box here is larger than the 128 used at start, so dummies flagged at start within
        // that range are also removed.
        val searchBox = player.method_5829().method_1014(256.0)
        val dummies = world.method_8333(player, searchBox) {
            it.method_5477().string == player.method_5477().string
        }
        dummies.forEach { it.method_31472() }

        ServerPlayNetworking.send(player, BattleEndS2CPacket())
        PokkenAddon.LOGGER.info("Batalha encerrada para ${player.method_5477().string}")
    }

    /**
     * Arremessa uma Pokébola do inventário do jogador na direção do Pokémon rival.
     * Usa o EmptyPokeBallEntity nativo da Cobblemon.
     */
    fun throwPokeballAtEnemy(player: class_3222, slotIndex: Int) {
        val battle = activeBattles[player.method_5667()] ?: return
        val actor = battle.getActor(player) as? PlayerBattleActor ?: return
        val playerPokemon = actor.pokemonList.firstOrNull()?.effectedPokemon?.entity ?: return

        // Encontra o rival
        val enemyActor = battle.actors.firstOrNull { it.type == ActorType.WILD || it.type == ActorType.NPC } ?: return
        val enemyPokemon = enemyActor.pokemonList.firstOrNull()?.effectedPokemon?.entity ?: return

        // Verifica a pokébola no slot escolhido
        var ballSlot = -1
        var ballItem: PokeBallItem? = null

        val inventory = player.method_31548()
        // Only the chosen slot is checked. An out-of-range index, an empty stack or a non-ball
        // item all lead to the "no Pokéballs" message.
        if (slotIndex in 0 until inventory.method_5439()) {
            val stack = inventory.method_5438(slotIndex)
            if (!stack.method_7960() && stack.method_31573(CobblemonItemTags.POKE_BALLS)) {
                val item = stack.method_7909()
                if (item is PokeBallItem) {
                    ballSlot = slotIndex
                    ballItem = item
                }
            }
        }

        if (ballSlot != -1 && ballItem != null) {
            // Consome a ball
            val stack = inventory.method_5438(ballSlot)
            // One ball is consumed before the entity is spawned.
            stack.method_7934(1)

            // Calcula direção
            val start = playerPokemon.method_33571()
            // Aim point is the enemy's position raised by half its height. The direction is
            // normalised and then scaled by the ball's throwPower.
            val end = enemyPokemon.method_19538().method_1031(0.0, enemyPokemon.method_17682() / 2.0, 0.0)
            val direction = end.method_1020(start).method_1029()

            // Usa a entidade nativa do Cobblemon
            val ballEntity = EmptyPokeBallEntity(
                ballItem.pokeBall,
                player.method_37908(),
                player
            )
            ballEntity.method_33574(start)
            ballEntity.method_18799(direction.method_1021(ballItem.pokeBall.throwPower.toDouble()))
            ballEntity.method_7432(player)

            player.method_37908().method_8649(ballEntity)

            // Feedback
            val ballName = ballItem.pokeBall.name.method_12832().replace('_', ' ').replaceFirstChar { it.uppercase() }
            val logMsg = "§eJogou $ballName!"
            ServerPlayNetworking.send(player, BattleLogS2CPacket(logMsg))

            PokkenAddon.LOGGER.info("${player.method_5477().string} jogou uma Pokébola no inimigo!")
        } else {
            ServerPlayNetworking.send(player, BattleLogS2CPacket("§cVocê não tem Pokébolas!"))
        }
    }

    /**
     * Realiza a troca instantânea (sem fila) para o próximo Pokémon na party do jogador.
     */
    fun swapToNextPokemon(player: class_3222) {
        val battle = activeBattles[player.method_5667()] ?: return
        val actor = battle.getActor(player) as? PlayerBattleActor ?: return
        val currentBattlePokemon = actor.pokemonList.firstOrNull() ?: return
        val currentEntity = currentBattlePokemon.effectedPokemon.entity ?: return

        // Referência à Party do Jogador
        val party = Cobblemon.storage.getParty(player)
        val currentPokemon = currentBattlePokemon.effectedPokemon

        // Encontra o índice do Pokémon atual na party
        var currentIndex = -1
        for (i in 0 until party.size()) {
            if (party.get(i) == currentPokemon) {
                currentIndex = i
                break
            }
        }
        // The current Pokémon is matched by equality against party slots. If it is not found,
        // nothing changes.
        if (currentIndex == -1) {
            ServerPlayNetworking.send(player, BattleLogS2CPacket("§cPokémon atual não encontrado na party!"))
            return
        }

        // Procurar o próximo Pokémon que aguenta lutar (HP > 0 e Não sendo o mesmo que está vivo)
        val nextPokemon = (1 until party.size()).map { offset ->
            val index = (currentIndex + offset) % party.size()
            party.get(index)
        }.firstOrNull { it != null && it != currentPokemon && it.currentHealth > 0 }

        if (nextPokemon == null) {
            ServerPlayNetworking.send(player, BattleLogS2CPacket("§cNão há outro Pokémon disponível na sua party!"))
            return
        }

        // Remove stat stages do atual
        statStages.remove(currentEntity.method_5628())
        stunnedEntities.remove(currentEntity.method_5667())
        confusedEntities.remove(currentEntity.method_5667())
        toxicCounters.remove(currentEntity.method_5667())

        // Guarda o Pokémon atual com animação
        currentEntity.recallWithAnimation().thenAccept {
            // Sai o próximo na mesma posição
            val spawnPos = currentEntity.method_19538()
            val newEntity = nextPokemon.sendOut(player.method_37908() as class_3218, spawnPos, null)

            // If sendOut returns null, the old Pokémon is already recalled and the actor's list
            // still holds its BattlePokemon.
            if (newEntity != null) {
                // Limpa a memória de batalha e as travas de IA
                newEntity.method_18868().method_18875(CobblemonMemories.POKEMON_BATTLE)
                newEntity.battleId = null
                newEntity.busyLocks.clear()

                // Cria o BattlePokemon do novo Pokémon no Actor
                val newBattlePokemon = BattlePokemon(nextPokemon, nextPokemon)
                newBattlePokemon.actor = actor

                // Atualiza a lista do Ator
                actor.pokemonList.clear()
                actor.pokemonList.add(newBattlePokemon)

                val updatePkt = BattleUpdateS2CPacket(newEntity.method_5628(), moveCooldownsMs = moveCooldownsMs(newEntity))
                ServerPlayNetworking.send(player, updatePkt)

                // Mensagem de troca
                ServerPlayNetworking.send(player, BattleLogS2CPacket("§aVai, " + nextPokemon.species.name.replaceFirstChar { it.uppercase() } + "!"))
                PokkenAddon.LOGGER.info("${player.method_5477().string} trocou para ${nextPokemon.species.name}")
            }
        }
    }

    /**
     * Aplica uma alteração nos estágios de um atributo e notifica o cliente se houver mudança.
     */
    fun applyStatChange(entityId: Int, statName: String, amount: Int, playerToNotify: class_3222?) {
        // The inner map is created even when amount is 0 or the change is clamped away.
        val stats = statStages.getOrPut(entityId) { mutableMapOf() }
        val currentStage = stats[statName] ?: 0
        // Stages are clamped to -6..6. For example, stage 5 plus 2 stores 6, and stage 6 plus 1
        // stays 6.
        val newStage = (currentStage + amount).coerceIn(-6, 6)
        
        // Nothing is stored or sent when the clamp leaves the stage unchanged, so a stat already
        // at its cap sends no packet.
        if (currentStage != newStage) {
            stats[statName] = newStage
            playerToNotify?.let { player ->
                val pkt = StatChangeS2CPacket(entityId, statName, newStage)
                ServerPlayNetworking.send(player, pkt)
            }
        }
    }

    /**
     * Retorna o nível atual de um atributo para uma entidade.
     */
    fun getStatStage(entityId: Int, statName: String): Int {
        // Returns 0 for an unknown entity or stat.
        return statStages[entityId]?.get(statName) ?: 0
    }

    /**
     * Aplica um status bloqueando se o Pokémon for imune pelo seu tipo.
     */
    fun applyStatusEffect(statusName: String, target: PokemonEntity) {
        // Any existing major status blocks a new one, including the same status.
        if (target.pokemon.status != null) return // Já possui status

        // Unknown names map to null and are ignored.
        val targetStatus = when (statusName.lowercase()) {
            "burn", "brn" -> Statuses.BURN
            "poison", "psn" -> Statuses.POISON
            "paralysis", "par" -> Statuses.PARALYSIS
            "sleep", "slp" -> Statuses.SLEEP
            "frozen", "frz" -> Statuses.FROZEN
            "toxin", "tox" -> Statuses.POISON_BADLY
            "poison_badly" -> Statuses.POISON_BADLY
            else -> null
        }

        if (targetStatus != null) {
            // Imunidade por tipo
            val pType = target.pokemon.primaryType.name.lowercase()
            // An empty string stands in for a missing secondary type, so it never matches an
            // immunity.
            val sType = target.pokemon.secondaryType?.name?.lowercase() ?: ""

            var isImmune = false
            when (targetStatus) {
                Statuses.BURN -> {
                    if (pType == "fire" || sType == "fire") isImmune = true
                }
                Statuses.FROZEN -> {
                    if (pType == "ice" || sType == "ice") isImmune = true
                }
                Statuses.PARALYSIS -> {
                    if (pType == "electric" || sType == "electric") isImmune = true
                }
                Statuses.POISON,
                Statuses.POISON_BADLY -> {
                    // Poison and Steel types are immune to both poison and badly poisoned.
                    if (pType == "poison" || sType == "poison" || pType == "steel" || sType == "steel") isImmune = true
                }
            }

            if (!isImmune) {
                target.pokemon.applyStatus(targetStatus)
            }
        }
    }

    /**
     * Aplica status voláteis (confusão e flinch) com duração temporária.
     */
    fun applyVolatileStatus(statusName: String, target: PokemonEntity) {
        when (statusName.lowercase()) {
            "confusion" -> {
                // An existing entry is kept even if its time has passed, so a repeated confusion
                // does not extend the timer.
                if (!confusedEntities.containsKey(target.method_5667())) {
                    confusedEntities[target.method_5667()] = System.currentTimeMillis() + 15000 // 15 seg
                }
            }
            "flinch" -> {
                // An expired stun entry stays in the map until isStunned reads it. Until then a
                // new flinch does not set a fresh timer.
                if (!stunnedEntities.containsKey(target.method_5667())) {
                    stunnedEntities[target.method_5667()] = System.currentTimeMillis() + 2000 // 2 seg
                }
            }
        }
    }
}
