/*
 * Draws a cheats menu on a fixed 1672x941 artwork space, scaled and centred to fit the view, where
 * touch, D-pad and gamepad keys move a highlight between rows and switch each row's setting on or
 * off. onDraw works out the scale and offsets on every frame, and onTouchEvent uses those stored
 * values to map touches back into artwork coordinates. Touches are therefore placed correctly only
 * after a draw. Icon, on/off and arrow sprites are cut from the artwork once, when the view is
 * built. Row state is read from and written through EngineSettings, with MenuSounds played for
 * moves, successes and failures.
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

class CheatsMenuView(
    context: Context,
    private val sounds: MenuSounds,
    private val back: () -> Unit
) : View(context) {
    /**
     * Every rectangle and coordinate below is in this 1672x941 space, not in view pixels.
     */
    private val artwork = Bitmap.createScaledBitmap(
        BitmapFactory.decodeResource(resources, R.drawable.cheats_artwork),
        1672,
        941,
        true
    )
    private val blank = BitmapFactory.decodeResource(resources, R.drawable.cheats_blank_panel)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Tiles a 180x44 patch of the artwork in both directions, so it fills the highlight shape,
     * which is far wider than the patch.
     */
    private val yellow = BitmapShader(
        Bitmap.createBitmap(artwork, 835, 204, 180, 44),
        Shader.TileMode.REPEAT,
        Shader.TileMode.REPEAT
    )
    private var selected = 0
    /**
     * onDraw sets scale and the two offsets, and onTouchEvent reads them; they keep their defaults
     * until the first draw.
     */
    private var scale = 1f
    private var artworkLeft = 0f
    private var artworkTop = 0f
    private val rows = SettingsCatalog.rows("Cheats")
    /**
     * Matched to rows by position: onDraw draws iconSprites[index] for row index.
     */
    private val icons = listOf(
        Rect(539, 203, 606, 255),
        Rect(539, 260, 606, 313),
        Rect(539, 372, 606, 426),
        Rect(539, 597, 606, 651),
        Rect(539, 541, 606, 595),
        Rect(539, 316, 606, 370)
    )

    init {
        // Focus in touch mode lets key events reach onKeyDown, and turning off the platform click
        // sound leaves MenuSounds as the only audio.
        isFocusableInTouchMode = true
        isSoundEffectsEnabled = false
        requestFocus()
    }

    // Cuts a sprite out of the artwork, flood-filling the light background from the edges to transparency.
    private fun cutout(rect: Rect): Bitmap {
        // Copied to a mutable ARGB_8888 bitmap because setPixels needs a mutable target.
        val bitmap = Bitmap.createBitmap(artwork, rect.left, rect.top, rect.width(), rect.height())
            .copy(Bitmap.Config.ARGB_8888, true)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The visited flags let each pixel enter the queue at most once, so a queue of pixels.size
        // entries cannot overflow.
        val visited = BooleanArray(pixels.size)
        val queue = IntArray(pixels.size)
        var start = 0
        var end = 0

        // Marks the pixel as seen whatever its colour, but clears and queues it only if it looks
        // like background. For example, (200,190,180) is neutral, since each channel is over its
        // threshold and the spread of 20 is under 85. (220,180,90) is warm, since 220 > 103.5 and
        // 180 > 99. So the fill stops at sprite pixels.
        fun consider(index: Int) {
            if (visited[index]) return
            visited[index] = true
            val pixel = pixels[index]
            val red = Color.red(pixel)
            val green = Color.green(pixel)
            val blue = Color.blue(pixel)
            val neutral =
                red > 135 && green > 125 && blue > 135 &&
                    maxOf(red, green, blue) - minOf(red, green, blue) < 85
            val warm =
                red > 150 && green > 110 && blue < 170 &&
                    red > blue * 1.15f && green > blue * 1.1f
            if (neutral || warm) {
                pixels[index] = Color.TRANSPARENT
                queue[end++] = index
            }
        }

        // Seeds the fill from all four edges; corner pixels are offered twice, and the visited
        // check absorbs the repeat.
        for (x in 0 until bitmap.width) {
            consider(x)
            consider((bitmap.height - 1) * bitmap.width + x)
        }
        for (y in 0 until bitmap.height) {
            consider(y * bitmap.width)
            consider(y * bitmap.width + bitmap.width - 1)
        }
        // A breadth-first fill over four neighbours, so light areas enclosed by sprite pixels stay
        // opaque.
        while (start < end) {
            val index = queue[start++]
            val x = index % bitmap.width
            val y = index / bitmap.width
            if (x > 0) consider(index - 1)
            if (x + 1 < bitmap.width) consider(index + 1)
            if (y > 0) consider(index - bitmap.width)
            if (y + 1 < bitmap.height) consider(index + bitmap.width)
        }
        bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return bitmap
    }

    /**
     * These initializers call cutout, which reads artwork, so they must stay declared after
     * artwork.
     */
    private val iconSprites = icons.map(::cutout)
    private val onSprite = cutout(Rect(1092, 204, 1246, 253))
    private val offSprite = cutout(Rect(1092, 266, 1246, 313))
    private val leftSprite = cutout(Rect(1022, 267, 1063, 311))
    private val rightSprite = cutout(Rect(1268, 266, 1308, 312))

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.BLACK)
        // Fits the whole artwork inside the view. For a 2400x1080 view, min(1.435, 1.148) = 1.148,
        // which gives about 1919.5 px of width and a left offset of about 240.
        scale = minOf(width / 1672f, height / 941f)
        artworkLeft = (width - 1672 * scale) / 2f
        artworkTop = (height - 941 * scale) / 2f
        canvas.save()
        canvas.translate(artworkLeft, artworkTop)
        canvas.scale(scale, scale)
        paint.color = Color.WHITE
        canvas.drawBitmap(artwork, 0f, 0f, paint)
        // Covers the rows baked into the artwork with the blank panel, so the live rows drawn
        // below replace them.
        canvas.drawBitmap(blank, null, RectF(420f, 165f, 1340f, 810f), paint)
        canvas.save()
        // Redraws the original artwork inside this polygon, which overlaps the panel's right edge
        // between 1307 and 1340; save and restore keep the clip to this one draw.
        val framePath = Path().apply {
            moveTo(1347f, 256f)
            lineTo(1438f, 262f)
            lineTo(1446f, 242f)
            lineTo(1552f, 237f)
            lineTo(1549f, 277f)
            lineTo(1654f, 282f)
            lineTo(1628f, 705f)
            lineTo(1307f, 679f)
            lineTo(1340f, 273f)
            close()
        }
        canvas.clipPath(framePath)
        canvas.drawBitmap(artwork, 0f, 0f, paint)
        canvas.restore()
        rows.forEachIndexed { index, row ->
            val top = 194f + index * 95f
            if (index == selected) {
                // A six-sided bar, pointed at both ends, filled with the yellow shader and then
                // outlined in white and thinner orange.
                val path = Path().apply {
                    moveTo(512f, top + 36f)
                    lineTo(530f, top + 4f)
                    lineTo(1294f, top + 4f)
                    lineTo(1312f, top + 36f)
                    lineTo(1294f, top + 68f)
                    lineTo(530f, top + 68f)
                    close()
                }
                paint.shader = yellow
                canvas.drawPath(path, paint)
                paint.shader = null
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 3f
                paint.color = Color.WHITE
                canvas.drawPath(path, paint)
                paint.strokeWidth = 1.5f
                paint.color = Color.rgb(214, 113, 35)
                canvas.drawPath(path, paint)
                // The paint is shared across every draw, so its style and shader are put back
                // after each use.
                paint.style = Paint.Style.FILL
            }

            paint.color = Color.WHITE
            canvas.drawBitmap(iconSprites[index], null, RectF(542f, top + 9f, 604f, top + 63f), paint)

            paint.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            paint.textSize = 35f
            // Shrinks long titles to 420 wide; a title 504 wide at size 35 becomes 35 × 420/504 ≈
            // 29.2.
            if (paint.measureText(row.title) > 420f) {
                paint.textSize *= 420f / paint.measureText(row.title)
            }
            // A thick white stroke drawn under a dark fill gives outlined text.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 5f
            paint.color = Color.WHITE
            canvas.drawText(row.title, 624f, top + 49f, paint)
            paint.style = Paint.Style.FILL
            paint.color = Color.rgb(12, 13, 19)
            canvas.drawText(row.title, 624f, top + 49f, paint)

            // Any nonzero stored value counts as on.
            val enabled = EngineSettings.value(context, row.key, row.default) != 0f
            paint.color = Color.WHITE
            canvas.drawBitmap(
                if (enabled) onSprite else offSprite,
                null,
                RectF(1092f, top + 13f, 1246f, top + 62f),
                paint
            )
            canvas.drawBitmap(leftSprite, null, RectF(1022f, top + 15f, 1063f, top + 59f), paint)
            canvas.drawBitmap(rightSprite, null, RectF(1268f, top + 14f, 1308f, top + 60f), paint)
            paint.color = Color.argb(140, 113, 94, 132)
            paint.strokeWidth = 2f
            canvas.drawLine(528f, top + 80f, 1307f, top + 80f, paint)
        }
        canvas.restore()
    }

    /**
     * The y range 194..764 spans six 95-high rows. y=300 gives 106/95 → row 1. y=764 gives exactly
     * 6, which coerceIn clamps to the last row.
     */
    private fun rowAt(x: Float, y: Float): Int {
        if (x !in 520f..1312f || y !in 194f..764f) return -1
        return ((y - 194f) / 95f).toInt().coerceIn(0, rows.lastIndex)
    }

    private fun focus(index: Int) {
        // Ignoring repeats keeps a finger moving inside one row from replaying the move sound.
        if (index == selected) return
        selected = index
        sounds.move()
        invalidate()
    }

    private fun change(value: Float? = null) {
        val row = rows[selected]
        // With no value the setting toggles between 0 and 1; an explicit value is set as given.
        val next = value ?: if (EngineSettings.value(context, row.key, row.default) == 0f) 1f else 0f
        runCatching { EngineSettings.change(context, row.key, next) }
            .onSuccess { sounds.select() }
            .onFailure { sounds.error() }
        // The view redraws on success and on failure, so the badge shows whatever EngineSettings
        // reports now.
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Undoes the translate and scale from onDraw.
        val x = (event.x - artworkLeft) / scale
        val y = (event.y - artworkTop) / scale
        val index = rowAt(x, y)
        if (index >= 0 && (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE)) {
            focus(index)
        }
        // Lifting on a row toggles it, lifting below y=840 at the left goes back, and lifting
        // below y=840 at the right toggles the selected row.
        if (event.action == MotionEvent.ACTION_UP) {
            if (index >= 0) {
                focus(index)
                change()
            } else if (y > 840f && x < 300f) {
                sounds.select()
                back()
            } else if (y > 840f && x > 1380f) {
                change()
            }
        }
        // Always true, so the view keeps getting the rest of each gesture.
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Wraps around; with six rows, up from 0 gives (0 - 1 + 6) % 6 = 5.
            KeyEvent.KEYCODE_DPAD_UP -> focus((selected - 1 + rows.size) % rows.size)
            KeyEvent.KEYCODE_DPAD_DOWN -> focus((selected + 1) % rows.size)
            // Left always sets the value to 0 and right to 1, whatever it was before.
            KeyEvent.KEYCODE_DPAD_LEFT -> change(0f)
            KeyEvent.KEYCODE_DPAD_RIGHT -> change(1f)
            KeyEvent.KEYCODE_BUTTON_A,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_DPAD_CENTER -> change()
            KeyEvent.KEYCODE_BUTTON_B,
            KeyEvent.KEYCODE_BACK -> { sounds.select(); back() }
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }
}
