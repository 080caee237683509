/*
 * Checks the server side of a battle through Harness scenes: starting it and taking over the
 * Pokémon, moving the possessed Pokémon from client input, attacks and their effects, the enemy
 * AI, fainting on either side, capture, switching, and the cleanup when a battle ends. Packets
 * that reached the client are read through received and logs, and world state through the scene's
 * entities. pikachuCooldowns is what every BattleUpdate for the default lead must carry.
 */
package com.selnorix.pokken

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.moves.animations.ActionEffects
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.pokemon.status.Statuses
import com.selnorix.pokken.battle.RealTimeBattleManager
import com.selnorix.pokken.battle.RealTimeEnemyAI
import com.selnorix.pokken.battle.moves.RealTimeMoveRegistry
import com.selnorix.pokken.network.BattleEndS2CPacket
import com.selnorix.pokken.network.BattleStartS2CPacket
import com.selnorix.pokken.network.BattleUpdateS2CPacket
import com.selnorix.pokken.network.PokemonMoveC2SPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1294
import net.minecraft.class_1297
import net.minecraft.class_243
import net.minecraft.class_3417
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ServerJobsTest {
    // Thunderbolt 90 * 80 ms; Mud-Slap, Swords Dance and Double Slap at the 2500 ms floor
    private val pikachuCooldowns = longArrayOf(7200, 2500, 2500, 2500)

    @Test
    fun `start keeps the server and loads the moves from the Showdown data`() {
        val scene = Harness.scene()
        assertSame(scene.server, PokkenAddon.serverInstance)
        // The lookup treats spaces, underscores and case alike, and the data is the Showdown set
        // loaded at start.
        assertEquals("thunderbolt", RealTimeMoveRegistry.getMoveData("Thunder Bolt")?.name)
        assertEquals("par", RealTimeMoveRegistry.getMoveData("thunder_bolt")?.status)
    }

    @Test
    fun `a battle with the Pokemon already out takes over at once`() {
        val scene = Harness.scene()
        scene.sendOut()
        val event = scene.battle()
        // The event is cancelled, so the battle's id is never registered; the AI keeps the battle
        // and the player is made invulnerable.
        assertTrue(event.isCanceled)
        assertEquals(scene.mine.method_5628(), received<BattleStartS2CPacket>().single().pokemonEntityId)
        val update = received<BattleUpdateS2CPacket>().single()
        assertEquals(scene.wild.method_5628(), update.enemyPokemonEntityId)
        assertArrayEquals(pikachuCooldowns, update.moveCooldownsMs)
        assertFalse(event.battle.battleId in Cobblemon.battleRegistry.battles)
        assertTrue(event.battle in RealTimeEnemyAI.aiBattles)
        assertTrue(scene.player.invulnerable)
    }

    @Test
    fun `a battle waits for the Pokemon to spawn, then starts with the abilities that act at once`() {
        val scene = Harness.scene(wild = "gyarados:40")
        scene.battle()
        // The lead is not out yet, so the player waits in pendingPossessions and no BattleStart is
        // sent until a tick finds the spawned Pokémon.
        assertTrue(scene.player.method_5667() in RealTimeBattleManager.pendingPossessions)
        assertTrue(received<BattleStartS2CPacket>().isEmpty())
        scene.tick()
        assertEquals(scene.mine.method_5628(), received<BattleStartS2CPacket>().single().pokemonEntityId)
        val update = received<BattleUpdateS2CPacket>().single()
        assertEquals(scene.wild.method_5628(), update.enemyPokemonEntityId)
        assertArrayEquals(pikachuCooldowns, update.moveCooldownsMs)
        // The enemy carries field_5912 during the battle, and the last test checks that ending
        // removes it.
        assertTrue(class_1294.field_5912 in scene.wild.statusEffects)
        // Gyarados' Intimidate
        assertEquals(-1, RealTimeBattleManager.getStatStage(scene.mine.method_5628(), "atk"))
        assertTrue(RealTimeBattleManager.pendingPossessions.isEmpty())
    }

    @Test
    fun `the Pokemon follows the player's input, look and jump`() {
        val scene = Harness.scene().fighting()
        val player = scene.client.field_1724!!
        player.method_36456(90f)
        player.field_3913.field_3905 = 1f
        val x = scene.mine.method_23317()
        scene.tick()
        assertEquals(90f, scene.mine.method_36454())
        // Yaw 90 faces -X, at 0.18 a tick
        assertEquals(x - 0.18, scene.mine.method_23317(), 1e-6)

        player.field_3913.field_3904 = true
        scene.tick()
        assertTrue(scene.mine.method_23318() > 0.4)
        // Grounding it and zeroing its velocity sets up a second jump right after the first.
        scene.mine.method_33574(class_243(scene.mine.method_23317(), 0.0, scene.mine.method_23321()))
        scene.mine.method_18799(class_243.field_1353)
        scene.tick()
        // A second jump within 2 s is refused
        assertEquals(0.0, scene.mine.method_23318())
    }

    @Test
    fun `a flying Pokemon hovers about two blocks up`() {
        val scene = Harness.scene("pidgey:30").fighting()
        // After 40 ticks it flies without gravity and stays between 0.5 and 3 blocks up.
        scene.ticks(40)
        assertTrue(scene.mine.noGravity)
        assertTrue(scene.mine.method_23318() in 0.5..3.0, "y ${scene.mine.method_23318()}")
    }

    @Test
    fun `non-finite input, a stunned Pokemon and a player outside a battle are ignored`() {
        val scene = Harness.scene().fighting()
        scene.client.field_1724!!.method_36456(45f)
        // A NaN field drops the whole packet, so the yaw stays 0 rather than 90.
        ClientPlayNetworking.send(PokemonMoveC2SPacket(Float.NaN, 0f, false, 90f, 0f))
        scene.server.tick()
        assertEquals(0f, scene.mine.method_36454())
        RealTimeBattleManager.stunnedEntities[scene.mine.method_5667()] = System.currentTimeMillis() + 8000
        // A stun still running drops the next movement, which would have carried yaw 45.
        scene.tick()
        assertEquals(0f, scene.mine.method_36454())
        RealTimeBattleManager.activeBattles.clear()
        RealTimeBattleManager.stunnedEntities.clear()
        // With no active battle, the same input is ignored.
        scene.tick()
        assertEquals(0f, scene.mine.method_36454())
    }

    @Test
    fun `an attack spends PP, damages the enemy, applies its status and plays its effects`() {
        val scene = Harness.scene().fighting()
        // Counts the effect runs before the press so that exactly one more can be checked.
        val runs = ActionEffects.actionEffects.values.single().contexts.size
        scene.pressed("move1")
        assertEquals(listOf("Pikachu usou Thunderbolt! Tirou 17.7% do HP."), logs())
        // One use takes PP from 15 to 14.
        assertEquals(14, scene.mine.pokemon.moveSet[0]!!.currentPp)
        // 17.7% of 95 is 16.8, which leaves 78.2, read here as 78.
        assertEquals(78, scene.wild.method_6032().toInt())
        // Thunderbolt's par status from the registry lands on the enemy.
        assertEquals(Statuses.PARALYSIS, scene.wild.pokemon.status?.status)
        assertEquals(runs + 1, ActionEffects.actionEffects.values.single().contexts.size)
        assertTrue(scene.world.sounds.any { it.first == class_3417.field_14865 })
        assertTrue(scene.world.particles.isNotEmpty())
    }

    @Test
    fun `a physical hit knocks the enemy back`() {
        val scene = Harness.scene("squirtle:50").fighting()
        // The AI sets its Pokémon's velocity every tick
        RealTimeEnemyAI.aiBattles.clear()
        scene.pressed("move2")
        // Bite is physical, so the enemy is pushed away along z.
        assertTrue(scene.wild.method_23321() > 5.6, "z ${scene.wild.method_23321()}")
    }

    @Test
    fun `the enemy approaches and attacks the player's Pokemon on its cooldown`() {
        // Machop's damaging moves are physical: it closes in to 3 blocks, and Tackle's cooldown is 92 ticks, Close Combat's 156
        val scene = Harness.scene(wild = "machop:50").fighting()
        val z = scene.wild.method_23321()
        // 160 ticks cover Close Combat's 156-tick cooldown, so at least one enemy attack must have
        // landed.
        scene.ticks(160)
        assertTrue(scene.wild.method_23321() < z)
        assertTrue(logs().any { it.startsWith("§cOPONENTE: §fO oponente Machop usou") }, logs().toString())
        assertTrue(scene.mine.method_6032() < scene.mine.method_6063())
    }

    @Test
    fun `a fainted enemy gives experience and EVs, and Battle Bond turns Greninja into Ash`() {
        val scene = Harness.scene("greninja:60", "pidgey:5").fighting()
        val greninja = scene.mine.pokemon
        val xp = greninja.experience
        scene.pressed("move2")
        assertTrue("§aVocê venceu! Pidgey desmaiou!" in logs(), logs().toString())
        assertTrue(greninja.experience > xp)
        // Defeating Pidgey yields exactly one Speed EV.
        assertEquals(1, greninja.evs[Stats.SPEED])
        // After the knockout, Battle Bond turns Greninja into the Ash form.
        assertEquals("Ash", greninja.form.name)
        assertEquals(1, received<BattleEndS2CPacket>().size)
    }

    @Test
    fun `the player's Pokemon fainting ends the battle in defeat`() {
        // Gyarados' blow ends the battle in the manager's check; the AI tells the defeat on the next tick
        val scene = Harness.scene("pidgey:5", "gyarados:60").fighting()
        var ticks = 0
        // Ticks until BattleEnd, with 600 as a bound so a stuck battle fails the test instead of
        // looping forever.
        while (received<BattleEndS2CPacket>().isEmpty() && ticks++ < 600) scene.tick()
        // One more tick lets the AI send the defeat line.
        scene.tick()
        assertEquals(0f, scene.party.get(0)!!.entity!!.method_6032())
        assertEquals("§cSeu Pokémon foi derrotado!", logs().last(), logs().toString())
        assertEquals(1, received<BattleEndS2CPacket>().size)
    }

    @Test
    fun `a thrown ball captures the enemy and ends the battle`() {
        val scene = Harness.scene().fighting()
        // Capture mode, then the first move button throws the first listed ball, which comes from
        // slot 0.
        scene.pressed("capture").pressed("move1")
        assertEquals(listOf("§eJogou Poke ball!"), logs())
        assertTrue(scene.player.method_31548().method_5438(0).method_7960())
        // Ten ticks in, the ball holds the enemy while the AI still keeps the battle.
        scene.ticks(10)
        // The ball holds the enemy: the AI keeps the battle, so it could go on if the capture failed
        assertTrue(scene.wild.busyLocks.isNotEmpty() && RealTimeEnemyAI.aiBattles.isNotEmpty())
        scene.ticks(30)
        assertEquals(listOf("§eJogou Poke ball!", "§aCaptura concluída! Batalha encerrada."), logs())
        // The caught Pokémon joins as the third party member, after Pikachu and Squirtle.
        assertSame(scene.wild.pokemon, scene.party.get(2))
        assertTrue(RealTimeEnemyAI.aiBattles.isEmpty())
    }

    @Test
    fun `switching recalls the Pokemon and sends out the next able one`() {
        val scene = Harness.scene().fighting()
        val pikachu = scene.mine
        scene.pressed("swap")
        assertTrue(pikachu.method_31481())
        val squirtle = scene.mine
        assertEquals("Squirtle", squirtle.pokemon.species.name)
        val update = received<BattleUpdateS2CPacket>().single()
        assertEquals(squirtle.method_5628(), update.newPokemonEntityId)
        // Squirtle's own cooldowns replace Pikachu's.
        assertArrayEquals(longArrayOf(3200, 4800, 2500, 2500), update.moveCooldownsMs)
        assertEquals("§aVai, Squirtle!", logs().single())
    }

    @Test
    fun `ending a battle restores the enemy and the player and removes same-name dummies`() {
        val scene = Harness.scene(wild = "gyarados:40")
        scene.battle()
        scene.tick()
        // An entity named like the player, which ending the battle must remove.
        val dummy = class_1297(scene.world, 0.6, 1.8).apply { name = "Player" }
        scene.world.method_8649(dummy)
        // The damage comes first so that the restore to full HP can be seen.
        scene.wild.method_5643(scene.wild.method_48923().method_48831(), 10f)
        RealTimeBattleManager.endBattle(scene.player)
        assertEquals(scene.wild.method_6063(), scene.wild.method_6032())
        assertFalse(class_1294.field_5912 in scene.wild.statusEffects)
        assertFalse(scene.player.invulnerable)
        assertSame(scene.player, scene.player.cameraEntity)
        assertTrue(dummy.method_31481())
        assertEquals(1, received<BattleEndS2CPacket>().size)
    }
}
