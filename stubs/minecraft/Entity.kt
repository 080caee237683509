// Stand-in for Minecraft 1.21.1 (intermediary names): entities, damage, status effects and brains.
package net.minecraft

import java.util.Optional
import net.minecraft.server.MinecraftServer
import java.util.UUID
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** DamageSource */
class class_1282(val name: String)

/** DamageSources */
class class_8109 {
    fun method_48831() = class_1282("magic")
    fun method_48813() = class_1282("onFire")
}

/** RegistryEntry */
interface class_6880<T> {
    fun value(): T
}

/** StatusEffect */
class class_1291(val name: String) : class_6880<class_1291> {
    override fun value() = this
}

/** StatusEffects */
object class_1294 {
    @JvmField val field_5912: class_6880<class_1291> = class_1291("glowing")
}

/** StatusEffectInstance */
class class_1293(val effect: class_6880<class_1291>, val duration: Int, val amplifier: Int, val ambient: Boolean, val showParticles: Boolean)

/** MemoryModuleType */
class class_4140<U>(val name: String)

/** Activity */
class class_4168(val name: String)

/** Brain: memories and one exclusive activity */
class class_4095 {
    private val memories = mutableMapOf<class_4140<*>, Any?>()
    var activity: class_4168? = null
        private set

    /**
     * Any memory type is stored and read back, where Minecraft's brain keeps only its registered
     * memories.
     */
    fun <U> method_18878(type: class_4140<U>, value: U) { memories[type] = value }
    fun method_18875(type: class_4140<*>) { memories.remove(type) }
    @Suppress("UNCHECKED_CAST")
    fun <U> method_18904(type: class_4140<U>) = Optional.ofNullable(memories[type]) as Optional<U>
    fun method_24526(activity: class_4168) { this.activity = activity }
}

/** Entity: position, velocity with gravity, landing on solid blocks, rotation, bounding box, age */
open class class_1297(private var world: class_1937, val width: Double, private val height: Double) {
    @JvmField var field_6012 = 0
    @JvmField var field_6037 = false
    private var id = 0
    private val uuid = UUID.randomUUID()
    private val random = class_5819(world.random.method_43055())
    private var pos = class_243.field_1353
    private var velocity = class_243.field_1353
    private var yaw = 0f
    private var pitch = 0f
    private var removed = false
    var name = "Entity"
    var invulnerable = false
    var glowing = false
    var invisible = false
    var noGravity = false
    var onGround = false

    fun method_5628() = id
    fun method_5838(id: Int) { this.id = id }
    fun method_5667() = uuid
    fun method_37908() = world
    open fun method_5477(): class_2561 = class_2561.method_43470(name)
    fun method_59922() = random
    fun method_48923() = class_8109()

    fun method_19538() = pos
    fun method_23317() = pos.field_1352
    fun method_23318() = pos.field_1351
    fun method_23321() = pos.field_1350
    fun method_33574(p: class_243) { pos = p }
    fun method_24515() = class_2338.method_49638(pos)
    fun method_17682() = height.toFloat()
    /**
     * Eyes sit at 0.85 of the height for every entity: 1.53 for a 1.8-tall player, where
     * Minecraft's standing player has 1.62.
     */
    fun method_33571() = pos.method_1031(0.0, height * 0.85, 0.0)
    fun method_5829() = class_238(pos.field_1352 - width / 2, pos.field_1351, pos.field_1350 - width / 2,
        pos.field_1352 + width / 2, pos.field_1351 + height, pos.field_1350 + width / 2)
    fun method_5739(o: class_1297) = pos.method_1022(o.pos).toFloat()

    fun method_18798() = velocity
    fun method_18799(v: class_243) { velocity = v }
    fun method_36454() = yaw
    fun method_36455() = pitch
    fun method_36456(yaw: Float) { this.yaw = yaw }
    fun method_36457(pitch: Float) { this.pitch = pitch }
    fun method_5720(): class_243 {
        val p = Math.toRadians(pitch.toDouble())
        val y = Math.toRadians(-yaw.toDouble())
        return class_243(sin(y) * cos(p), -sin(p), cos(y) * cos(p))
    }

    fun method_5684(b: Boolean) { invulnerable = b }
    fun method_5834(b: Boolean) { glowing = b }
    fun method_5767() = invisible
    fun method_5875(b: Boolean) { noGravity = b }
    open fun method_5805() = !removed
    fun method_31481() = removed
    fun method_31472() { removed = true }
    open fun method_5643(source: class_1282, amount: Float) = !invulnerable

