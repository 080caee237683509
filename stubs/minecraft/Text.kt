// Stand-in for Minecraft 1.21.1 (intermediary names): text and formatting.
package net.minecraft

/** StringVisitable */
interface class_5348 {
    val string: String
}

/** OrderedText: one wrapped line */
class class_5481(@JvmField val text: String) {
    override fun toString() = text
}

/** Formatting */
enum class class_124(val code: Char) {
    field_1060('a'), field_1061('c');

    override fun toString() = "§$code"
}

/** Text */
interface class_2561 : class_5348 {
    companion object {
        @JvmStatic fun method_43470(s: String): class_5250 = class_5250(s)
        @JvmStatic fun method_43473(): class_5250 = class_5250("")
    }
}

/** MutableText: literal content and one formatting */
class class_5250(override val string: String) : class_2561 {
    var formatting: class_124? = null
    fun method_27692(f: class_124): class_5250 = apply { formatting = f }
    override fun toString() = string
}
