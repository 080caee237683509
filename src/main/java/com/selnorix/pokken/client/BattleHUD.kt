/*
 * Draws a battle overlay on the HUD whenever CameraManager reports a possessed Pokémon. It shows
 * info tiles for the controlled Pokémon and the synced enemy, a 2×2 grid of move or Poké Ball
 * buttons bound to InputHandler's four move keys, capture and switch hints, and a fading message
 * log. addLog feeds battleLogs, which each render filters by age, draws and prunes.
 * renderBattleHUD first gathers button layout into MoveBtnData, then draws in separate passes, so
 * all backgrounds come before icons and text. drawHpFills and drawHpTexts use the same tile
 * offsets for both sides and mirror them when isReversed is set.
 */
package com.selnorix.pokken.client

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.battles.ai.strongBattleAI.AIUtility
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Gender
import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_2960
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4587
import net.minecraft.class_490
import net.minecraft.class_5481
import net.minecraft.class_310

object BattleHUD {
    /**
     * Each entry pairs a message with the time it was added, in epoch milliseconds. addLog keeps
     * at most four entries, and renderBattleHUD drops any older than 5000 ms at the end of every
     * frame.
     */
    val battleLogs = mutableListOf<Pair<String, Long>>()

    /**
     * Blank messages are ignored. Once a fifth entry arrives, the oldest is removed, so the list
     * always holds the four newest.
     */
    fun addLog(msg: String) {
        if (msg.isBlank()) return
        battleLogs.add(msg to System.currentTimeMillis())
        if (battleLogs.size > 4) battleLogs.removeAt(0)
    }

    /**
     * The plain tile is used for the player's side and the flipped one for the enemy's side in the
     * top-right corner.
     */
    private val BATTLE_INFO_BASE = class_2960.method_60654("cobblemon:textures/gui/battle/battle_info_base.png")
    private val BATTLE_INFO_BASE_FLIPPED = class_2960.method_60654("cobblemon:textures/gui/battle/battle_info_base_flipped.png")
    private val BATTLE_LOG = class_2960.method_60654("cobblemon:textures/gui/battle/battle_log.png")
    private val BATTLE_MOVE = class_2960.method_60654("cobblemon:textures/gui/battle/battle_move.png")
    private val BATTLE_MOVE_OVERLAY = class_2960.method_60654("cobblemon:textures/gui/battle/battle_move_overlay.png")
    /**
     * A strip 324 px wide and 18 px tall, which holds 18 icons of 18 px each; drawType and the
     * move pass pick a column with textureXMultiplier.
     */
    private val TYPES_SPRITE = class_2960.method_60654("cobblemon:textures/gui/types.png")

    /**
     * The callback runs on every HUD render, but draws only while possession is active and a
     * possessed Pokémon is set.
     */
    fun register() {
        HudRenderCallback.EVENT.register { guiGraphics, _ ->
            if (CameraManager.isPossessing && CameraManager.currentPossessedPokemon != null) {
                renderBattleHUD(guiGraphics)
            }
        }
    }

