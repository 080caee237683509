// Stand-in for Fabric Loader: reads fabric.mod.json from the class path and calls the mod's
// entrypoints, "main" then "client".
package net.fabricmc.loader

import com.google.gson.JsonParser
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.ModInitializer

object StandInLoader {
    fun launch() {
        val json = javaClass.classLoader.getResourceAsStream("fabric.mod.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
        val entrypoints = json.getAsJsonObject("entrypoints")
        for (side in listOf("main", "client")) {
            for (entry in entrypoints.getAsJsonArray(side) ?: continue) {
                val spec = entry.asJsonObject
                val type = Class.forName(spec.get("value").asString)
                // The Kotlin adapter takes an object through its INSTANCE field.
                val instance = if (spec.get("adapter")?.asString == "kotlin") type.getField("INSTANCE").get(null) else type.getDeclaredConstructor().newInstance()
                if (side == "main") (instance as ModInitializer).onInitialize() else (instance as ClientModInitializer).onInitializeClient()
            }
        }
    }
}
