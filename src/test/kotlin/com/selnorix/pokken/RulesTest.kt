/*
 * Checks the battle rules that the server applies, each through a fresh Harness scene or a direct
 * call into RealTimeBattleManager, RealTimeAbilityHandler or RealTimeMoveRegistry. It covers the
 * payload codecs, how the move registry reads Showdown data, the damage formula, abilities, stat
 * stages, statuses, cooldown windows, accuracy and walls, escape, switching, capture with no balls
 * and the end of a battle. Most assertions read the BattleLog messages sent to the client through
 * logs(), so the exact message wording is checked as well.
 */
package com.selnorix.pokken

import com.cobblemon.mod.common.api.pokemon.status.Statuses
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.battles.runner.ShowdownService
import com.cobblemon.mod.common.pokemon.Ability
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer
import com.google.gson.JsonParser
import com.selnorix.pokken.battle.RealTimeAbilityHandler
import com.selnorix.pokken.battle.RealTimeBattleManager
import com.selnorix.pokken.battle.RealTimeEnemyAI
import com.selnorix.pokken.battle.moves.RealTimeMoveRegistry
import com.selnorix.pokken.network.BattleEndS2CPacket
import com.selnorix.pokken.network.BattleLogS2CPacket
import com.selnorix.pokken.network.BattleStartS2CPacket
import com.selnorix.pokken.network.BattleUpdateS2CPacket
import com.selnorix.pokken.network.CaptureC2SPacket
import com.selnorix.pokken.network.PokemonAttackC2SPacket
import com.selnorix.pokken.network.PokemonMoveC2SPacket
import com.selnorix.pokken.network.StatChangeS2CPacket
import com.selnorix.pokken.network.SwapPokemonC2SPacket
import host.Scene
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2338
import net.minecraft.class_243
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.Test

class RulesTest {
    @Test
    fun `every payload survives its codec, and an unregistered one fails`() {
        Harness.scene()
        val s2c = PayloadTypeRegistry.playS2C()
        val c2s = PayloadTypeRegistry.playC2S()
        // Each payload must come back equal from the registry of its own direction.
        listOf(BattleStartS2CPacket(7), BattleEndS2CPacket(), BattleLogS2CPacket("§aVai, Gyarados! ✦"), StatChangeS2CPacket(3, "atk", -2))
            .forEach { assertEquals(it, s2c.transfer(it)) }
        val update = s2c.transfer(BattleUpdateS2CPacket(4, 9, longArrayOf(7200, 2500, 4800, 3200))) as BattleUpdateS2CPacket
        assertEquals(listOf(4, 9), listOf(update.newPokemonEntityId, update.enemyPokemonEntityId))
        assertArrayEquals(longArrayOf(7200, 2500, 4800, 3200), update.moveCooldownsMs)
        listOf(PokemonMoveC2SPacket(0.5f, -1f, true, 90f, -30f), PokemonAttackC2SPacket(2), CaptureC2SPacket(5), SwapPokemonC2SPacket())
            .forEach { assertEquals(it, c2s.transfer(it)) }
        // An S2C payload sent through the C2S registry throws.
        assertThrows(IllegalArgumentException::class.java) { c2s.transfer(BattleLogS2CPacket("x")) }
    }

