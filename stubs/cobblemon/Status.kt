// Stand-in for Cobblemon 1.6's persistent statuses.
package com.cobblemon.mod.common.pokemon.status

class PersistentStatus(val name: String) {
    override fun toString() = name
}

class PersistentStatusContainer(val status: PersistentStatus)
