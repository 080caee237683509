// Stand-in for Minecraft 1.21.1's client (intermediary names): text renderer, matrices, draw context, window and key bindings.
package net.minecraft

import com.mojang.blaze3d.systems.RenderSystem
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.ceil

/** The sixteen colours of "§0".."§f", as Minecraft's Formatting has them. */
private val FORMAT_COLORS = intArrayOf(
    0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
    0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF,
)
private val COLOR_CODE = Regex("§[0-9a-fA-FrR]")

/** Walks s as Minecraft does: "§x" codes take no place (a colour code sets the colour, "§r" resets it);
 *  f gets the index in s, the char and its colour for every other char. */
private inline fun walkText(s: String, color: Int, f: (Int, Char, Int) -> Unit) {
    var c = color
    var i = 0
    while (i < s.length) {
        if (s[i] == '§') {
            val code = s.getOrNull(i + 1)?.lowercaseChar()
            val k = if (code == null) -1 else "0123456789abcdef".indexOf(code)
            if (k >= 0) c = (color and 0xFF000000.toInt()) or FORMAT_COLORS[k] else if (code == 'r') c = color
            i += 2
            continue
        }
        f(i, s[i], c)
        i++
    }
}

/** TextRenderer: fixed-width glyphs of 6 px */
class class_327 {
    @JvmField val field_2000 = 9

    fun method_1727(s: String): Int {
        var n = 0
        walkText(s, 0) { _, _, _ -> n++ }
        return n * 6
    }

    /** wrapLines: breaks at spaces (the space at a break is dropped), splits a too-long word by characters;
     *  a colour code still in force carries over to the next line, as Minecraft keeps the style. */
    fun method_1728(text: class_5348, width: Int): List<class_5481> {
        val lines = mutableListOf<String>()
        for (paragraph in text.string.split('\n')) {
            var line = ""
            for (word in paragraph.split(' ')) {
                val joined = if (line.isEmpty()) word else "$line $word"
                if (method_1727(joined) <= width) { line = joined; continue }
                if (line.isNotEmpty()) lines += line
                line = word
                while (method_1727(line) > width) {
                    var end = line.length
                    var n = 0
                    walkText(line, 0) { i, _, _ -> if (n++ * 6 + 6 > width && n > 1 && end == line.length) end = i }
                    lines += line.substring(0, end)
                    line = line.substring(end)
                }
            }
            lines += line
        }
        var carry = ""
        return lines.map { l -> (carry + l).also { carry = COLOR_CODE.findAll(it).lastOrNull()?.value ?: "" } }.map(::class_5481)
    }
}

/** MatrixStack: 2D affine, x' = tx + sx * x, y' = ty + sy * y */
class class_4587 {
    private class Entry(var tx: Float, var ty: Float, var sx: Float, var sy: Float)
    private val stack = ArrayDeque(listOf(Entry(0f, 0f, 1f, 1f)))
    private val top get() = stack.last()

    fun method_22903() = top.let { stack.addLast(Entry(it.tx, it.ty, it.sx, it.sy)) }
    fun method_22909() { check(stack.size > 1) { "MatrixStack popped past its base" }; stack.removeLast() }
    /** translate, in the current (scaled) space */
    fun method_46416(x: Float, y: Float, z: Float) { top.tx += top.sx * x; top.ty += top.sy * y }
    fun method_22905(x: Float, y: Float, z: Float) { top.sx *= x; top.sy *= y }

    /** The screen point of local (x, y). */
    fun mapX(x: Float) = top.tx + top.sx * x
    fun mapY(y: Float) = top.ty + top.sy * y
}

/** DrawContext: paints onto image, recording every string drawn */
class class_332(val width: Int, val height: Int) {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
    val drawnStrings = mutableListOf<String>()
    private val matrices = class_4587()
    private val scissors = ArrayDeque<IntArray>()

    fun method_51448(): class_4587 = matrices

    /** fill: corners in either order, ARGB colour tinted by the shader colour */
    fun method_25294(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) =
        paint(screenRect(minOf(x1, x2), minOf(y1, y2), maxOf(x1, x2), maxOf(y1, y2)), tint(color))

    /** drawTexture: a blank placeholder of the drawn size */
    fun method_25290(texture: class_2960, x: Int, y: Int, u: Float, v: Float, width: Int, height: Int, textureWidth: Int, textureHeight: Int) =
        box(screenRect(x, y, x + width, y + height), tint(0x80C8C8C8.toInt()), tint(0xFF707070.toInt()))

    /** drawText; returns the x after the text (plus 1 with a shadow, as Minecraft does) */
    fun method_51433(renderer: class_327, text: String, x: Int, y: Int, color: Int, shadow: Boolean): Int {
        drawnStrings += text
        // Minecraft draws text whose alpha is below 4 (top six bits clear) fully opaque
        val c = if (color and 0xFC000000.toInt() == 0) color or 0xFF000000.toInt() else color
        if (shadow) glyphs(text, x + 1, y + 1, c, dark = true)
        glyphs(text, x, y, c, dark = false)
        return x + renderer.method_1727(text) + if (shadow) 1 else 0
    }

    fun method_51430(renderer: class_327, text: class_5481, x: Int, y: Int, color: Int, shadow: Boolean): Int =
        method_51433(renderer, text.text, x, y, color, shadow)

    /** enableScissor, in screen coordinates, intersected with the one in force */
    fun method_44379(x1: Int, y1: Int, x2: Int, y2: Int) {
        val r = intArrayOf(x1, y1, x2, y2)
        scissors.lastOrNull()?.let { o -> r[0] = maxOf(r[0], o[0]); r[1] = maxOf(r[1], o[1]); r[2] = minOf(r[2], o[2]); r[3] = minOf(r[3], o[3]) }
        scissors.addLast(r)
    }

