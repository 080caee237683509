/*
 * Registers six key bindings and turns their presses into battle packets on each client tick.
 * Outside possession every queued press is drained and dropped, so nothing fires late once a
 * battle starts. While possessed, a movement packet goes out each tick. The move keys either
 * attack or pick a ball, depending on ClientBattleData.isSelectingPokeball. getCooldownProgress
 * reads the per-move windows that the tick opens and that BattleUpdate packets size.
 */
package com.selnorix.pokken.client

import com.selnorix.pokken.network.CaptureC2SPacket
import com.selnorix.pokken.network.PokemonAttackC2SPacket
import com.selnorix.pokken.network.PokemonMoveC2SPacket
import com.selnorix.pokken.network.SwapPokemonC2SPacket
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_304
import net.minecraft.class_3675

object InputHandler {
    private const val CATEGORY = "category.pokkenaddon"

    private fun key(name: String, type: class_3675.class_307, code: Int) =
        KeyBindingHelper.registerKeyBinding(class_304("key.pokkenaddon.$name", type, code, CATEGORY))

    // Golpes: botão esquerdo, botão direito, Q e E (códigos GLFW)
    lateinit var move1: class_304
    lateinit var move2: class_304
    lateinit var move3: class_304
    lateinit var move4: class_304
    lateinit var captureKey: class_304
    lateinit var swapKey: class_304

    /**
     * Must run once before the first tick or any read of the lateinit bindings, and the calls
     * below set the registration order.
     */
    fun register() {
        move1 = key("move1", class_3675.class_307.field_1672, 0)
        move2 = key("move2", class_3675.class_307.field_1672, 1)
        move3 = key("move3", class_3675.class_307.field_1668, 81)
        move4 = key("move4", class_3675.class_307.field_1668, 69)
        captureKey = key("capture", class_3675.class_307.field_1668, 67)
        swapKey = key("swap", class_3675.class_307.field_1668, 82)

        ClientTickEvents.END_CLIENT_TICK.register { client ->
            val player = client.field_1724 ?: return@register
            val moveKeys = listOf(move1, move2, move3, move4)
            // Teclas pressionadas fora da possessão são descartadas
            if (!CameraManager.isPossessing) {
                (moveKeys + captureKey + swapKey).forEach { while (it.method_1436()) Unit }
                return@register
            }

            val input = player.field_3913
            // Sent on every possessed tick, whether or not anything changed.
            ClientPlayNetworking.send(PokemonMoveC2SPacket(input.field_3905, input.field_3907, input.field_3904, player.method_36454(), player.method_36455()))

            moveKeys.forEachIndexed { i, binding ->
                while (binding.method_1436()) {
                    if (ClientBattleData.isSelectingPokeball) {
                        // A bola mostrada neste botão; sem bola, o servidor avisa que não há Pokébolas
                        val slot = ClientBattleData.getAvailablePokeballs(player).getOrNull(i)?.first ?: -1
                        ClientPlayNetworking.send(CaptureC2SPacket(slot))
                        // One pick ends the choice, so any further press in the same tick attacks.
                        ClientBattleData.isSelectingPokeball = false
                    } else {
                        // A press restarts the window only once the last one has run out: with
                        // 7200 ms, a press 3 s in still sends the packet but keeps the old start.
                        if (getCooldownProgress(i) >= 1.0) ClientBattleData.moveWindowStarts[i] = System.currentTimeMillis()
                        ClientPlayNetworking.send(PokemonAttackC2SPacket(i))
                    }
                }
            }
            // Runs after the move keys, so a move pressed in the same tick still attacks; two
            // presses in one tick cancel out.
            while (captureKey.method_1436()) ClientBattleData.isSelectingPokeball = !ClientBattleData.isSelectingPokeball
            while (swapKey.method_1436()) ClientPlayNetworking.send(SwapPokemonC2SPacket())
        }
    }

    /** De 0 a 1; 1 quando o golpe está pronto. */
    fun getCooldownProgress(index: Int): Double {
        val start = ClientBattleData.moveWindowStarts[index]
        val window = ClientBattleData.moveCooldownsMs[index]
        // A start of 0 means the move has never been used and a non-positive window means no
        // cooldown; both read as ready, and this keeps the division below off zero.
        if (start == 0L || window <= 0L) return 1.0
        // For example, 3600 ms into a 7200 ms window gives 0.5.
        return ((System.currentTimeMillis() - start).toDouble() / window).coerceIn(0.0, 1.0)
    }
}