    @Test
    fun `the move registry reads hits, boosts, statuses and heals, and survives bad data`() {
        // The service, stderr and the registry are all restored in the finally block so later
        // tests see the real move data.
        val original = ShowdownService.service
        val err = ByteArrayOutputStream()
        val stderr = System.err
        // Installs a service that returns the given JSON for any type, then reloads the registry
        // from it.
        fun load(json: String) {
            ShowdownService.service = object : ShowdownService {
                override fun getRegistryData(type: String) = JsonParser.parseString(json)
            }
            RealTimeMoveRegistry.init()
        }
        try {
            System.setErr(PrintStream(err, true))
            // For a, the secondary's status wins over the top-level one, and the upper multihit
            // bound becomes maxHits. b's heal of [1,2] becomes 0.5. The entry with no id is
            // skipped, which leaves three moves.
            load("""[{"id":"a","multihit":[2,5],"boosts":{"atk":-1},"status":"psn","secondary":{"status":"brn"}},
                {"id":"b","multihit":3,"self":{"boosts":{"spe":1}},"heal":[1,2],"secondaries":[{"volatileStatus":"flinch"},{"status":"par"}]},
                {"id":"c","boosts":{"atk":2},"target":"self"}, {"name":"sem id"}]""")
            val (a, b, c) = listOf("a", "b", "c").map { RealTimeMoveRegistry.getMoveData(it)!! }
            // c has no multihit and counts as one hit.
            assertEquals(listOf(5, 3, 1), listOf(a.maxHits, b.maxHits, c.maxHits))
            assertEquals(mapOf("atk" to -1), a.boosts)
            assertEquals("brn", a.status)
            assertEquals(mapOf("spe" to 1), b.selfBoosts)
            assertEquals("flinch", b.volatileStatus)
            // b carries par in its second secondary, yet it reads no status.
            assertNull(b.status)
            assertEquals(0.5f, b.healPct)
            // A self-targeted move's boosts are its user's
            assertEquals(mapOf("atk" to 2), c.selfBoosts)
            assertTrue(c.boosts.isEmpty())
            assertEquals(3, RealTimeMoveRegistry.movesData.size)
            // The loader reports its count on stderr, which is captured above.
            assertTrue("Carregado 3 moves" in err.toString(), err.toString())

            // An object where an array is expected leaves the registry empty.
            load("""{"thunderbolt": {}}""")
            assertTrue(RealTimeMoveRegistry.movesData.isEmpty())
            // An array of non-objects also empties it, and it logs the error line.
            load("""[1, 2]""")
            assertTrue(RealTimeMoveRegistry.movesData.isEmpty())
            assertTrue("Erro ao carregar os moves no RealTimeMoveRegistry: " in err.toString())
        } finally {
            System.setErr(stderr)
            ShowdownService.service = original
            RealTimeMoveRegistry.init()
        }
    }

    /** The log of one press against the wild Pokémon, after [setup]. */
    private fun hit(party: String, wild: String, key: String = "move1", setup: Scene.() -> Unit = {}): String {
        val scene = Harness.scene(party, wild).fighting()
        scene.setup()
        scene.pressed(key)
        return logs().last()
    }

    @Test
    fun `damage follows level, power, stats, STAB, the type chart and the level difference`() {
        // ((22 * 90 * 55 / 53) / 50 + 2) * 1.5 STAB * 1.04 for two levels above * 0.25 = 16.8 of 95 HP
        assertEquals("Pikachu usou Thunderbolt! Tirou 17.7% do HP.", hit("pikachu:50", "charmander:48"))
        // ten levels below halves the damage
        assertEquals("Pikachu usou Thunderbolt! Tirou 5.4% do HP.", hit("pikachu:38", "charmander:48"))
        // electric on water and flying: 4x
        assertTrue(hit("pikachu:50", "gyarados:48").startsWith("Pikachu usou Thunderbolt! (Super Efetivo!)"))
        // ground on Levitate: nothing, however the chart reads
        assertEquals("Pikachu usou Mud-Slap! (Não teve efeito.) Tirou 0.0% do HP.", hit("pikachu:50", "gastly:48", "move2"))
        // A status move deals nothing but still logs a 0.0% line.
        assertEquals("Pikachu usou Swords Dance! Tirou 0.0% do HP.", hit("pikachu:50", "charmander:48", "move3"))
    }

    @Test
    fun `burn halves physical attack`() {
        // Bite: (22 * 60 * 53 / 55) / 50 + 2 = 27.4, then 14.7 with Attack halved; * 0.5 dark on fighting * 0.25 of 130 HP
        assertEquals("Squirtle usou Bite! (Não muito efetivo...) Tirou 2.6% do HP.", hit("squirtle:50", "machop:50", "move2"))
        assertEquals("Squirtle usou Bite! (Não muito efetivo...) Tirou 1.4% do HP.",
            hit("squirtle:50", "machop:50", "move2") { mine.pokemon.status = PersistentStatusContainer(Statuses.BURN) })
    }