    /**
     * The steps run in a fixed order: layout, tile and log backgrounds, button data, button
     * backgrounds, HP/XP fills, type icons with effectiveness, HP texts, labels, hint boxes, and
     * finally logs. Because later draws land on top of earlier ones, reordering the passes would
     * hide text behind fills.
     */
    private fun renderBattleHUD(guiGraphics: class_332) {
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return
        val w = mc.method_22683().method_4486()
        val h = mc.method_22683().method_4502()
        val font = mc.field_1772

        // The entity in cam, falling back to the player, is looked up again by id in the player's
        // world. Nothing is drawn unless that entity is a PokemonEntity.
        val pokemonEntity = (mc.field_1719 ?: player).let { cam ->
            player.method_37908().method_8469(cam.method_5628()) as? PokemonEntity
        } ?: return

        val moveset = pokemonEntity.pokemon.moveSet

        // Retrieve synced enemy data
        val enemyId = ClientBattleData.activeEnemyId
        // An id of -1 means no enemy is synced; the enemy tile, enemy fills and effectiveness
        // labels are all skipped in that case.
        val enemyEntity = if (enemyId != -1) player.method_37908().method_8469(enemyId) as? PokemonEntity else null

        // --- Layout Math ---
        val bottomY = h - 65
        val leftX = 20
        // Worked example with w=640: maxLeftW=300, colW=100, gap=max(25,20)=25, moveBtnW=75.
        // Columns start at x=20 and x=120, and extraX is 220. With w=400, gap is clamped up to 20,
        // so moveBtnW=40.
        val maxLeftW = (w / 2) - 20
        val colW = maxLeftW / 3
        val gap = (colW * 0.25f).toInt().coerceAtLeast(20)
        val moveBtnW = colW - gap
        val moveBtnH = 22

        val logX = (w / 2) + 10
        val logWidth = (w / 2) - 20
        val logY = bottomY
        val logHeight = 60

        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()

        val tileW = 140
        val tileH = 40
        val playerHpX = 10
        val playerHpY = 10
        val enemyHpX = w - tileW - 10
        val enemyHpY = 10

        // Dynamic flipped sprite
        guiGraphics.method_25290(BATTLE_INFO_BASE, playerHpX, playerHpY, 0f, 0f, tileW, tileH, tileW, tileH)
        if (enemyEntity != null) {
            guiGraphics.method_25290(BATTLE_INFO_BASE_FLIPPED, enemyHpX, enemyHpY, 0f, 0f, tileW, tileH, tileW, tileH)
        }

        // Log bar background
        guiGraphics.method_25290(BATTLE_LOG, logX, logY, 0f, 0f, logWidth, logHeight, logWidth, logHeight)

        // The hint boxes sit in a third column, right after the two button columns plus their
        // gaps.
        val extraX = leftX + (moveBtnW + gap) * 2

        // Information Retrieval
        val isSelectingPokeball = ClientBattleData.isSelectingPokeball
        val availablePokeballs = ClientBattleData.getAvailablePokeballs(player)

        // These are local to the render call. A cooldown of 1 means ready; the type is null for
        // Poké Ball buttons, so those get a white background and no icon or effectiveness.
        data class MoveBtnData(val x: Int, val y: Int, val label: String, val keyStr: String, val type: ElementalType?, val pp: String?, val cooldown: Float)
        val moveBtns = mutableListOf<MoveBtnData>()

        // Load move bindings
        val move1 = InputHandler.move1
        val move2 = InputHandler.move2
        val move3 = InputHandler.move3
        val move4 = InputHandler.move4

        if (isSelectingPokeball) {
            val pkbKeys = listOf(move1, move2, move3, move4)

            // At most four balls are shown, so i always indexes pkbKeys within range. The stack
            // count goes in the pp slot, and the cooldown is fixed at 1, so the buttons never dim.
            availablePokeballs.take(4).forEachIndexed { i, pair ->
                val (slot, stack) = pair
                val col = i % 2
                val row = i / 2
                val px = leftX + col * (moveBtnW + gap)
                val py = bottomY + row * (moveBtnH + 4)
                val k1 = pkbKeys[i]
                val keyStr = shortenKey(k1.method_16007().string)
                moveBtns.add(MoveBtnData(px, py, stack.method_7964().string, keyStr, null, stack.method_7947().toString(), 1f))
            }
        } else {
            val moveKeys = listOf(move1, move2, move3, move4)
            for (i in 0 until 4) {
                val col = i % 2
                val row = i / 2
                val px = leftX + col * (moveBtnW + gap)
                val py = bottomY + row * (moveBtnH + 4)
                // An empty move slot adds no button and leaves a hole in the grid, while the other
                // moves keep their fixed positions.
                val move = moveset[i]
                if (move != null) {
                    val keyStr = shortenKey(moveKeys[i].method_16007().string)
                    val pp = "${move.currentPp}/${move.maxPp}"
                    val cd = InputHandler.getCooldownProgress(i).toFloat()
                    moveBtns.add(MoveBtnData(px, py, move.template.displayName.string, keyStr, move.template.elementalType, pp, cd))
                }
            }
        }

        // Draw move button backgrounds
        moveBtns.forEach { btn ->
            val type = btn.type
            // Without a type the hue is 16777215, which equals 0xFFFFFF, so r, g and b are all 1
            // and the background stays untinted.
            val color = type?.hue ?: 16777215
            val r = ((color shr 16) and 0xFF) / 255f
            val g = ((color shr 8) and 0xFF) / 255f
            val b = (color and 0xFF) / 255f
            // A button still on cooldown is drawn at 0.4 alpha for both the tinted base and the
            // overlay. The shader colour is reset afterwards, so the tint does not leak into later
            // draws.
            val alpha = if (btn.cooldown >= 1f) 1f else 0.4f

            RenderSystem.setShaderColor(r, g, b, alpha)
            guiGraphics.method_25290(BATTLE_MOVE, btn.x, btn.y, 0f, 0f, moveBtnW, moveBtnH, moveBtnW, moveBtnH)
            RenderSystem.setShaderColor(1f, 1f, 1f, alpha)
            guiGraphics.method_25290(BATTLE_MOVE_OVERLAY, btn.x, btn.y, 0f, 0f, moveBtnW, moveBtnH, moveBtnW, moveBtnH)
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)

            if (btn.cooldown < 1f) {
                // This is a dark bar rising from the bottom edge, sized by the remaining cooldown.
                // For example, cooldown 0.25 gives 22×0.75=16.5, truncated to 16 px. It shadows
                // the screen height h inside this lambda.
                val h = (moveBtnH * (1f - btn.cooldown)).toInt()
                guiGraphics.method_25294(btn.x, btn.y + moveBtnH - h, btn.x + moveBtnW, btn.y + moveBtnH, 0x88000000.toInt())
            }
        }

