/*
 * A custom View that draws an options menu in a fixed 833x466 space and letterboxes it into the
 * view. It has a home page of four category buttons, a files page of four game-file actions, and
 * scrolling setting lists for each category. The page string decides what onDraw renders and how
 * keys and touches behave. navigate switches pages and remembers each page's selection in
 * positions. Keyed rows read and write EngineSettings; rows without a key open a page, reset the
 * list, or pass their action string to the action callback. Touches are mapped back into base
 * coordinates using the scale and offsets that onDraw computes.
 */
package dev.net64.paperboat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import kotlin.math.abs

/**
 * initial is the first page shown. When returnToShortcut is true, leaving a category page calls
 * action("back") instead of returning to home.
 */
class PaperOptionsView(context: Context, initial: String, private val sounds: MenuSounds,
                       private val action: (String) -> Unit, private val returnToShortcut: Boolean = false) : View(context) {
    /**
     * Order matters: indexes 0 to 3 match the four home buttons and the first four tabs, and index
     * 4 is Cheats, which has no home button.
     */
    private val names = listOf("Graphics", "Audio", "Controls", "System", "Cheats")
    private var page = initial
    private var selected = 0
    private var cheatsTabSelected = false
    /**
     * The last selected index for each page, saved and restored by navigate.
     */
    private val positions = mutableMapOf<String, Int>()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val home = bitmap(R.drawable.options_home_clean)
    private val panel = bitmap(R.drawable.settings_scene)
    private val cleanPanel = BitmapFactory.decodeResource(resources, R.drawable.settings_tabs_background)
    private val tabs = PaperTabs(resources)
    /**
     * A 180x44 crop of the cheat artwork, tiled as a shader to fill the highlight of the selected
     * row.
     */
    private val rowPaper by lazy {
        val art = BitmapFactory.decodeResource(resources, R.drawable.cheats_artwork)
        BitmapShader(Bitmap.createBitmap(art, 835, 204, 180, 44), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    }
    private val files = bitmap(R.drawable.files_panel)
    private val controls = bitmap(R.drawable.controls_panel)
    private val cheatArtwork = BitmapFactory.decodeResource(resources, R.drawable.cheats_artwork)
    /**
     * Four stacked home buttons in base coordinates; each index matches the same index in names.
     */
    private val homeAreas = listOf(Rect(342,113,714,186), Rect(342,186,714,253), Rect(342,253,714,319), Rect(342,319,714,386))
    /**
     * Five tabs where PaperTabs draws them: STEP apart from LEFT, each STEP - 2 wide. Index 4 is
     * Cheats.
     */
    private val tabAreas = (0..4).map { Rect((PaperTabs.LEFT + it*PaperTabs.STEP).toInt(), 61, (PaperTabs.LEFT + (it+1)*PaperTabs.STEP - 2f).toInt(), 118) }
    /**
     * Four 60-unit-high file rows starting at y=133; for example, index 2 spans y 253 to 313.
     */
    private val fileAreas = (0..3).map { Rect(210, 133 + it*60, 565, 193 + it*60) }
    /**
     * One background per home selection, picked in onDraw by the clamped selected index.
     */
    private val homeScenes by lazy { MenuArtwork.selectionScenes(home, homeAreas, 2..3, false) }
    private val fileScenes by lazy { MenuArtwork.selectionScenes(files, fileAreas, 2..3) }
    /**
     * Written by every onDraw and read by onTouchEvent to turn screen coordinates into base
     * coordinates.
     */
    private var scale = 1f
    private var offsetX = 0f
    private var offsetY = 0f

    init {
        isFocusableInTouchMode = true
        isSoundEffectsEnabled = false
        requestFocus()
    }

    /**
     * Every backdrop is scaled to the 833x466 base size, so all drawing and hit areas share one
     * coordinate space.
     */
    private fun bitmap(id: Int) = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, id), 833, 466, true)

    /**
     * Re-read from SettingsCatalog on each access, so it always reflects the current page.
     */
    private val entries: List<SettingsCatalog.Row> get() = SettingsCatalog.rows(page)
    /**
     * 10dp in screen pixels; listTouch multiplies base-unit distances by scale before comparing
     * against it.
     */
    private val dragThreshold = 10 * resources.displayMetrics.density
    private var dragging = false
    private var thumbDrag = false
    private var downY = 0f
    private var lastY = 0f
    private var scrollY = 0f
    private var velocity = 0f
    private var lastTime = 0L
    /**
     * Each frame moves the list by velocity times 16 (base units per ms over a frame of about 16
     * ms), then decays velocity by 0.92. Starting at 1, the first frame moves 16 units, and the
     * fling stops after about 47 frames, once velocity falls below 0.02.
     */
    private val fling = object : Runnable {
        override fun run() {
            if (dragging || abs(velocity) < .02f) return
            val before = scrollY
            scrollY -= velocity * 16f
            velocity *= .92f
            clampScroll()
            // If clamping held the list at an edge, velocity is zeroed so the next run returns at
            // once.
            if (scrollY == before) velocity = 0f
            invalidate(); postOnAnimation(this)
        }
    }

    /**
     * For example, 10 rows give (10 - 7) * 34 = 102. With seven rows or fewer it is 0, which hides
     * the scroll bar and disables dragging.
     */
    private val maxScroll get() = ((entries.size - VISIBLE_ROWS) * ROW_H).coerceAtLeast(0f)
    private fun clampScroll() { scrollY = scrollY.coerceIn(0f, maxScroll) }
    /**
     * The visible band is 238 units. With selected = 8 and scrollY = 0, the row spans 272 to 306,
     * so scrollY becomes 306 - 238 = 68.
     */
    private fun keepSelectionVisible() {
        val top = selected * ROW_H
        if (top < scrollY) scrollY = top
        if (top + ROW_H > scrollY + LIST_BOTTOM - LIST_TOP) scrollY = top + ROW_H - (LIST_BOTTOM - LIST_TOP)
        clampScroll()
    }

    /**
     * For example, y = 200 with scrollY = 0 gives (200 - 134) / 34 = 1.94, which truncates to row
     * 1.
     */
    private fun rowAt(y: Float) = ((y - LIST_TOP + scrollY) / ROW_H).toInt().coerceIn(0, entries.lastIndex)
    private val barArea get() = RectF(588f, 136f, 598f, 370f)
    /**
     * Thumb height is proportional to the visible share of rows, with a minimum of 26. For
     * example, 14 rows give 234 * 7 / 14 = 117. The thumb's top moves linearly with scrollY /
     * maxScroll.
     */
    private fun thumbArea(): RectF {
        val track = barArea
        val height = (track.height() * VISIBLE_ROWS / entries.size).coerceAtLeast(26f)
        val top = track.top + (track.height() - height) * if (maxScroll > 0f) scrollY / maxScroll else 0f
        return RectF(track.left, top, track.right, top + height)
    }
    /**
     * The inverse of thumbArea: it centres the thumb on the finger. For example, with a 117-unit
     * thumb, y = 194.5 gives t = 0, so scrollY becomes 0.
     */
    private fun scrollFromBar(y: Float) {
        val track = barArea
        val thumb = thumbArea().height()
        val t = ((y - track.top - thumb / 2) / (track.height() - thumb)).coerceIn(0f, 1f)
        scrollY = t * maxScroll
        invalidate()
    }
    private fun drawScrollBar(c: Canvas) {
        if (maxScroll <= 0f) return
        paint.style = Paint.Style.FILL
        paint.color = Color.argb(70, 25, 23, 36)
        c.drawRoundRect(barArea, 5f, 5f, paint)
        val thumb = thumbArea()
        paint.color = if (thumbDrag) Color.rgb(246, 196, 51) else Color.rgb(250, 214, 74)
        c.drawRoundRect(thumb, 5f, 5f, paint)
        paint.style = Paint.Style.STROKE; paint.strokeWidth = 1.2f; paint.color = Color.rgb(220, 48, 24)
        c.drawRoundRect(thumb, 5f, 5f, paint)
        paint.style = Paint.Style.FILL
    }
    /**
     * Returns false only for an ACTION_UP that ended neither a drag nor a thumb drag, so
     * onTouchEvent can treat it as a tap. Every other event is consumed here.
     */
    private fun listTouch(event: MotionEvent, x: Float, y: Float): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                removeCallbacks(fling); velocity = 0f; dragging = false
                downY = y; lastY = y; lastTime = event.eventTime
                // The thumb's hit zone, 582 to 606, is wider than the drawn bar, 588 to 598.
                thumbDrag = maxScroll > 0f && x in 582f..606f && y in LIST_TOP..LIST_BOTTOM
                if (thumbDrag) scrollFromBar(y)
                else if (x in 55f..585f && y in LIST_TOP..LIST_BOTTOM) select(rowAt(y))
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (thumbDrag) { scrollFromBar(y); return true }
                // A drag starts only if the touch began inside the list and moved past the
                // threshold in screen pixels. lastY is reset so the list does not jump by the
                // threshold distance.
                if (!dragging && maxScroll > 0f && downY in LIST_TOP..LIST_BOTTOM && abs(y - downY) * scale >= dragThreshold) { dragging = true; lastY = y }
                if (dragging) {
                    val dt = (event.eventTime - lastTime).coerceAtLeast(1L)
                    // Smoothed velocity in base units per ms, weighting the newest sample at 70%.
                    velocity = velocity * .3f + ((y - lastY) / dt) * .7f
                    scrollY -= y - lastY; clampScroll(); lastY = y; lastTime = event.eventTime; invalidate()
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> { dragging = false; thumbDrag = false; invalidate(); return true }
            MotionEvent.ACTION_UP -> {
                if (thumbDrag) { thumbDrag = false; invalidate(); return true }
                if (!dragging) return false
                dragging = false
                // A pause of more than 80 ms before lifting the finger cancels the fling.
                if (event.eventTime - lastTime > 80L) velocity = 0f
                postOnAnimation(fling); return true
            }
        }
        return true
    }

    /**
     * Category pages and their subpages are scrolling lists; home and files are not.
     */
    private fun isList() = page in names || page in SUBPAGES

    private fun text(c: Canvas, label: String, x: Float, y: Float, size: Float = 18f, center: Boolean = false) {
        // Colour, size and typeface are set on every call because the same paint is shared with
        // the shape drawing.
        paint.color = Color.rgb(15, 14, 20); paint.textSize = size; paint.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
        paint.textAlign = if (center) Paint.Align.CENTER else Paint.Align.LEFT; c.drawText(label, x, y, paint)
    }

    override fun onDraw(c: Canvas) {
        c.drawColor(Color.BLACK)
        // Fit scale. For example, on a 1920x1080 view s = 1920 / 833 ≈ 2.305, which leaves offsetX
        // near 0 and offsetY about 3.
        val s = minOf(width / 833f, height / 466f)
        scale = s; offsetX = (width - 833f * s) / 2f; offsetY = (height - 466f * s) / 2f
        c.save(); c.translate(offsetX, offsetY); c.scale(s, s)
        val background = when (page) {
            "home" -> homeScenes[selected.coerceIn(0,3)]
            "files" -> fileScenes[selected.coerceIn(0,3)]
            else -> cleanPanel
        }
        paint.color = Color.WHITE
        c.drawBitmap(background, null, RectF(0f, 0f, 833f, 466f), paint)
        // Subpages highlight their parent's tab through tabPage.
        if (isList()) tabs.draw(c, if (cheatsTabSelected) 4 else names.indexOf(tabPage()))
        when (page) {
            "home" -> homeAreas.forEachIndexed { i, area -> text(c, names[i], area.exactCenterX(), area.exactCenterY() + 7f, 20f, true) }
            "files" -> { fileAreas.forEachIndexed { i, area -> text(c, FILE_WORDS[i], area.exactCenterX(), area.exactCenterY() + 7f, 20f, true) }; drawFileInfo(c) }
            else -> {
                val rows = entries
                // Clamped here because entries can change size between draws.
                clampScroll()
                c.save()
                // Clips to the list box so rows scrolled partly out of view are cut off.
                c.clipRect(50f, 133f, 586f, 373f)
                rows.forEachIndexed { i, row ->
                    val ty = 151f + i * ROW_H - scrollY
                    if (ty < 100f || ty > 406f) return@forEachIndexed
                    if (i == selected) {
                        val highlight = Path().apply {
                            moveTo(57f, ty); lineTo(69f, ty - 16f); lineTo(571f, ty - 16f); lineTo(583f, ty); lineTo(571f, ty + 16f); lineTo(69f, ty + 16f); close()
                        }
                        paint.shader = rowPaper; c.drawPath(highlight, paint); paint.shader = null
                        paint.style = Paint.Style.STROKE; paint.color = Color.WHITE; paint.strokeWidth = 2f; c.drawPath(highlight, paint)
                        paint.color = Color.rgb(220, 48, 24); paint.strokeWidth = .7f; c.drawPath(highlight, paint); paint.style = Paint.Style.FILL
                    }
                    text(c, row.title, 77f, ty + 6f, 18f)
                    // Shows the label whose value matches the stored setting within 0.001, or the
                    // raw number if no value matches.
                    val value = if (row.key.isEmpty()) "Open  ›"
                    else {
                        val current = EngineSettings.value(context, row.key, row.default, row.floating)
                        "‹  ${row.labels.getOrNull(row.values.indexOfFirst { abs(it - current) < .001f }) ?: current}  ›"
                    }
                    // Cheat rows are drawn as switches, which are on when the stored value is
                    // non-zero.
                    if (page == "Cheats") {
                        val on = EngineSettings.value(context, row.key, row.default) != 0f
                        paint.color = Color.rgb(25, 23, 36); c.drawRoundRect(RectF(424f, ty - 11f, 496f, ty + 12f), 11f, 11f, paint)
                        paint.color = if (on) Color.rgb(12, 190, 42) else Color.rgb(80, 79, 96); c.drawRoundRect(RectF(426f, ty - 9f, 494f, ty + 10f), 9f, 9f, paint)
                        paint.color = Color.rgb(235, 235, 243); c.drawCircle(if (on) 484f else 436f, ty + .5f, 8f, paint)
                        text(c, if (on) "ON" else "OFF", if (on) 451f else 465f, ty + 6f, 15f, true)
                    } else text(c, value, 457f, ty + 6f, 17f, true)
                }
                c.restore()
                drawScrollBar(c)
                if (page == "Controls") {
                    paint.color = Color.WHITE
                    c.drawBitmap(controls, Rect(480, 137, 810, 362), RectF(600f, 148f, 793f, 345f), paint)
                }
                if (page == "Cheats") {
                    paint.color = Color.WHITE
                    c.drawBitmap(cheatArtwork, Rect(1308, 238, 1655, 708), RectF(600f, 138f, 798f, 377f), paint)
                }
                // Help text for the selected row, cut to 72 characters.
                text(c, rows.getOrNull(selected)?.help?.take(72).orEmpty(), 414f, 431f, 13f, true)
            }
        }
        c.restore()
    }

    private fun openCheats() { navigate("Cheats"); sounds.move() }

    /**
     * Size is given in whole MiB by integer division; for example, 41,943,040 bytes shows as 40
     * MB.
     */
    private fun drawFileInfo(c: Canvas) {
        val rom = GameAssets.romFile(context); val ok = rom.isFile
        paint.color = Color.WHITE
        c.drawBitmap(panel, Rect(220, 230, 420, 330), RectF(583f, 282f, 789f, 386f), paint)
        text(c, if (ok) "Paper Mario (USA)" else "No ROM installed", 595f, 305f, 16f)
        text(c, if (ok) "Size: ${rom.length() / 1_048_576} MB" else "Select your own ROM", 595f, 328f, 15f)
        text(c, if (ok && GameAssets.isExtracted(context)) "Installed" else "Not extracted", 595f, 352f, 16f)
    }

    /**
     * Plays the move sound and redraws only when the index actually changes.
     */
    private fun select(index: Int) {
        if (index != selected) { selected = index; sounds.move(); invalidate() }
    }

    /**
     * Saves the current page's selection before leaving. Returning home from a category selects
     * that category's button. page is assigned before selected, so entries.lastIndex clamps
     * against the new page's rows. Scrolling is then reset and moved to show the restored row.
     */
    private fun navigate(next: String) {
        cheatsTabSelected = false
        if (page == "home") positions["home"] = selected else positions[page] = selected
        if (next == "home" && page in names && names.indexOf(page) < 4) positions["home"] = names.indexOf(page)
        page = next; selected = (positions[next] ?: 0).coerceIn(0, if (next == "home" || next == "files") 3 else entries.lastIndex)
        removeCallbacks(fling); velocity = 0f; scrollY = 0f; keepSelectionVisible(); invalidate()
    }

    /**
     * Rows without a key are actions and respond only to a forward direction. A reset restores the
     * default of every keyed row on the page, each call wrapped separately so one failure does not
     * stop the rest. Keyed rows cycle their values with wrap-around: with 3 values, index 0 and
     * direction -1 give (0 - 1 + 3) % 3 = 2. A stored value that matches no entry counts as index
     * 0.
     */
    private fun adjust(direction: Int) {
        val row = entries.getOrNull(selected) ?: return
        if (row.key.isEmpty()) {
            if (direction <= 0) return
            sounds.select()
            when {
                row.action.startsWith("page:") -> navigate(row.action.substringAfter(":"))
                row.action == "reset" -> entries.filter { it.key.isNotEmpty() }.forEach {
                    runCatching { EngineSettings.change(context, it.key, it.default, it.floating) }
                }.also { invalidate() }
                else -> action(row.action)
            }
            return
        }
        val current = EngineSettings.value(context, row.key, row.default, row.floating)
        val index = row.values.indexOfFirst { abs(it - current) < .001f }.coerceAtLeast(0)
        val next = row.values[(index + direction + row.values.size) % row.values.size]
        val result = runCatching { EngineSettings.change(context, row.key, next, row.floating) }
        if (result.isSuccess) {
            sounds.select()
            if (row.restart) Toast.makeText(context, "${row.title}: applies after Restart Game (System).", Toast.LENGTH_SHORT).show()
        }
        // On failure the error sound plays, and the redraw shows whatever value is still stored.
        if (result.exceptionOrNull() != null) sounds.error()
        invalidate()
    }

    /**
     * On the files page, the four rows map in order to the action strings "verify", "import",
     * "verify" and "clear".
     */
    private fun choose() {
        when (page) {
            "home" -> { sounds.select(); navigate(names[selected]) }
            "files" -> { sounds.select(); action(listOf("verify", "import", "verify", "clear")[selected]) }
            else -> adjust(1)
        }
    }

    /**
     * A subpage returns to its parent. A category page goes home unless returnToShortcut is set.
     * Home and files, or a shortcut entry, hand "back" to the caller.
     */
    private fun back() {
        SUBPAGES[page]?.let { navigate(it); sounds.move() }
            ?: if (!returnToShortcut && page != "home" && page != "files") navigate("home") else action("back")
    }

    /**
     * Up and down wrap around: over 4 items on home and files, otherwise over the row count.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val count = if (page == "home" || page == "files") 4 else entries.size
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> { select((selected + count - 1) % count); if (isList()) { keepSelectionVisible(); invalidate() } }
            KeyEvent.KEYCODE_DPAD_DOWN -> { select((selected + 1) % count); if (isList()) { keepSelectionVisible(); invalidate() } }
            KeyEvent.KEYCODE_DPAD_LEFT -> if (isList()) adjust(-1)
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (isList()) adjust(1)
            KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1 -> {
                val current = if (cheatsTabSelected) 4 else names.indexOf(tabPage()).coerceAtLeast(0)
                // Adding 4 modulo 5 steps back by one tab; for example, L1 on Graphics (0) goes to
                // Cheats (4).
                val tab = (current + if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) 4 else 1) % names.size
                if (tab == 4) openCheats() else { navigate(names[tab]); sounds.move() }
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BUTTON_A -> choose()
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BUTTON_B -> back()
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    // Subpages show the tab of their parent category.
    private fun tabPage(): String = SUBPAGES[page] ?: page

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Maps the touch into base coordinates using the values from the last draw.
        val x = (event.x - offsetX) / scale; val y = (event.y - offsetY) / scale
        if (isList() && listTouch(event, x, y)) return true
        // Only ACTION_UP triggers actions here. Other non-press events are consumed and ignored.
        if (event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_MOVE) {
            if (event.action != MotionEvent.ACTION_UP) return true
            // The bottom-left corner acts as a back button on every page.
            if (y > 402f && x < 150f) { back(); return true }
            if (page == "home" && homeAreas.any { it.contains(x.toInt(), y.toInt()) }) { choose(); return true }
            if (page == "files" && fileAreas.any { it.contains(x.toInt(), y.toInt()) }) { choose(); return true }
            if (isList()) {
                val tab = tabAreas.indexOfFirst { it.contains(x.toInt(), y.toInt()) }
                if (tab == 4) { openCheats(); return true }
                if (tab >= 0) { navigate(names[tab]); sounds.move(); return true }
                if (x in 55f..585f && y in LIST_TOP..LIST_BOTTOM) {
                    // Tapping the left arrow area (x 335 to 405) steps the value down; anywhere
                    // else on the row steps it up. The row was already selected on ACTION_DOWN by
                    // listTouch.
                    adjust(if (x in 335f..405f) -1 else 1); return true
                }
                // The bottom-right corner acts like the confirm key.
                if (y > 402f && x > 700f) choose()
            }
            return true
        }
        // On home and files, pressing or sliding highlights the button under the finger; the
        // action runs only on release.
        when (page) {
            "home" -> homeAreas.indexOfFirst { it.contains(x.toInt(), y.toInt()) }.takeIf { it >= 0 }?.let(::select)
            "files" -> fileAreas.indexOfFirst { it.contains(x.toInt(), y.toInt()) }.takeIf { it >= 0 }?.let(::select)
            else -> if (x in 55f..585f && y in 133f..386f) select(rowAt(y))
        }
        return true
    }

    private companion object {
        /**
         * The list band is 238 units high, which fits exactly VISIBLE_ROWS rows of ROW_H.
         */
        const val LIST_TOP = 134f; const val LIST_BOTTOM = 372f; const val ROW_H = 34f
        const val VISIBLE_ROWS = 7
        /**
         * Maps each subpage to the category tab it belongs to, which back and tabPage use.
         */
        val SUBPAGES = mapOf("StatusBar" to "Graphics")
        val FILE_WORDS = listOf("Verify ROM", "Import ROM", "Verify Game Files", "Clear Game Files")
    }
}