    @Test
    fun `abilities scale damage and Levitate and sleep answer a hit`() {
        val scene = Harness.scene("squirtle:50", "pikachu:50").fighting()
        val (watergun, bite) = listOf(0, 1).map { scene.mine.pokemon.moveSet[it]!! }
        // At full HP the factor for Water Gun is 1.0.
        assertEquals(1.0f, RealTimeAbilityHandler.onAttackExecuted(scene.mine, scene.wild, watergun))
        // At a quarter of max HP, the Water move is boosted to 1.5, while Bite stays at 1.0.
        scene.mine.method_6033(scene.mine.method_6063() / 4)
        assertEquals(1.5f, RealTimeAbilityHandler.onAttackExecuted(scene.mine, scene.wild, watergun))
        assertEquals(1.0f, RealTimeAbilityHandler.onAttackExecuted(scene.mine, scene.wild, bite))
        scene.mine.pokemon.ability = Ability("technician")
        // Technician lifts Water Gun, whose power is under 60, to 1.5.
        assertEquals(1.5f, RealTimeAbilityHandler.onAttackExecuted(scene.mine, scene.wild, watergun))
        // Thunderbolt's 90 is past Technician's 60
        assertEquals(1.0f, RealTimeAbilityHandler.onAttackExecuted(scene.mine, scene.wild, scene.wild.pokemon.moveSet[0]!!))
        scene.mine.pokemon.ability = Ability("adaptability")
        assertEquals(1.33f, RealTimeAbilityHandler.onAttackExecuted(scene.mine, scene.wild, watergun))

        val gastly = scene.spawn("gastly", 30)
        val mudslap = scene.wild.pokemon.moveSet[1]!!
        gastly.pokemon.applyStatus(Statuses.SLEEP)
        // A sleeping Gastly hit by Mud-Slap takes a factor of 0.0 and stays asleep.
        assertEquals(0.0f, RealTimeAbilityHandler.onAttackReceived(scene.wild, gastly, mudslap, false))
        assertEquals(Statuses.SLEEP, gastly.pokemon.status?.status)
        // With Bite and the last argument true, the factor is 1.0 and the sleep is cleared.
        assertEquals(1.0f, RealTimeAbilityHandler.onAttackReceived(scene.mine, gastly, bite, true))
        assertNull(gastly.pokemon.status)
    }

    @Test
    fun `stages stay within -6 and 6 and StatChange is sent only when one moves`() {
        val scene = Harness.scene()
        // Four +2 steps go to 2, 4 and 6, then hold at 6; only the three that moved the stage send
        // StatChange, and a zero change sends nothing.
        repeat(4) { RealTimeBattleManager.applyStatChange(99, "atk", 2, scene.player) }
        RealTimeBattleManager.applyStatChange(99, "spe", 0, scene.player)
        // -8 clamps to -6, and with no player no packet is sent.
        RealTimeBattleManager.applyStatChange(99, "def", -8, null)
        assertEquals(listOf(2, 4, 6), received<StatChangeS2CPacket>().map { it.stage })
        assertEquals(6, RealTimeBattleManager.getStatStage(99, "atk"))
        assertEquals(-6, RealTimeBattleManager.getStatStage(99, "def"))
        // An id with no entry reads 0.
        assertEquals(0, RealTimeBattleManager.getStatStage(98, "atk"))
    }