        // Fill bars (HP + XP)
        drawHpFills(guiGraphics, tileW, pokemonEntity, playerHpX, playerHpY, false)
        if (enemyEntity != null) {
            drawHpFills(guiGraphics, tileW, enemyEntity, enemyHpX, enemyHpY, true)
        }

        // ── DRAWING PROPER TYPES WITH ICON SCALER ──
        moveBtns.forEach { btn ->
            val type = btn.type ?: return@forEach
            val poseStack = guiGraphics.method_51448()
            poseStack.method_22903()
            poseStack.method_46416((btn.x + 4).toFloat(), (btn.y + 7).toFloat(), 0f)

            poseStack.method_22905(0.5f, 0.5f, 1f)

            // The icon is an 18 px cell scaled by 0.5, so it occupies about 9 px starting 4 px
            // right and 7 px down from the button corner.
            val xOffset = 18f * type.textureXMultiplier
            guiGraphics.method_25290(TYPES_SPRITE, 0, 0, xOffset, 0f, 18, 18, 324, 18)
            poseStack.method_22909()

            // Type effectiveness calculation
            if (!isSelectingPokeball && enemyEntity != null) {
                val pType = enemyEntity.pokemon.primaryType
                val sType = enemyEntity.pokemon.secondaryType
                // The multiplier against each of the enemy's types is multiplied together. For
                // example, 2.0 against both types gives 4.0, shown as "4x" in green; 2.0 and 0.5
                // give 1.0, shown as "1x" in white.
                var eff = AIUtility.getDamageMultiplier(type, pType)
                if (sType != null) {
                    eff *= AIUtility.getDamageMultiplier(type, sType)
                }

                // Only the listed exact values get short labels; any other product falls back to
                // Kotlin's default Double formatting.
                val effStr = when {
                    eff == 0.0 -> "0x"
                    eff == 0.25 -> "0.25x"
                    eff == 0.5 -> "0.5x"
                    eff == 1.0 -> "1x"
                    eff == 2.0 -> "2x"
                    eff == 4.0 -> "4x"
                    else -> "${eff}x"
                }

                val effColor = when {
                    eff > 1.0 -> 0x55FF55 // Super effective (green)
                    eff < 1.0 && eff > 0.0 -> 0xFF5555 // Not very effective (red)
                    eff == 0.0 -> 0xAAAAAA // Immunity (gray)
                    else -> 0xFFFFFF
                }

                val poseStackEff = guiGraphics.method_51448()
                poseStackEff.method_22903()
                // Adjust text edge to map properly to the scaled button box
                val effWidth = font.method_1727(effStr) * 0.6f
                poseStackEff.method_46416((btn.x + moveBtnW).toFloat() - 2f - effWidth, btn.y + 2f, 0f)
                poseStackEff.method_22905(0.6f, 0.6f, 1f)
                guiGraphics.method_51433(font, effStr, 0, 0, effColor, true)
                poseStackEff.method_22909()
            }
        }

        // Texts, stats, symbols, and levels
        drawHpTexts(guiGraphics, font, pokemonEntity, playerHpX, playerHpY, false)
        if (enemyEntity != null) {
            drawHpTexts(guiGraphics, font, enemyEntity, enemyHpX, enemyHpY, true)
        }

