/*
 * Drives the client half of the mod through a scene: key registration, camera possession, the
 * HUD's drawn text and log, the cooldown bar and the ball-choice toggle. Each test starts from
 * Harness.scene, which clears the shared battle and client state. Keys go through pressed, which
 * holds one press across a tick so that InputHandler's tick handler sees it.
 */
package com.selnorix.pokken

import com.selnorix.pokken.battle.RealTimeBattleManager
import com.selnorix.pokken.client.BattleHUD
import com.selnorix.pokken.client.CameraManager
import com.selnorix.pokken.client.ClientBattleData
import com.selnorix.pokken.client.InputHandler
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClientJobsTest {
    @Test
    fun `the client start registers the four move keys, capture and switch`() {
        Harness.scene()
        // The order follows the calls in InputHandler.register.
        assertEquals(listOf("move1", "move2", "move3", "move4", "capture", "swap"),
            KeyBindingHelper.keyBindings.map { it.translationKey.substringAfterLast('.') })
        assertEquals(listOf("Left Button", "Right Button", "Q", "E"),
            listOf(InputHandler.move1, InputHandler.move2, InputHandler.move3, InputHandler.move4).map { it.method_16007().string })
    }

    @Test
    fun `the camera follows the possessed Pokemon until the battle ends`() {
        val scene = Harness.scene()
        scene.battle()
        scene.tick()
        assertTrue(CameraManager.isPossessing)
        // field_1719 holds the possessed Pokémon set by CameraManager.startPossessing.
        assertSame(scene.mine, scene.client.field_1719)
        assertEquals(scene.wild.method_5628(), ClientBattleData.activeEnemyId)
        scene.pressed("swap")
        // The switch's BattleUpdate carries no enemy, which is kept
        assertSame(scene.mine, scene.client.field_1719)
        assertEquals(scene.wild.method_5628(), ClientBattleData.activeEnemyId)
        RealTimeBattleManager.endBattle(scene.player)
        assertFalse(CameraManager.isPossessing)
        assertSame(scene.client.field_1724, scene.client.field_1719)
        // ClientBattleData.clear on BattleEnd puts the enemy id back to -1.
        assertEquals(-1, ClientBattleData.activeEnemyId)
    }

    @Test
    fun `the HUD draws both sides, the moves with their keys, the boxes and the log`() {
        val scene = Harness.scene().fighting()
        scene.pressed("move1")
        val drawn = scene.hud().drawnStrings
        // 14/15 is Thunderbolt's PP after one use, and the log line shows the same damage that
        // RulesTest derives for this pairing.
        val expected = listOf("Pikachu", "Charmander", "Lv.", "50", "48", "95/95", "78/95", "Thunderbolt", "14/15", "Mud-Slap",
            "2x", "[M1]", "[M2]", "[Q]", "[E]", "[C] Capturar", "[R] Trocar", "Pikachu usou Thunderbolt! Tirou 17.7% do HP.")
        assertTrue(drawn.containsAll(expected), (expected - drawn.toSet()).toString())

        scene.pressed("capture")
        val choosing = scene.hud().drawnStrings
        // With five balls, four entries are drawn, one per move button, and the move names are
        // hidden while choosing.
        assertEquals(4, choosing.count { it == "Poké Ball" })
        assertTrue("[C] Voltar" in choosing && "Thunderbolt" !in choosing)
    }

    @Test
    fun `the log keeps the four newest messages and lets old ones fade out`() {
        val scene = Harness.scene().fighting()
        // The entry is six seconds old; four more additions push it out, because the log keeps
        // only the four newest.
        BattleHUD.battleLogs.add("velha" to System.currentTimeMillis() - 6000)
        (1..4).forEach { BattleHUD.addLog("mensagem $it") }
        assertEquals(listOf("mensagem 1", "mensagem 2", "mensagem 3", "mensagem 4"), BattleHUD.battleLogs.map { it.first })
        // Ages the oldest entry in place so that the draw, not addLog, has to drop it.
        BattleHUD.battleLogs[0] = "velha" to System.currentTimeMillis() - 6000
        val drawn = scene.hud().drawnStrings
        assertTrue("velha" !in drawn && "mensagem 4" in drawn)
        // Drawing removes the faded entry from battleLogs itself, not only from the screen.
        assertEquals(3, BattleHUD.battleLogs.size)
    }

    @Test
    fun `a move key attacks and opens the cooldown, the capture key toggles the ball choice`() {
        val scene = Harness.scene().fighting()
        // No window has started yet, so start is 0 and progress reads 1.0.
        assertEquals(1.0, InputHandler.getCooldownProgress(0))
        scene.pressed("move1")
        assertEquals(1, logs().size)
        // Thunderbolt's window is 7200 ms, so progress is still near 0 right after the press.
        assertTrue(InputHandler.getCooldownProgress(0) < 0.1)
        assertEquals(1.0, InputHandler.getCooldownProgress(1))
        scene.pressed("capture")
        assertTrue(ClientBattleData.isSelectingPokeball)
        scene.pressed("capture")
        assertFalse(ClientBattleData.isSelectingPokeball)
    }

    @Test
    fun `BattleLog and StatChange reach the HUD's log`() {
        val scene = Harness.scene().fighting()
        scene.pressed("move3")
        // Swords Dance targets its user: its stat change shows as the player's side, arrives
        // before the attack line, and leaves the enemy's Attack stage at 0.
        assertEquals(listOf("§eSeu Pokémon: Ataque no estágio 2", "Pikachu usou Swords Dance! Tirou 0.0% do HP."),
            BattleHUD.battleLogs.map { it.first })
        assertEquals(0, RealTimeBattleManager.getStatStage(scene.wild.method_5628(), "atk"))
    }
}