    @Test
    fun `types resist their statuses and an existing status blocks a new one`() {
        val scene = Harness.scene("pikachu:50", "charmander:48").fighting()
        val gastly = scene.spawn("gastly", 30)
        // Electric Pikachu, Fire Charmander and Poison-type Gastly each resist the status aimed at
        // them.
        RealTimeBattleManager.applyStatusEffect("par", scene.mine)
        RealTimeBattleManager.applyStatusEffect("brn", scene.wild)
        RealTimeBattleManager.applyStatusEffect("tox", gastly)
        assertEquals(listOf(null, null, null), listOf(scene.mine, scene.wild, gastly).map { it.pokemon.status })
        RealTimeBattleManager.applyStatusEffect("frz", gastly)
        RealTimeBattleManager.applyStatusEffect("psn", scene.mine)
        RealTimeBattleManager.applyStatusEffect("par", scene.wild)
        // Pikachu already holds poison from two lines above, so the burn is refused.
        RealTimeBattleManager.applyStatusEffect("brn", scene.mine)
        assertEquals(listOf(Statuses.POISON, Statuses.PARALYSIS, Statuses.FROZEN), listOf(scene.mine, scene.wild, gastly).map { it.pokemon.status?.status })
    }

    @Test
    fun `statuses and confusion act before the attack`() {
        val scene = Harness.scene().fighting()
        // With the AI cleared, the enemy adds no attacks or log lines between presses.
        RealTimeEnemyAI.aiBattles.clear()
        val pikachu = scene.mine.pokemon
        val thunderbolt = pikachu.moveSet[0]!!
        // These effects act by chance, so each message gets up to 40 presses; cooldowns, stun and
        // PP are reset first, so only the status decides the outcome.
        fun pressUntil(message: String, setup: () -> Unit) {
            repeat(40) {
                setup()
                RealTimeBattleManager.playerAttackCooldowns.clear()
                RealTimeBattleManager.stunnedEntities.clear()
                thunderbolt.currentPp = thunderbolt.maxPp
                scene.pressed("move1")
                if (message in logs()) return
            }
            fail<Unit>(message)
        }
        pressUntil("Pikachu está paralisado e não consegue se mover!") { pikachu.status = PersistentStatusContainer(Statuses.PARALYSIS) }
        pressUntil("Pikachu está congelado sólido!") { pikachu.status = PersistentStatusContainer(Statuses.FROZEN) }
        pressUntil("Pikachu descongelou!") { pikachu.status = PersistentStatusContainer(Statuses.FROZEN) }
        pressUntil("Pikachu sofreu com a queimadura!") { pikachu.status = PersistentStatusContainer(Statuses.BURN) }
        pressUntil("Pikachu sofreu dano do veneno!") { pikachu.status = PersistentStatusContainer(Statuses.POISON) }
        pressUntil("Pikachu está confuso e machucou a si mesmo!") {
            pikachu.status = null
            // Confusion is keyed by method_5667 with an expiry in ms, and 15 s ahead outlasts the
            // loop.
            RealTimeBattleManager.confusedEntities[scene.mine.method_5667()] = System.currentTimeMillis() + 15000
        }
    }

    @Test
    fun `a cooldown window lets a multi-hit move strike up to its hits, others once, and no PP stops a press`() {
        val scene = Harness.scene().fighting()
        // Seven presses within one Double Slap window land five times, its upper hit count.
        repeat(7) { scene.pressed("move4") }
        assertEquals(5, logs().count { "Double Slap" in it })
        // Thunderbolt hits once, so the second press in its window adds no Thunderbolt line.
        repeat(2) { scene.pressed("move1") }
        assertEquals(1, logs().count { "Thunderbolt" in it })
        scene.mine.pokemon.moveSet[1]!!.currentPp = 0
        scene.pressed("move2")
        assertEquals("§cSem PP para Mud-Slap!", logs().last())
        val count = logs().size
        // Index 4 is past the four moves, and the press adds no log.
        ClientPlayNetworking.send(PokemonAttackC2SPacket(4))
        scene.tick()
        assertEquals(count, logs().size)
    }