    fun method_44380() { check(scissors.isNotEmpty()) { "Scissor stack underflow" }; scissors.removeLast() }

    fun save(file: File) {
        file.absoluteFile.parentFile?.mkdirs()
        ImageIO.write(image, "png", file)
    }

    internal fun drawEntityPlaceholder(x1: Int, y1: Int, x2: Int, y2: Int) =
        box(screenRect(minOf(x1, x2), minOf(y1, y2), maxOf(x1, x2), maxOf(y1, y2)), 0xFF404040.toInt(), 0xFF9A9A9A.toInt())

    private fun glyphs(s: String, x: Int, y: Int, color: Int, dark: Boolean) {
        var n = 0
        walkText(s, color) { _, ch, c ->
            val k = if (dark) (c and 0xFF000000.toInt()) or ((c and 0xFCFCFC) shr 2) else c // shadow: rgb / 4
            if (ch != ' ') paint(screenRect(x + n * 6, y, x + n * 6 + 5, y + 7), k)
            n++
        }
    }

    /** The pixels whose centres the transformed local rect covers: x1, y1 inclusive, x2, y2 exclusive. */
    private fun screenRect(x1: Int, y1: Int, x2: Int, y2: Int): IntArray {
        fun px(v: Float) = ceil(v - 0.5f).toInt()
        val (ax, bx) = px(matrices.mapX(x1.toFloat())) to px(matrices.mapX(x2.toFloat()))
        val (ay, by) = px(matrices.mapY(y1.toFloat())) to px(matrices.mapY(y2.toFloat()))
        return intArrayOf(minOf(ax, bx), minOf(ay, by), maxOf(ax, bx), maxOf(ay, by))
    }

    /** A filled rect with a 1 px screen border, each pixel painted once. */
    private fun box(r: IntArray, fill: Int, edge: Int) {
        paint(intArrayOf(r[0] + 1, r[1] + 1, r[2] - 1, r[3] - 1), fill)
        paint(intArrayOf(r[0], r[1], r[2], minOf(r[1] + 1, r[3])), edge)
        paint(intArrayOf(r[0], maxOf(r[3] - 1, r[1] + 1), r[2], r[3]), edge)
        paint(intArrayOf(r[0], r[1] + 1, minOf(r[0] + 1, r[2]), r[3] - 1), edge)
        paint(intArrayOf(maxOf(r[2] - 1, r[0] + 1), r[1] + 1, r[2], r[3] - 1), edge)
    }

    private fun tint(argb: Int): Int {
        val s = RenderSystem.getShaderColor()
        fun ch(shift: Int, f: Float) = (((argb ushr shift) and 0xFF) * f.coerceIn(0f, 1f) + 0.5f).toInt() shl shift
        return ch(24, s[3]) or ch(16, s[0]) or ch(8, s[1]) or ch(0, s[2])
    }

    /** Source-over blending of argb on the screen rect r, clipped to the image and the scissor. */
    private fun paint(r: IntArray, argb: Int) {
        val a = argb ushr 24
        if (a == 0) return
        val clip = scissors.lastOrNull() ?: intArrayOf(0, 0, width, height)
        for (py in maxOf(r[1], clip[1], 0) until minOf(r[3], clip[3], height))
            for (px in maxOf(r[0], clip[0], 0) until minOf(r[2], clip[2], width)) {
                val d = image.getRGB(px, py)
                val da = (d ushr 24) * (255 - a) / 255
                val oa = a + da
                fun mix(shift: Int) = ((((argb ushr shift) and 0xFF) * a + ((d ushr shift) and 0xFF) * da) / oa) shl shift
                image.setRGB(px, py, (oa shl 24) or mix(16) or mix(8) or mix(0))
            }
    }
}

/** InventoryScreen */
class class_490 {
    companion object {
        /** drawEntity: a placeholder box where the entity would stand */
        @JvmStatic fun method_2486(context: class_332, x1: Int, y1: Int, x2: Int, y2: Int, size: Int, f: Float, mouseX: Float, mouseY: Float, entity: class_1309) =
            context.drawEntityPlaceholder(x1, y1, x2, y2)
    }
}

/** Window */
class class_1041(val scaledWidth: Int, val scaledHeight: Int) {
    fun method_4486() = scaledWidth
    fun method_4502() = scaledHeight
}

/** InputUtil */
class class_3675 {
    /** InputUtil.Type: KEYSYM, SCANCODE, MOUSE */
    enum class class_307 { field_1668, field_1671, field_1672 }
}

/** KeyBinding: counts pending presses */
class class_304(val translationKey: String, val type: class_3675.class_307, val code: Int, val category: String) {
    private var timesPressed = 0

    /** For the host: one press of the key. */
    fun press() { timesPressed++ }

    /** wasPressed: consumes one pending press */
    fun method_1436(): Boolean = (timesPressed > 0).also { if (it) timesPressed-- }

    /** getBoundKeyLocalizedText */
    fun method_16007(): class_2561 = class_2561.method_43470(when {
        type == class_3675.class_307.field_1672 -> when (code) {
            0 -> "Left Button"; 1 -> "Right Button"; 2 -> "Middle Button"; else -> "Button ${code + 1}"
        }
        type == class_3675.class_307.field_1668 && (code in 65..90 || code in 48..57) -> code.toChar().toString()
        type == class_3675.class_307.field_1668 && code == 32 -> "Space"
        else -> "Key $code"
    })
}