    /** One tick: velocity applied with gravity unless setNoGravity, landing on solid blocks, drag. */
    open fun tick() {
        field_6012++
        var v = if (noGravity) velocity else velocity.method_1031(0.0, -0.08, 0.0)
        var next = pos.method_1019(v)
        onGround = false
        // Only a fall into a non-air block is stopped, by setting the entity on that block's top;
        // nothing stops sideways or upward motion, unlike Minecraft's collision.
        if (v.field_1351 < 0 && !world.method_8320(class_2338.method_49638(next)).method_26215()) {
            next = class_243(next.field_1352, Math.floor(next.field_1351) + 1, next.field_1350)
            v = class_243(v.field_1352, 0.0, v.field_1350)
            onGround = true
        }
        pos = next
        val drag = if (onGround) 0.546 else 0.91
        velocity = class_243(v.field_1352 * drag, v.field_1351 * 0.98, v.field_1350 * drag)
    }
}

/** LivingEntity: health, knockback, status effects, brain */
open class class_1309(world: class_1937, width: Double, height: Double, private val baseMaxHealth: Float) : class_1297(world, width, height) {
    @JvmField var field_6241 = 0f
    @JvmField var field_6283 = 0f
    private var health = baseMaxHealth
    val statusEffects = mutableMapOf<class_6880<class_1291>, class_1293>()
    private val brain = class_4095()
    var jumping = false

    open fun method_6063() = baseMaxHealth
    fun method_6032() = health
    open fun method_6033(h: Float) { health = h.coerceIn(0f, method_6063()) }
    fun method_6025(amount: Float) { if (health > 0) method_6033(health + amount) }
    fun method_29504() = health <= 0f
    override fun method_5805() = super.method_5805() && !method_29504()
    /**
     * The amount comes off at once, with no armor, resistance or hurt cooldown, unlike Minecraft.
     */
    override fun method_5643(source: class_1282, amount: Float): Boolean {
        if (invulnerable || method_29504()) return false
        method_6033(health - amount)
        return true
    }

    /**
     * No knockback resistance scales the strength here, unlike Minecraft.
     */
    fun method_6005(strength: Double, x: Double, z: Double) {
        val l = sqrt(x * x + z * z)
        if (l < 1.0E-5) return
        val v = method_18798()
        method_18799(class_243(v.field_1352 / 2 - x / l * strength,
            if (onGround) minOf(0.4, v.field_1351 / 2 + strength) else v.field_1351, v.field_1350 / 2 - z / l * strength))
    }

    /**
     * Replaces any effect of that kind and always returns true; Minecraft first checks whether the
     * entity can take it and merges with a running one.
     */
    fun method_6092(effect: class_1293): Boolean { statusEffects[effect.effect] = effect; return true }
    fun method_6016(effect: class_6880<class_1291>) = statusEffects.remove(effect) != null
    fun method_18868() = brain
    fun method_6100(b: Boolean) { jumping = b }
}

/** EntityNavigation */
class class_1408 {
    var stopped = 0
    /**
     * Only counts calls; no path is held or cleared, unlike Minecraft's navigation.
     */
    fun method_6340() { stopped++ }
}

/** MobEntity: movement setters */
open class class_1308(world: class_1937, width: Double, height: Double, maxHealth: Float) : class_1309(world, width, height, maxHealth) {
    var forwardSpeed = 0f
    var sidewaysSpeed = 0f
    var upwardSpeed = 0f
    fun method_5930(f: Float) { forwardSpeed = f }
    fun method_5938(f: Float) { sidewaysSpeed = f }
    fun method_5976(f: Float) { upwardSpeed = f }
}

/** PathAwareEntity */
open class class_1314(world: class_1937, width: Double, height: Double, maxHealth: Float) : class_1308(world, width, height, maxHealth)

/** ProjectileEntity */
open class class_1676(world: class_1937) : class_1297(world, 0.25, 0.25) {
    var owner: class_1297? = null
    fun method_7432(e: class_1297?) { owner = e }
}

/** PlayerEntity: inventory and messages */
open class class_1657(world: class_1937, name: String, private val inventory: class_1661) : class_1309(world, 0.6, 1.8, 20f) {
    init { this.name = name }
    fun method_31548() = inventory
    open fun method_7353(message: class_2561, overlay: Boolean) {}
}

/** ServerPlayerEntity */
class class_3222(@JvmField val field_13995: MinecraftServer, world: class_3218, name: String) : class_1657(world, name, class_1661()) {
    var cameraEntity: class_1297 = this
    /** Chat and action-bar lines, printed as they come (a repeated action-bar line once). */
    val messages = mutableListOf<String>()

    fun method_14224(e: class_1297) { cameraEntity = e }
    override fun method_7353(message: class_2561, overlay: Boolean) {
        val line = (if (overlay) "[barra de ação] " else "[chat] ") + message.string
        if (line != messages.lastOrNull()) println(line)
        messages.add(line)
    }
}

/** Input */
class class_744 {
    @JvmField var field_3905 = 0f
    @JvmField var field_3907 = 0f
    @JvmField var field_3904 = false
}

/** ClientPlayerEntity: shares the world and inventory of the integrated server's player */
class class_746(world: class_1937, name: String, inventory: class_1661) : class_1657(world, name, inventory) {
    @JvmField val field_3913 = class_744()
}