    @Test
    fun `a move misses on its accuracy roll or behind a wall`() {
        val scene = Harness.scene("gastly:50", "pikachu:40").fighting()
        RealTimeEnemyAI.aiBattles.clear()
        val thunderWave = scene.mine.pokemon.moveSet[3]!!
        // One hundred rolls make both a miss and a hit all but certain; cooldown and PP are reset
        // before each roll.
        repeat(100) {
            RealTimeBattleManager.playerAttackCooldowns.clear()
            thunderWave.currentPp = thunderWave.maxPp
            scene.pressed("move4")
        }
        val tries = logs().filter { "Thunder Wave" in it }
        assertEquals(100, tries.size)
        assertTrue(tries.any { it.startsWith("Gastly errou") } && tries.any { it.startsWith("Gastly usou") })

        val walled = Harness.scene().fighting()
        (0..2).forEach { walled.world.solidBlocks.add(class_2338(0, it, 4)) }
        walled.pressed("move1")
        assertEquals("Pikachu errou o Thunderbolt!", logs().single())
        assertEquals(walled.wild.method_6063(), walled.wild.method_6032())
    }

    @Test
    fun `200 ticks outside the arena end the battle in escape, and coming back resets the count`() {
        val scene = Harness.scene().fighting()
        scene.tick()
        val out = class_243(0.5, 0.0, 20.0)
        scene.mine.method_33574(out)
        // 150 ticks outside stays below the limit of 200, and coming back logs the resume message
        // and restarts the count.
        scene.ticks(150)
        scene.mine.method_33574(class_243(0.5, 0.0, 2.0))
        scene.tick()
        assertTrue(scene.player.messages.last().endsWith("✓ Batalha retomada!"))
        scene.mine.method_33574(out)
        // After the reset, 199 ticks are not enough; the 200th ends the battle with the escape
        // line and a single BattleEnd.
        scene.ticks(199)
        assertFalse(logs().any { "Fuga" in it })
        scene.tick()
        assertEquals("§e✦ Fuga bem-sucedida!", logs().last())
        assertEquals(1, received<BattleEndS2CPacket>().size)
    }

    @Test
    fun `switching needs another able Pokemon in the party`() {
        val scene = Harness.scene().fighting()
        val pikachu = scene.mine
        // With Squirtle at 0 HP, Pikachu has no able partner.
        scene.party.get(1)!!.currentHealth = 0
        scene.pressed("swap")
        assertEquals("§cNão há outro Pokémon disponível na sua party!", logs().single())
        val stranger = scene.spawn("machop", 20)
        // Swapping the actor's first battle Pokémon for an outsider means the current Pokémon is
        // not found, so nothing is switched and no update is sent.
        RealTimeBattleManager.activeBattles.values.single().getActor(scene.player)!!.pokemonList[0] = BattlePokemon(stranger.pokemon)
        scene.pressed("swap")
        assertEquals("§cPokémon atual não encontrado na party!", logs().last())
        assertSame(pikachu, scene.mine)
        assertTrue(received<BattleUpdateS2CPacket>().isEmpty())
    }

    @Test
    fun `a ball button with no ball tells the player there is none`() {
        val scene = Harness.scene(balls = 0).fighting()
        // With no balls, the chosen slot is -1, and the only reply is the no-ball message.
        scene.pressed("capture").pressed("move1")
        assertEquals(listOf("§cVocê não tem Pokébolas!"), logs())
    }

    @Test
    fun `the tick ends battles whose player left or whose Pokemon is gone`() {
        val scene = Harness.scene().fighting()
        scene.tick()
        val battle = RealTimeBattleManager.activeBattles.values.single()
        // Dropping the player from the player list is enough for the next tick to end the battle
        // and empty both AI maps.
        scene.server.method_3760().players.remove(scene.player)
        scene.tick()
        assertTrue(RealTimeBattleManager.activeBattles.isEmpty() && battle.ended)
        assertTrue(RealTimeEnemyAI.aiBattles.isEmpty() && RealTimeEnemyAI.arenaData.isEmpty())

        val gone = Harness.scene().fighting()
        // Removing the possessed Pokémon ends the battle on the next tick with one BattleEnd.
        gone.mine.method_31472()
        gone.tick()
        assertEquals(1, received<BattleEndS2CPacket>().size)
        assertTrue(RealTimeBattleManager.activeBattles.isEmpty())
    }
}
