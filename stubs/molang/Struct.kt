// Stand-in for MoLang (com.bedrockk.molang): the query struct.
package com.bedrockk.molang.runtime.struct

import com.bedrockk.molang.runtime.MoParams
import com.bedrockk.molang.runtime.value.MoValue

class QueryStruct : MoValue {
    val functions = mutableMapOf<String, (MoParams) -> Any>()
    fun addFunction(name: String, function: (MoParams) -> Any) { functions[name] = function }
}
