/*
 * Builds an in-memory table of move data from the move registry returned by ShowdownService, keyed
 * by move id. init reads each JSON move and reduces it to hit count, stat changes for the target
 * and for the user, status, volatile status, heal fraction and target. init must run before
 * getMoveData, which normalizes a name and looks it up in the shared map that init clears and
 * refills.
 */
package com.selnorix.pokken.battle.moves

import com.cobblemon.mod.common.battles.runner.ShowdownService
import com.google.gson.JsonArray
import com.selnorix.pokken.PokkenAddon

object RealTimeMoveRegistry {
    /**
     * Reduced form of one move: maxHits is the most hits it can land, boosts change the target's
     * stat stages, selfBoosts change the user's, and healPct of 0.0 means no healing.
     */
    data class RealTimeMoveData(
        val name: String,
        val maxHits: Int = 1,
        val boosts: Map<String, Int> = emptyMap(),
        val selfBoosts: Map<String, Int> = emptyMap(),
        val status: String? = null,
        val volatileStatus: String? = null,
        val healPct: Float = 0.0f,
        val target: String = "normal"
    )

    /**
     * Returns the same map that init fills, typed read-only rather than copied, so callers see
     * later reloads.
     */
    val movesData: Map<String, RealTimeMoveData>
        get() = moves

    private val moves = mutableMapOf<String, RealTimeMoveData>()

    fun init() {
        // Clearing first makes a repeated init replace the table instead of merging with old
        // entries; if loading fails partway, the moves read before the failure stay.
        moves.clear()
        try {
            val movesJson = ShowdownService.service.getRegistryData("move")
            if (movesJson is JsonArray) {
                for (i in 0 until movesJson.size()) {
                    val jsMove = movesJson.get(i).asJsonObject
                    // Entries without an id are skipped, since the id is the map key.
                    val id = jsMove.get("id")?.asString ?: continue

                    var maxHits = 1
                    if (jsMove.has("multihit")) {
                        val multihit = jsMove.get("multihit")
                        if (multihit.isJsonArray) {
                            // A range such as [2, 5]: take the upper bound
                            maxHits = multihit.asJsonArray.map { it.asInt }.maxOrNull() ?: 1
                        } else if (multihit.isJsonPrimitive) {
                            // A single number is a fixed hit count, so 2 gives maxHits 2.
                            maxHits = multihit.asInt
                        }
                    }

                    val boosts = mutableMapOf<String, Int>()
                    if (jsMove.has("boosts")) {
                        val b = jsMove.getAsJsonObject("boosts")
                        b.entrySet().forEach { boosts[it.key] = it.value.asInt }
                    }

                    val selfBoosts = mutableMapOf<String, Int>()
                    if (jsMove.has("self") && jsMove.getAsJsonObject("self").has("boosts")) {
                        val b = jsMove.getAsJsonObject("self").getAsJsonObject("boosts")
                        b.entrySet().forEach { selfBoosts[it.key] = it.value.asInt }
                    }

                    var status: String? = if (jsMove.has("status")) jsMove.get("status").asString else null
                    var volatileStatus: String? =
                        if (jsMove.has("volatileStatus")) jsMove.get("volatileStatus").asString else null

                    // Secondary effects override the primary status values
                    if (jsMove.has("secondary") && jsMove.get("secondary").isJsonObject) {
                        val sec = jsMove.getAsJsonObject("secondary")
                        if (sec.has("status")) status = sec.get("status").asString
                        if (sec.has("volatileStatus")) volatileStatus = sec.get("volatileStatus").asString
                    } else if (jsMove.has("secondaries") && jsMove.get("secondaries").isJsonArray) {
                        val secArray = jsMove.getAsJsonArray("secondaries")
                        // Only the first entry of secondaries is read, so later entries never
                        // change status.
                        if (secArray.size() > 0) {
                            val sec = secArray.get(0).asJsonObject
                            if (sec.has("status")) status = sec.get("status").asString
                            if (sec.has("volatileStatus")) volatileStatus = sec.get("volatileStatus").asString
                        }
                    }

                    var healPct = 0.0f
                    if (jsMove.has("heal")) {
                        val healArray = jsMove.getAsJsonArray("heal")
                        if (healArray.size() == 2) {
                            // A pair such as [1, 2] is read as a fraction, and 1 / 2 gives healPct
                            // 0.5; arrays of any other length leave it at 0.
                            healPct = healArray.get(0).asFloat / healArray.get(1).asFloat
                        }
                    }

                    val target = if (jsMove.has("target")) jsMove.get("target").asString else "normal"
                    // A move that targets its user keeps its stat changes in boosts (Swords Dance)
                    if (target == "self") {
                        selfBoosts.putAll(boosts)
                        boosts.clear()
                    }

                    moves[id] = RealTimeMoveData(id, maxHits, boosts, selfBoosts, status, volatileStatus, healPct, target)
                }
            }
            PokkenAddon.LOGGER.info("Carregado ${movesData.size} moves no RealTimeMoveRegistry!")
        } catch (e: Exception) {
            // A field of an unexpected JSON type throws and ends the whole load, which is only
            // logged, so getMoveData can return null for any move.
            PokkenAddon.LOGGER.error("Erro ao carregar os moves no RealTimeMoveRegistry: ${e.message}")
        }
    }

    fun getMoveData(moveName: String): RealTimeMoveData? {
        // Lowercases the name and strips spaces and underscores, so "Swords Dance" and
        // "swords_dance" both look up "swordsdance"; an unknown name gives null.
        return movesData[moveName.lowercase().replace(" ", "").replace("_", "")]
    }
}