        // Draw move text and PP with smart scaling for long names
        moveBtns.forEach { btn ->
            val baseScale = 0.85f
            val availableWidth = moveBtnW - 16f // Gap considering the icon
            val textWidth = font.method_1727(btn.label)
            
            // If the name is too wide, shrink it so it doesn't overflow
            val scale = minOf(baseScale, availableWidth / textWidth)
            // For example, scale 0.85 shifts the text down 0.6 px, and scale 0.5 shifts it down 2
            // px.
            val yOffset = (1.0f - scale) * 4f // Shifts shrunk text down to stay vertically aligned

            val poseStackText = guiGraphics.method_51448()
            poseStackText.method_22903()
            poseStackText.method_46416((btn.x + 16).toFloat(), btn.y + 7f + yOffset, 0f) // Fixed margin relative to the icon
            poseStackText.method_22905(scale, scale, 1f)
            guiGraphics.method_51433(font, btn.label, 0, 0, 0xFFFFFF, true)
            poseStackText.method_22909()

            if (btn.pp != null) {
                val poseStack = guiGraphics.method_51448()
                poseStack.method_22903()
                poseStack.method_46416((btn.x + moveBtnW - 4).toFloat(), (btn.y + 14).toFloat(), 0f)
                poseStack.method_22905(0.6f, 0.6f, 1f)
                // Starting at minus the text width right-aligns the PP text, so after scaling it
                // ends 4 px inside the button's right edge.
                guiGraphics.method_51433(font, btn.pp, -font.method_1727(btn.pp), 0, 0xDDDDDD, true)
                poseStack.method_22909()
            }

            // Keybinding label, right-aligned just left of the button
            val poseStack2 = guiGraphics.method_51448()
            poseStack2.method_22903()
            val kStr = "[${btn.keyStr}]" // "[M1]" or "[M2]" or "[Q]" or "[E]"
            // The width is scaled by the same 0.7, so the bracketed key ends 2 px left of the
            // button.
            val kw = font.method_1727(kStr) * 0.7f
            poseStack2.method_46416(btn.x.toFloat() - 2f - kw, (btn.y + 7).toFloat(), 0f)
            poseStack2.method_22905(0.7f, 0.7f, 1f)
            guiGraphics.method_51433(font, kStr, 0, 0, 0xAAAAAA, true)
            poseStack2.method_22909()
        }

        // Special Message Box (Capture / Switch) with dynamic key text
        val swapKeyStr = shortenKey(InputHandler.swapKey.method_16007().string)
        val captureKeyStr = shortenKey(InputHandler.captureKey.method_16007().string)

        // In Poké Ball mode the capture key is labelled as going back. Both boxes take the wider
        // of the two texts plus 10 px, so they line up.
        val catchLabel = if (isSelectingPokeball) "Voltar" else "Capturar"
        val catchText = "[$captureKeyStr] $catchLabel"
        val swapText = "[$swapKeyStr] Trocar"

        val catchWidth = font.method_1727(catchText) + 10
        val swapWidth = font.method_1727(swapText) + 10
        val finalExtraW = maxOf(catchWidth, swapWidth)

        guiGraphics.method_25294(extraX, bottomY, extraX + finalExtraW, bottomY + 20, 0xBB004488.toInt())
        guiGraphics.method_25294(extraX, bottomY + 26, extraX + finalExtraW, bottomY + 46, 0xBB440044.toInt())
        guiGraphics.method_51433(font, catchText, extraX + 5, bottomY + 6, 0xFFFFFF, true)
        guiGraphics.method_51433(font, swapText, extraX + 5, bottomY + 32, 0xFFFFFF, true)

        // Battle Logs rendering
        val currentTime = System.currentTimeMillis()
        // Only entries at most 5000 ms old are drawn; the older ones are removed after drawing.
        val logsToRender = battleLogs.filter { (currentTime - it.second) <= 5000L } // 5 seconds max

