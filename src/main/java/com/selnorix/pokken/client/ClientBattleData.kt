package com.selnorix.pokken.client

import com.cobblemon.mod.common.api.tags.CobblemonItemTags
import net.minecraft.class_1657
import net.minecraft.class_1799

object ClientBattleData {
    // -1 quando não há inimigo
    var activeEnemyId = -1
    var isSelectingPokeball = false
    var moveCooldownsMs = LongArray(4)
    // Início da janela de cooldown de cada golpe (0 = nenhum uso ainda)
    val moveWindowStarts = LongArray(4)

    /** (slot do inventário, stack) de cada Pokébola, na ordem dos slots. */
    fun getAvailablePokeballs(player: class_1657): List<Pair<Int, class_1799>> {
        val inventory = player.method_31548()
        return (0 until inventory.method_5439())
            .map { it to inventory.method_5438(it) }
            .filter { (_, stack) -> !stack.method_7960() && stack.method_31573(CobblemonItemTags.POKE_BALLS) }
    }

    fun clear() {
        activeEnemyId = -1
        isSelectingPokeball = false
        moveCooldownsMs = LongArray(4)
        moveWindowStarts.fill(0L)
    }
}
