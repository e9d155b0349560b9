/*
 * Draws a fixed list of pause entries over the pause art and reports the chosen entry's name
 * through onChoose. onDraw fits the 833x466 design space into the view while keeping its aspect
 * ratio, and stores the scale and offsets it used. onTouchEvent reuses those stored values to map
 * touches back into design units, so touches only line up after at least one draw. Keys and taps
 * share the selected index: move wraps it and plays the move sound, and choose plays the select
 * sound before calling back.
 */
package dev.net64.paperboat

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

/** The pause menu: Resume and the option pages, on the pause art in an 833x466 design space. */
class PauseView(context: Context, private val sounds: MenuSounds, private val onChoose: (String) -> Unit) : View(context) {
    private val entries = listOf("Resume", "Graphics", "Audio", "Controls", "System", "Cheats")
    private val art = BitmapFactory.decodeResource(resources, R.drawable.pause_panel)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
        textAlign = Paint.Align.CENTER
        textSize = 26f
    }
    private var selected = 0
    private var scale = 1f
    private var offsetX = 0f
    private var offsetY = 0f

    init {
        isFocusableInTouchMode = true
        isSoundEffectsEnabled = false
        requestFocus()
    }

    /**
     * Row 0 spans y 75 to 119, and each later row sits 54 units lower, so row 5 spans 345 to 389.
     * The 10-unit gap between rows belongs to no row.
     */
    private fun row(index: Int) = RectF(250f, 75f + index * 54f, 583f, 119f + index * 54f)

    override fun onDraw(c: Canvas) {
        c.drawColor(Color.BLACK)
        // Letterbox fit: on a 1000x466 view, scale is min(1.2, 1.0) = 1.0 and offsetX is (1000 -
        // 833) / 2 = 83.5, leaving black bars at the sides.
        scale = minOf(width / 833f, height / 466f)
        offsetX = (width - 833f * scale) / 2f
        offsetY = (height - 466f * scale) / 2f
        c.save()
        c.translate(offsetX, offsetY)
        c.scale(scale, scale)
        paint.color = Color.WHITE
        c.drawBitmap(art, null, RectF(0f, 0f, 833f, 466f), paint)
        entries.forEachIndexed { index, name ->
            val area = row(index)
            if (index == selected) {
                paint.color = Color.rgb(247, 207, 64)
                c.drawRoundRect(area, 12f, 12f, paint)
            }
            paint.color = Color.rgb(15, 14, 20)
            // The +9 lowers the 26-unit text's baseline so the text sits near the middle of its
            // 44-unit row.
            c.drawText(name, area.centerX(), area.centerY() + 9f, paint)
        }
        c.restore()
    }

    private fun move(index: Int) {
        // Adding the size before taking the remainder keeps the result non-negative, so up from 0
        // wraps to 5 and down from 5 wraps to 0.
        selected = (index + entries.size) % entries.size
        sounds.move()
        invalidate()
    }

    private fun choose(index: Int) {
        sounds.select()
        onChoose(entries[index])
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> move(selected - 1)
            KeyEvent.KEYCODE_DPAD_DOWN -> move(selected + 1)
            KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> choose(selected)
            // B and Back never leave unhandled; both choose entry 0, Resume.
            KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BACK -> choose(0)
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = (event.x - offsetX) / scale
        val y = (event.y - offsetY) / scale
        // A touch outside every row is still consumed and leaves the selection alone. Only
        // ACTION_UP over a row selects it and chooses it.
        val index = entries.indices.firstOrNull { row(it).contains(x, y) } ?: return true
        if (event.action == MotionEvent.ACTION_UP) {
            selected = index
            invalidate()
            choose(index)
        }
        return true
    }
}
