// Stand-in for MoLang (com.bedrockk.molang): values.
package com.bedrockk.molang.runtime.value

interface MoValue

class DoubleValue(val value: Double) : MoValue
