// Stand-in for Cobblemon 1.6's action effects: one timeline, moves/tackle, whose run completes at once.
package com.cobblemon.mod.common.api.moves.animations

import com.bedrockk.molang.runtime.MoLangRuntime
import java.util.concurrent.CompletableFuture
import net.minecraft.class_1297
import net.minecraft.class_1937
import net.minecraft.class_2960

class ActionEffectTimeline(val id: class_2960) {
    /**
     * Every context passed to run, in order; Cobblemon's timeline keeps no such list.
     */
    val contexts = mutableListOf<ActionEffectContext>()

    fun run(context: ActionEffectContext): CompletableFuture<Unit> {
        contexts.add(context)
        return CompletableFuture.completedFuture(Unit)
    }
}

class ActionEffectContext(
    val actionEffect: ActionEffectTimeline,
    val providers: MutableList<Any> = mutableListOf(),
    val runtime: MoLangRuntime = MoLangRuntime(),
    val level: class_1937? = null
)

class UsersProvider(val entities: List<class_1297>) {
    constructor(vararg entities: class_1297) : this(entities.toList())
}

class TargetsProvider(val entities: List<class_1297>) {
    constructor(vararg entities: class_1297) : this(entities.toList())
}

object ActionEffects {
    val actionEffects = listOf("moves/tackle").map { class_2960("cobblemon", it) }.associateWith { ActionEffectTimeline(it) }
}
