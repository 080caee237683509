// Stand-in for Minecraft 1.21.1 (intermediary names): worlds, blocks, raycasts, particles, sounds.
// Nothing is drawn or played: particles and sounds are recorded.
package net.minecraft

/** BlockState */
class class_2680(private val solid: Boolean) {
    fun method_26215() = !solid
}

/** ShapeContext */
class class_3726 private constructor(val entity: class_1297?) {
    companion object {
        @JvmStatic fun method_16195(entity: class_1297) = class_3726(entity)
    }
}

/** RaycastContext */
class class_3959(val start: class_243, val end: class_243, val shapeType: class_3960, val fluidHandling: class_242, val shapeContext: class_3726) {
    enum class class_3960 { field_17558 }
    enum class class_242 { field_1348 }
}

/** HitResult */
abstract class class_239(val pos: class_243) {
    enum class class_240 { field_1333, field_1332, field_1331 }
    abstract fun method_17783(): class_240
}

/** BlockHitResult */
class class_3965(pos: class_243, private val type: class_239.class_240) : class_239(pos) {
    override fun method_17783() = type
}

/** ParticleEffect */
interface class_2394

/** SimpleParticleType */
class class_2400(val name: String) : class_2394 {
    override fun toString() = name
}

/** ParticleTypes: each constant is known here by its intermediary name */
object class_2398 {
    @JvmField val field_11202 = class_2400("field_11202")
    @JvmField val field_11204 = class_2400("field_11204")
    @JvmField val field_11205 = class_2400("field_11205")
    @JvmField val field_11207 = class_2400("field_11207")
    @JvmField val field_11208 = class_2400("field_11208")
    @JvmField val field_11211 = class_2400("field_11211")
    @JvmField val field_11215 = class_2400("field_11215")
    @JvmField val field_11216 = class_2400("field_11216")
    @JvmField val field_11220 = class_2400("field_11220")
    @JvmField val field_11221 = class_2400("field_11221")
    @JvmField val field_11231 = class_2400("field_11231")
    @JvmField val field_11233 = class_2400("field_11233")
    @JvmField val field_11239 = class_2400("field_11239")
    @JvmField val field_11240 = class_2400("field_11240")
    @JvmField val field_11245 = class_2400("field_11245")
    @JvmField val field_11248 = class_2400("field_11248")
    @JvmField val field_11249 = class_2400("field_11249")
    @JvmField val field_11251 = class_2400("field_11251")
    @JvmField val field_17430 = class_2400("field_17430")
    @JvmField val field_22246 = class_2400("field_22246")
    @JvmField val field_28013 = class_2400("field_28013")
    @JvmField val field_29644 = class_2400("field_29644")
}

/** SoundEvent */
class class_3414(val id: class_2960) {
    override fun toString() = id.toString()
}

/** SoundEvents: each constant is known here by its intermediary name */
object class_3417 {
    private fun s(name: String) = class_3414(class_2960.method_60655("minecraft", name))
    @JvmField val field_14550 = s("field_14550")
    @JvmField val field_14575 = s("field_14575")
    @JvmField val field_14588 = s("field_14588")
    @JvmField val field_14671 = s("field_14671")
    @JvmField val field_14706 = s("field_14706")
    @JvmField val field_14785 = s("field_14785")
    @JvmField val field_14840 = s("field_14840")
    @JvmField val field_14858 = s("field_14858")
    @JvmField val field_14863 = s("field_14863")
    @JvmField val field_14865 = s("field_14865")
    @JvmField val field_14876 = s("field_14876")
    @JvmField val field_14970 = s("field_14970")
    @JvmField val field_14978 = s("field_14978")
    @JvmField val field_14999 = s("field_14999")
    @JvmField val field_15016 = s("field_15016")
    @JvmField val field_15019 = s("field_15019")
    @JvmField val field_15026 = s("field_15026")
    @JvmField val field_15037 = s("field_15037")
    @JvmField val field_15081 = s("field_15081")
    @JvmField val field_15102 = s("field_15102")
    @JvmField val field_15115 = s("field_15115")
    @JvmField val field_15231 = s("field_15231")
    @JvmField val field_20606 = s("field_20606")
    @JvmField val field_26980 = s("field_26980")
    @JvmField val field_28973 = s("field_28973")
}

