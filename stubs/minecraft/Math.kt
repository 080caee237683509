// Stand-in for Minecraft 1.21.1 (intermediary names): vectors, boxes, block positions, identifiers and random.
package net.minecraft

import kotlin.math.floor
import kotlin.math.sqrt

interface class_2374 {
    fun getX(): Double
    fun getY(): Double
    fun getZ(): Double
}

/** Vec3d */
class class_243(@JvmField val field_1352: Double, @JvmField val field_1351: Double, @JvmField val field_1350: Double) : class_2374 {
    override fun getX() = field_1352
    override fun getY() = field_1351
    override fun getZ() = field_1350
    fun method_1019(o: class_243) = method_1031(o.field_1352, o.field_1351, o.field_1350)
    fun method_1031(x: Double, y: Double, z: Double) = class_243(field_1352 + x, field_1351 + y, field_1350 + z)
    fun method_1020(o: class_243) = method_1031(-o.field_1352, -o.field_1351, -o.field_1350)
    fun method_1021(f: Double) = class_243(field_1352 * f, field_1351 * f, field_1350 * f)
    fun method_1033() = sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350)
    fun method_1022(o: class_243) = method_1020(o).method_1033()
    fun method_1029(): class_243 = method_1033().let { if (it < 1.0E-4) field_1353 else method_1021(1.0 / it) }
    /**
     * Compares with ==, so 0.0 equals -0.0, which Minecraft's Double.compare tells apart.
     */
    override fun equals(other: Any?) = other is class_243 && other.field_1352 == field_1352 && other.field_1351 == field_1351 && other.field_1350 == field_1350
    override fun hashCode() = listOf(field_1352, field_1351, field_1350).hashCode()
    /**
     * Prints two decimals; Minecraft prints each coordinate in full.
     */
    override fun toString() = "(%.2f, %.2f, %.2f)".format(field_1352, field_1351, field_1350)

    companion object {
        @JvmField val field_1353 = class_243(0.0, 0.0, 0.0)
    }
}

/** Box */
class class_238(x1: Double, y1: Double, z1: Double, x2: Double, y2: Double, z2: Double) {
    @JvmField val field_1323 = minOf(x1, x2)
    @JvmField val field_1322 = minOf(y1, y2)
    @JvmField val field_1321 = minOf(z1, z2)
    @JvmField val field_1320 = maxOf(x1, x2)
    @JvmField val field_1325 = maxOf(y1, y2)
    @JvmField val field_1324 = maxOf(z1, z2)

    constructor(a: class_243, b: class_243) : this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350)

    fun method_1014(d: Double) = class_238(field_1323 - d, field_1322 - d, field_1321 - d, field_1320 + d, field_1325 + d, field_1324 + d)
    fun method_1006(p: class_243) = p.field_1352 >= field_1323 && p.field_1352 < field_1320 &&
        p.field_1351 >= field_1322 && p.field_1351 < field_1325 && p.field_1350 >= field_1321 && p.field_1350 < field_1324
    fun method_994(o: class_238) = field_1323 < o.field_1320 && field_1320 > o.field_1323 &&
        field_1322 < o.field_1325 && field_1325 > o.field_1322 && field_1321 < o.field_1324 && field_1324 > o.field_1321
}

/** BlockPos */
data class class_2338(val x: Int, val y: Int, val z: Int) {
    fun method_10087(n: Int) = class_2338(x, y - n, z)

    companion object {
        @JvmStatic fun method_49638(p: class_2374) = class_2338(floor(p.getX()).toInt(), floor(p.getY()).toInt(), floor(p.getZ()).toInt())
    }
}

/** Identifier */
data class class_2960(val namespace: String, val path: String) {
    fun method_12832() = path
    override fun toString() = "$namespace:$path"

    companion object {
        @JvmStatic fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
        /**
         * A leading colon leaves an empty namespace and no character is checked; Minecraft falls
         * back to minecraft and throws on invalid ids.
         */
        @JvmStatic fun method_60654(id: String) = id.split(':', limit = 2).let { if (it.size == 2) class_2960(it[0], it[1]) else class_2960("minecraft", id) }
    }
}

/** util.math.random.Random: seedable */
class class_5819(seed: Long) {
    private val random = java.util.Random(seed)
    fun method_43048(bound: Int) = random.nextInt(bound)
    fun method_43055() = random.nextLong()
    fun method_43057() = random.nextDouble()
}
