// Stand-in for MoLang (com.bedrockk.molang): a runtime whose query struct holds functions.
package com.bedrockk.molang.runtime

import com.bedrockk.molang.runtime.struct.QueryStruct

class MoParams(val params: List<Any> = emptyList())

class MoLangEnvironment {
    val query = QueryStruct()
}

class MoLangRuntime {
    val environment = MoLangEnvironment()
}
