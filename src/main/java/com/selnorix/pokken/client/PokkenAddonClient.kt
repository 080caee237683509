/*
 * Routes the five battle packets from the server into client state. Start and update possess the
 * given Pokémon, and update also refreshes the enemy id and the cooldowns. Log and stat-change
 * lines go to BattleHUD. End releases the camera and then clears the battle data.
 */
package com.selnorix.pokken.client

import com.selnorix.pokken.network.BattleEndS2CPacket
import com.selnorix.pokken.network.BattleLogS2CPacket
import com.selnorix.pokken.network.BattleStartS2CPacket
import com.selnorix.pokken.network.BattleUpdateS2CPacket
import com.selnorix.pokken.network.StatChangeS2CPacket
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

object PokkenAddonClient : ClientModInitializer {
    private val STAT_NAMES = mapOf(
        "atk" to "Ataque", "def" to "Defesa", "spa" to "Ataque Especial", "spd" to "Defesa Especial",
        "spe" to "Velocidade", "accuracy" to "Precisão", "evasion" to "Evasão"
    )

    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(BattleStartS2CPacket.TYPE) { payload, _ ->
            CameraManager.startPossessing(payload.pokemonEntityId)
        }
        // Após uma troca o id do Pokémon muda; o inimigo só muda quando o pacote traz um
        ClientPlayNetworking.registerGlobalReceiver(BattleUpdateS2CPacket.TYPE) { payload, _ ->
            CameraManager.startPossessing(payload.newPokemonEntityId)
            // -1 means the packet names no enemy, so the current one is kept, as after a switch.
            if (payload.enemyPokemonEntityId != -1) ClientBattleData.activeEnemyId = payload.enemyPokemonEntityId
            // Replaces the whole array, so the new Pokémon's windows apply while moveWindowStarts
            // keep running.
            ClientBattleData.moveCooldownsMs = payload.moveCooldownsMs
        }
        ClientPlayNetworking.registerGlobalReceiver(BattleLogS2CPacket.TYPE) { payload, _ ->
            BattleHUD.addLog(payload.message)
        }
        ClientPlayNetworking.registerGlobalReceiver(StatChangeS2CPacket.TYPE) { payload, _ ->
            val side = if (payload.entityId == CameraManager.currentPossessedPokemon?.method_5628()) "Seu Pokémon" else "Oponente"
            // Stat keys missing from STAT_NAMES are shown as they came.
            BattleHUD.addLog("§e$side: ${STAT_NAMES[payload.statName] ?: payload.statName} no estágio ${payload.stage}")
        }
        ClientPlayNetworking.registerGlobalReceiver(BattleEndS2CPacket.TYPE) { _, _ ->
            CameraManager.stopPossessing()
            ClientBattleData.clear()
        }

        BattleHUD.register()
        InputHandler.register()
    }
}
