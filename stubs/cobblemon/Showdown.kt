// Stand-in for Cobblemon 1.6's Showdown service: registry data from stubs/data.
package com.cobblemon.mod.common.battles.runner

import com.google.gson.JsonElement
import com.google.gson.JsonParser

interface ShowdownService {
    fun getRegistryData(type: String): JsonElement

    companion object {
        var service: ShowdownService = object : ShowdownService {
            override fun getRegistryData(type: String): JsonElement =
                javaClass.classLoader.getResourceAsStream("${type}s.json")!!.reader().use { JsonParser.parseReader(it) }
        }
    }
}
