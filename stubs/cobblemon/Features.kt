// Stand-in for Cobblemon 1.6's species features.
package com.cobblemon.mod.common.api.pokemon.feature

interface SpeciesFeature {
    val name: String
}

class StringSpeciesFeature(override val name: String, var value: String) : SpeciesFeature