/** SoundCategory */
enum class class_3419 { field_15254 }

/** World: entities by id, solid blocks (solid ground below y = 0), raycasts, recorded sounds */
open class class_1937(seed: Long) {
    @JvmField val random = class_5819(seed)
    val entities = linkedMapOf<Int, class_1297>()
    val solidBlocks = mutableSetOf<class_2338>()
    val sounds = mutableListOf<Pair<class_3414, class_2338>>()

    /**
     * Always returns true and gives each entity a fresh id, while Minecraft's spawnEntity can
     * return false, as for an entity already in the world.
     */
    fun method_8649(entity: class_1297): Boolean {
        entity.method_5838(nextId++)
        entities[entity.method_5628()] = entity
        return true
    }

    fun method_8469(id: Int) = entities[id]?.takeUnless { it.method_31481() }
    fun method_18456(): List<class_1657> = entities.values.filterIsInstance<class_1657>().filter { !it.method_31481() }
    fun method_8335(except: class_1297?, box: class_238) = method_8333(except, box) { true }
    fun method_8333(except: class_1297?, box: class_238, predicate: java.util.function.Predicate<in class_1297>): List<class_1297> =
        entities.values.filter { it !== except && !it.method_31481() && it.method_5829().method_994(box) && predicate.test(it) }

    /**
     * Solid wherever y is below 0 or the position is in solidBlocks, with no terrain or block
     * types behind it.
     */
    fun method_8320(pos: class_2338) = class_2680(pos.y < 0 || pos in solidBlocks)

    /** BLOCK when the segment crosses a solid block, else MISS. */
    fun method_17742(context: class_3959): class_3965 {
        val d = context.end.method_1020(context.start)
        // Samples about ten points per block along the segment instead of walking blocks and their
        // collision shapes, so a corner can be missed, the hit is a sample point, and shape type
        // and fluids are ignored.
        val steps = (d.method_1033() * 10).toInt().coerceAtLeast(1)
        for (i in 0..steps) {
            val p = context.start.method_1019(d.method_1021(i.toDouble() / steps))
            if (!method_8320(class_2338.method_49638(p)).method_26215()) return class_3965(p, class_239.class_240.field_1332)
        }
        return class_3965(context.end, class_239.class_240.field_1333)
    }

    /**
     * Records only the sound and position, ignoring the player, category, volume and pitch.
     */
    fun method_8396(except: class_1657?, pos: class_2338, sound: class_3414, category: class_3419, volume: Float, pitch: Float) {
        sounds.add(sound to pos)
    }

    /** Ticks every entity and forgets the removed ones. */
    fun tickEntities() {
        entities.values.toList().forEach { if (!it.method_31481()) it.tick() }
        entities.values.removeIf { it.method_31481() }
    }

    companion object {
        /** Entity ids are unique across worlds. */
        private var nextId = 1
    }
}

/** ServerWorld: particles recorded */
class class_3218(seed: Long) : class_1937(seed) {
    val particles = mutableListOf<Pair<class_2394, Int>>()

    /**
     * Returns count, where Minecraft returns the number of players the particles were sent to.
     */
    fun method_14199(particle: class_2394, x: Double, y: Double, z: Double, count: Int, dx: Double, dy: Double, dz: Double, speed: Double): Int {
        particles.add(particle to count)
        return count
    }
}

/** PlayerManager */
class class_3324 {
    val players = mutableListOf<class_3222>()
    fun method_14602(uuid: java.util.UUID) = players.find { it.method_5667() == uuid }
}
