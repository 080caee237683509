// Stand-in for Cobblemon 1.6's MoLang setup.
package com.cobblemon.mod.common.api.molang

import com.bedrockk.molang.runtime.MoLangRuntime

object MoLangFunctions {
    fun MoLangRuntime.setup(): MoLangRuntime = this
}