        if (logsToRender.isNotEmpty()) {
            val scale = 0.8f
            val wrapWidth = (logWidth - 16) // padding for borders
            val startX = logX + 8
            
            // Calculate needed wrapping
            // font.method_1728 gets a FormattedText wrapped in lines based on width
            val parsedLogs = logsToRender.map { (msg, time) ->
                val component = class_2561.method_43470(msg)
                // The wrap width is divided by the 0.8 scale, so each line fits wrapWidth once
                // scaled. For example, logWidth 300 gives wrapWidth 284, which wraps at 355
                // unscaled px.
                val lines = font.method_1728(component, (wrapWidth / scale).toInt())
                Triple(msg, time, lines)
            }

            // For example, two messages of two lines each need 24+24=48 px. That exceeds
            // maxAvailableHeight=44, so textY moves up by 4.
            val totalHeight = parsedLogs.sumOf { it.third.size * 10 + 4 } // 10px per line + 4 padding per log
            val maxAvailableHeight = logHeight - 16
            var textY = logY + 10
            
            // If text requires too much space, shift everything upward
            if (totalHeight > maxAvailableHeight) {
                val overflow = totalHeight - maxAvailableHeight
                textY -= overflow // Push the oldest text out of bounds so the newest stays visible
            }

            guiGraphics.method_44379(logX, logY + 4, logX + logWidth, logY + logHeight - 4)

            parsedLogs.forEach { (_, time, lines) ->
                val age = currentTime - time
                // Alpha stays full for 3.5 s, then fades linearly over 1.5 s, no lower than 4 (the
                // text renderer draws less as opaque). At age 4250 ms it is 127.
                val alpha = if (age > 3500L) {
                    (255 - ((age - 3500L) / 1500.0 * 255)).toInt().coerceIn(4, 255)
                } else {
                    255
                }
                
                // Alpha goes into the top byte, on top of a fixed light grey. At full alpha the
                // colour is 0xFFEEEEEE as an Int.
                val color = (alpha shl 24) or 0xEEEEEE
                
                lines.forEach { line: class_5481 ->
                    val poseStack = guiGraphics.method_51448()
                    poseStack.method_22903()
                    poseStack.method_46416(startX.toFloat(), textY.toFloat(), 0f)
                    poseStack.method_22905(scale, scale, 1f)
                    // Draw the wrapped line
                    guiGraphics.method_51430(font, line, 0, 0, color, false)
                    poseStack.method_22909()
                    textY += 10
                }
                
                textY += 4 // gap between messages
            }

            guiGraphics.method_44380()
        }

