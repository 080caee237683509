// Stand-in for Cobblemon 1.6's Pokémon, species (from stubs/data/species.json), forms and abilities.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.moves.MoveSet
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource
import com.cobblemon.mod.common.api.pokemon.feature.SpeciesFeature
import com.cobblemon.mod.common.api.pokemon.feature.StringSpeciesFeature
import com.cobblemon.mod.common.api.pokemon.stats.EvSource
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.status.PersistentStatus
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_5819

enum class Gender { MALE, FEMALE, GENDERLESS }

class Ability(val name: String)

class FlyBehaviour(val canFly: Boolean)
class MovingBehaviour(canFly: Boolean) { val fly = FlyBehaviour(canFly) }
class FormBehaviour(canFly: Boolean) { val moving = MovingBehaviour(canFly) }

class FormData(val name: String, val aspects: List<String>, canFly: Boolean) {
    val behaviour = FormBehaviour(canFly)
}

class Species(id: String, json: JsonObject) {
    val name: String = json.get("name").asString
    val resourceIdentifier = class_2960("cobblemon", id)
    val types: List<ElementalType> = json.getAsJsonArray("types").map { ElementalTypes.get(it.asString)!! }
    val baseStats = stats(json.getAsJsonObject("baseStats"))
    val evYield = stats(json.getAsJsonObject("evYield"))
    val abilities = json.getAsJsonArray("abilities").map { it.asString }
    val baseExperienceYield = json.get("baseExperienceYield").asInt
    val experienceGroup = ExperienceGroup.valueOf(json.get("experienceGroup").asString.uppercase())
    val maleRatio = json.get("maleRatio").asDouble
    val hitbox = json.getAsJsonArray("hitbox").map { it.asDouble }
    val moves = json.getAsJsonArray("moves").map { it.asString }
    val features = json.getAsJsonObject("features")?.entrySet()?.associate { it.key to it.value.asString } ?: emptyMap()
    val standardForm = FormData("Normal", emptyList(), json.get("canFly").asBoolean)
    val forms = json.getAsJsonArray("forms")?.map { f ->
        FormData(f.asJsonObject.get("name").asString, f.asJsonObject.getAsJsonArray("aspects").map { it.asString }, standardForm.behaviour.moving.fly.canFly)
    } ?: emptyList()

    private fun stats(o: JsonObject): Map<Stat, Int> = Stats.values().associateWith { o.get(it.showdownId)?.asInt ?: 0 }
}

object PokemonSpecies {
    private val species = javaClass.classLoader.getResourceAsStream("species.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
        .entrySet().associate { it.key to Species(it.key, it.value.asJsonObject) }

    fun getByName(name: String) = species[name.lowercase()]
}

/** EVs: at most 252 in a stat and 510 in all. */
class EVs {
    private val values = mutableMapOf<Stat, Int>()
    operator fun get(stat: Stat) = values[stat] ?: 0
    fun add(stat: Stat, amount: Int, source: EvSource): Int {
        val added = amount.coerceAtMost(252 - get(stat)).coerceAtMost(510 - values.values.sum()).coerceAtLeast(0)
        values[stat] = get(stat) + added
        return added
    }
}

class Pokemon(val species: Species, level: Int, random: class_5819) {
    var level = level
        private set
    /**
     * Always the species' first listed ability in this stub, unlike Cobblemon, which picks one of
     * the species' ability choices at random.
     */
    var ability = Ability(species.abilities.first())
    val gender = when {
        species.maleRatio < 0 -> Gender.GENDERLESS
        random.method_43057() < species.maleRatio -> Gender.MALE
        else -> Gender.FEMALE
    }
    val evs = EVs()
    val experienceGroup = species.experienceGroup
    var experience = experienceGroup.getExperience(level)
        private set
    /**
     * Takes the species' first four listed moves regardless of level, unlike Cobblemon, which
     * fills the move set from the species' level-up learnset.
     */
    val moveSet = MoveSet(species.moves.map { Moves.getByName(it)!!.create() })
    val features = species.features.map { StringSpeciesFeature(it.key, it.value) }
    var aspects = emptySet<String>()
        private set
    var status: PersistentStatusContainer? = null
    var entity: PokemonEntity? = null
    /** The player whose party holds it; null for a wild Pokémon. */
    var ownerUuid: UUID? = null

    val form get() = species.forms.firstOrNull { aspects.containsAll(it.aspects) } ?: species.standardForm
    val primaryType get() = species.types.first()
    val secondaryType get() = species.types.getOrNull(1)
    val maxHealth get() = getStat(Stats.HP)

    /** In step with the entity's health. */
    var currentHealth = 0
        set(value) {
            field = value.coerceIn(0, maxHealth)
            entity?.let { if (it.healthPoints() != field) it.method_6033(field.toFloat()) }
        }

    init {
        currentHealth = maxHealth
        updateAspects()
    }

    /** The usual formula, without IVs or nature. */
    fun getStat(stat: Stat): Int {
        val core = (2 * species.baseStats.getValue(stat) + evs[stat] / 4) * level / 100
        return if (stat == Stats.HP) core + level + 10 else core + 5
    }

    fun heal() {
        currentHealth = maxHealth
        status = null
        moveSet.getMoves().forEach { it.currentPp = it.maxPp }
    }

    fun applyStatus(status: PersistentStatus) { this.status = PersistentStatusContainer(status) }

    /** Raises the level through the experience group; the lost HP stays lost. */
    fun addExperience(source: ExperienceSource, xp: Int) {
        val hpBefore = maxHealth
        // Gaining levels here teaches no moves and starts no evolution, unlike Cobblemon, where
        // reaching a level can teach moves from the learnset.
        experience += xp
        while (level < 100 && experience >= experienceGroup.getExperience(level + 1)) level++
        currentHealth += maxHealth - hpBefore
    }

    fun addExperienceWithPlayer(player: class_3222, source: ExperienceSource, xp: Int) = addExperience(source, xp)

    inline fun <reified T : SpeciesFeature> getFeature(name: String) = features.firstOrNull { it.name == name } as? T
    fun markFeatureDirty(feature: SpeciesFeature) {}
    fun updateAspects() { aspects = features.map { it.value }.toSet() }

    /**
     * The illusion argument is ignored in this stub, unlike Cobblemon, which uses it to make the
     * sent-out entity look like another Pokémon.
     */
    fun sendOut(level: class_3218, position: class_243, illusion: Any?): PokemonEntity {
        val entity = PokemonEntity(level, this)
        entity.method_33574(position)
        level.method_8649(entity)
        return entity
    }
}
