// The stand-in host's main: boots the mod as Fabric would, builds one scene and plays it from the
// player's actions on standard input, at 20 ticks a second. See the README for the actions.
package host

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.CobblemonMemories
import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.events.BattleStartedPreEvent
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.item.CobblemonItems
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.PokemonSpecies
import java.io.File
import java.lang.reflect.Modifier
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.loader.StandInLoader
import net.minecraft.class_1799
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.class_332
import net.minecraft.class_746
import net.minecraft.class_9779
import net.minecraft.server.MinecraftServer

/** A started server with the player, their party and balls, and a wild Pokémon a few blocks ahead on flat ground. */
class Scene(partySpec: String, wildSpec: String, balls: Int, seed: Long) {
    val server = MinecraftServer(seed)
    val world = server.world
    val player = class_3222(server, world, "Player")
    val client: class_310
    val party = Cobblemon.storage.getParty(player)
    val wild: PokemonEntity

    init {
        server.start()
        world.method_8649(player)
        server.method_3760().players.add(player)
        player.method_33574(class_243(0.5, 0.0, 0.5))
        partySpec.split(',').forEach { party.add(pokemon(it)) }
        for (slot in 0 until balls.coerceAtMost(36)) player.method_31548().main[slot] = class_1799(CobblemonItems.POKE_BALL, 1)
        wild = pokemon(wildSpec).sendOut(world, class_243(0.5, 0.0, 5.5), null)
        client = class_310(class_746(world, "Player", player.method_31548()))
        ClientPlayNetworking.serverPlayer = player
    }

    private fun pokemon(spec: String): Pokemon {
        val (species, level) = spec.trim().split(':')
        return Pokemon(PokemonSpecies.getByName(species) ?: error("Espécie desconhecida: $species"), level.toInt(), world.random)
    }

    /** The Pokémon in the party, in slot order. */
    fun members() = (0 until party.size()).mapNotNull { party.get(it) }

    fun lead() = members().first { it.currentHealth > 0 }

    /** The player throws out their lead, between them and the wild Pokémon. */
    fun sendOut() = lead().let { it.entity ?: it.sendOut(world, class_243(0.5, 0.0, 2.0), null) }

    /** Engages the wild Pokémon as Cobblemon does: BATTLE_STARTED_PRE, then the lead sent out if it isn't yet. */
    fun battle(): BattleStartedPreEvent {
        val lead = lead()
        val battle = PokemonBattle(listOf(
            PlayerBattleActor(player.method_5667(), mutableListOf(BattlePokemon(lead)), server),
            PokemonBattleActor(wild.method_5667(), BattlePokemon(wild.pokemon))
        ))
        // Here the battle is registered, and both entities tagged with its id, before
        // BATTLE_STARTED_PRE is posted, and all of that stays even when the event is canceled;
        // Cobblemon posts the event first and starts nothing on a cancel.
        Cobblemon.battleRegistry.startBattle(battle)
        listOfNotNull(lead.entity, wild).forEach {
            it.battleId = battle.battleId
            it.method_18868().method_18878(CobblemonMemories.POKEMON_BATTLE, battle.battleId)
        }
        val event = BattleStartedPreEvent(battle)
        CobblemonEvents.BATTLE_STARTED_PRE.post(event)
        if (!event.isCanceled) println("(a batalha por turnos do Cobblemon começaria aqui: ela não é reconstruída neste host)")
        sendOut()
        return event
    }

    fun press(key: String) = KeyBindingHelper.keyBindings.first { it.translationKey.endsWith(".$key") }.press()

    /** A client tick, then a server tick. */
    fun tick() {
        client.tick()
        server.tick()
    }

    fun hud(): class_332 = class_332(854, 480).also { HudRenderCallback.EVENT.invoker().onHudRender(it, object : class_9779 {}) }

    fun state() {
        val out = members().firstNotNullOfOrNull { it.entity }
        for ((who, e) in listOf("Seu Pokémon" to out, "Selvagem" to wild)) {
            if (e == null) println("$who: nenhum") else println("$who: ${describe(e.pokemon)}, pos ${e.method_19538()}${if (e.method_31481()) ", removido" else ""}")
        }
        println("Equipe: " + members().joinToString("; ") { describe(it) })
        println("Pokébolas: " + player.method_31548().main.filter { it.method_7909() == CobblemonItems.POKE_BALL }.sumOf { it.method_7947() })
    }

    private fun describe(p: Pokemon) = "${p.species.name} Nv.${p.level} HP ${p.currentHealth}/${p.maxHealth}" +
        " status ${p.status?.status ?: "nenhum"} forma ${p.form.name} XP ${p.experience}"

    /** Runs one action; false to stop. */
    fun run(line: String): Boolean {
        val words = line.trim().split(Regex("\\s+"))
        val input = client.field_1724!!.field_3913
        when (words[0]) {
            "", "#" -> {}
            "sendout" -> sendOut()
            "battle" -> battle()
            "press" -> press(words[1])
            "walk" -> { input.field_3905 = words[1].toFloat(); input.field_3907 = words[2].toFloat(); input.field_3904 = words.getOrNull(3) == "jump" }
            "look" -> client.field_1724!!.run { method_36456(words[1].toFloat()); method_36457(words[2].toFloat()) }
            "tick" -> repeat(words[1].toInt()) {
                val start = System.currentTimeMillis()
                tick()
                Thread.sleep((50 - (System.currentTimeMillis() - start)).coerceAtLeast(0))
            }
            "hud" -> hud().run { drawnStrings.forEach { println("  hud: $it") }; save(File(words[1])) }
            "state" -> state()
            "quit" -> return false
            else -> println("Ação desconhecida: $line")
        }
        return true
    }
}

/** A payload as it arrives at the client, its fields decoded. */
fun describe(payload: Any) = payload.javaClass.simpleName + payload.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
    .joinToString(", ", "(", ")") { f -> f.isAccessible = true; f.get(payload).let { "${f.name}=${if (it is LongArray) it.contentToString() else it}" } }

fun main(args: Array<String>) {
    StandInLoader.launch()
    val scene = Scene(args.getOrElse(0) { "pikachu:50,squirtle:45" }, args.getOrElse(1) { "charmander:48" },
        args.getOrElse(2) { "5" }.toInt(), args.getOrElse(3) { "42" }.toLong())
    ClientPlayNetworking.onReceive = { println("<< ${describe(it)}") }
    for (line in System.`in`.bufferedReader().lineSequence()) {
        println("> $line")
        if (!scene.run(line)) break
    }
}