        // Cleanup old logs
        battleLogs.removeAll { (currentTime - it.second) > 5000L }
    }

    /**
     * The first matching rule wins, checked in order: left, right, then middle, with each rule
     * covering the English or Portuguese word. Any other key name becomes its first three
     * characters in upper case, so "Space" becomes "SPA".
     */
    private fun shortenKey(key: String): String {
        val k = key.lowercase()
        return when {
            k.contains("left") || k.contains("esquerdo") -> "M1"
            k.contains("right") || k.contains("direito") -> "M2"
            k.contains("middle") || k.contains("meio") -> "M3"
            else -> key.take(3).uppercase()
        }
    }

    private fun drawHpFills(guiGraphics: class_332, tileW: Int, entity: PokemonEntity, x: Int, y: Int, isReversed: Boolean) {
        val pokemon = entity.pokemon
        val hp = entity.method_6032()
        val maxHp = entity.method_6063()
        // This is the ratio of current to maximum health, clamped to 0..1. For example, 30/100=0.3
        // falls in the amber band, since it is above 0.2 but not above 0.5.
        val hpPct = (hp / maxHp).coerceIn(0f, 1f)

        val hpColor = when {
            hpPct > 0.5f -> 0xFF20C020.toInt()
            hpPct > 0.2f -> 0xFFDDA020.toInt()
            else -> 0xFFCC2020.toInt()
        }

        val infoBoxX = if (!isReversed) x + 40 else x + 7
        val barWidth = (97 * hpPct).toInt()
        // The enemy bar is anchored to the right: with hpPct 0.5, barWidth is 48 and barX moves
        // right by 49, so the bar shrinks toward the right edge.
        val barX = if (!isReversed) infoBoxX - 2 else (infoBoxX - 2) + (97 - barWidth)
        guiGraphics.method_25294(barX, y + 22, barX + barWidth, y + 26, hpColor)

        // The XP bar is drawn only on the player's tile.
        if (!isReversed) {
            val xpX = x + 33
            val xpY = y + 32
            val currentXP = pokemon.experience
            val lvl = pokemon.level
            val nextLvlXP = pokemon.experienceGroup.getExperience(lvl + 1)
            val prevLvlXP = pokemon.experienceGroup.getExperience(lvl)
            // Progress is measured inside the current level. For example, prev 1000, next 1500 and
            // current 1250 give 0.5, which is 50 px out of 100. A span of zero or less gives no
            // fill.
            val progress = if (nextLvlXP - prevLvlXP > 0) {
                ((currentXP - prevLvlXP).toFloat() / (nextLvlXP - prevLvlXP)).coerceIn(0f, 1f)
            } else 0f
            val fillWidth = (100 * progress).toInt()
            
            if (fillWidth > 0) {
                guiGraphics.method_25294(xpX + 1, xpY + 1, xpX + 1 + fillWidth, xpY + 5, 0xFF32CBFF.toInt())
            }
        }

        val primaryType = pokemon.primaryType
        val secondaryType = pokemon.secondaryType
        val iconY = y - 11f
        // The player's icons end near the tile's right edge, and the enemy's start at x+5. A
        // distinct secondary type moves the first icon 10 px left, so the pair spans the same
        // area, each icon 9 px wide after scaling.
        var typeX = if (!isReversed) (x + tileW - 14f) else (x + 28f + 17f - 40f)
        
        if (secondaryType != null && secondaryType != primaryType) {
            typeX -= 10f
        }
        
        val poseStack = guiGraphics.method_51448()
        if (primaryType != null) {
            drawType(poseStack, guiGraphics, primaryType, typeX, iconY)
            if (secondaryType != null && secondaryType != primaryType) {
                drawType(poseStack, guiGraphics, secondaryType, typeX + 10f, iconY)
            }
        }

        // The 28 px portrait sits 5 px in from the left on the player's tile and 5 px in from the
        // right on the enemy's tile.
        val portraitX = x + if (!isReversed) 5 else tileW - 33
        val portraitY = y + 8
        class_490.method_2486(guiGraphics, portraitX, portraitY, portraitX + 28, portraitY + 28, 12, 0.05f, 0f, 0f, entity)
    }

    /**
     * This draws one type icon at half size, with its top-left corner at (dx, dy), and restores
     * the transform afterwards.
     */
    private fun drawType(poseStack: class_4587, guiGraphics: class_332, type: ElementalType, dx: Float, dy: Float) {
        poseStack.method_22903()
        poseStack.method_46416(dx, dy, 0f)
        poseStack.method_22905(0.5f, 0.5f, 1f)

        val xOffset = 18f * type.textureXMultiplier
        guiGraphics.method_25290(TYPES_SPRITE, 0, 0, xOffset, 0f, 18, 18, 324, 18)
        poseStack.method_22909()
    }

    private fun drawHpTexts(guiGraphics: class_332, font: class_327, entity: PokemonEntity, x: Int, y: Int, isReversed: Boolean) {
        val pokemon = entity.pokemon
        // These are the same offsets drawHpFills uses, so the name, level and HP text line up with
        // the bar drawn there.
        val infoBoxX = if (!isReversed) x + 40 else x + 7

        val name = pokemon.species.name
        val s = name.replaceFirstChar { it.uppercase() }
        guiGraphics.method_51433(font, s, infoBoxX, y + 7, 0xFFFFFF, true)

        val genderSymbol = when (pokemon.gender) {
            Gender.MALE -> "\u2642"
            Gender.FEMALE -> "\u2640"
            else -> ""
        }
        // The non-male colour is only visible for females, because no symbol is drawn for other
        // genders.
        val genderColor = if (pokemon.gender == Gender.MALE) 0xFF32CBFF.toInt() else 0xFFFC5454.toInt()
        if (genderSymbol.isNotEmpty()) {
            guiGraphics.method_51433(font, genderSymbol, infoBoxX + 63, y + 7, genderColor, true)
        }

        guiGraphics.method_51433(font, "Lv.", infoBoxX + 69, y + 7, 0xFFFFFF, true)
        guiGraphics.method_51433(font, pokemon.level.toString(), infoBoxX + 82, y + 7, 0xFFFFFF, true)

        val hpText = "${entity.method_6032().toInt()}/${entity.method_6063().toInt()}"
        val textX = infoBoxX + if (!isReversed) 39 else 44
        
        val poseStack = guiGraphics.method_51448()
        poseStack.method_22903()
        poseStack.method_46416(textX.toFloat(), (y + 22).toFloat(), 0f)
        poseStack.method_22905(0.5f, 0.5f, 1f)
        // The text is shifted left by half its width before the 0.5 scale, so the HP numbers are
        // centred on textX.
        guiGraphics.method_51433(font, hpText, -font.method_1727(hpText) / 2, 0, 0xFFFFFF, true)
        poseStack.method_22909()
    }
}
