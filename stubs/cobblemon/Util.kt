// Stand-in for Cobblemon 1.6's MoLang helpers.
package com.cobblemon.mod.common.util

import com.bedrockk.molang.runtime.MoLangRuntime
import com.bedrockk.molang.runtime.value.MoValue

fun MoLangRuntime.withQueryValue(name: String, value: MoValue): MoLangRuntime {
    environment.query.addFunction(name) { value }
    return this
}
