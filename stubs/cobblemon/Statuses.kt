// Stand-in for Cobblemon 1.6's status registry.
package com.cobblemon.mod.common.api.pokemon.status

import com.cobblemon.mod.common.pokemon.status.PersistentStatus

/**
 * Bare names, without Cobblemon's messages or durations.
 */
object Statuses {
    val BURN = PersistentStatus("burn")
    val FROZEN = PersistentStatus("frozen")
    val PARALYSIS = PersistentStatus("paralysis")
    val POISON = PersistentStatus("poison")
    val POISON_BADLY = PersistentStatus("poison_badly")
    val SLEEP = PersistentStatus("sleep")
}
