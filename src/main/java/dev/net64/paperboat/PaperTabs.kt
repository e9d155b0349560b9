/*
 * Draws a row of six settings tabs on a tiled paper texture, each with a vector icon or star and a
 * bold label. `draw` paints the inactive tabs first and then the active one. `drawTab` builds each
 * tab's outline and stacks a shadow, a paper fill, borders and then the icon and text. All of
 * these steps share one `Paint`, so each step sets the fields it needs and resets the shader,
 * colour filter, style and cap afterwards. At construction, `sprite` crops four regions from the
 * options art and flood-clears their light background.
 */
package dev.net64.paperboat

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/* Draws the row of settings tabs on a paper texture, with icons or cut-out sprites and labels. */
class PaperTabs(resources: Resources) {
  /**
   * Tab i spans `LEFT + i * STEP` to that plus `STEP - 2`. For example, tab 2 runs from 312 to
   * 417, which leaves a 2px gap before the next tab.
   */
  companion object {
    const val LEFT = 98f
    const val STEP = 107f
  }

  /**
   * The list order fixes each tab's position, and `drawTab` indexes into it, so valid tab indices
   * are 0 to 5.
   */
  private val names = listOf("Graphics", "Audio", "Controls", "System", "Cheats", "VR Settings")
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
  private val base = BitmapFactory.decodeResource(resources, R.drawable.settings_blank)
  /**
   * Tiles a 400 by 200 crop of the blank settings art, so a tab of any size gets an unbroken
   * texture.
   */
  private val paper = BitmapShader(
    Bitmap.createBitmap(base, 440, 460, 400, 200),
    Shader.TileMode.REPEAT,
    Shader.TileMode.REPEAT,
  )

  /* Crops a sprite from the art and clears the light background reachable from its edges. */
  private fun sprite(rect: Rect): Bitmap {
    // The copy gives a mutable ARGB_8888 bitmap, so that `setPixels` below can write the cleared
    // pixels back.
    val sprite = Bitmap.createBitmap(
      art,
      rect.left,
      rect.top,
      rect.width(),
      rect.height(),
    ).copy(Bitmap.Config.ARGB_8888, true)
    val w = sprite.width
    val h = sprite.height
    val pixels = IntArray(w * h)
    sprite.getPixels(pixels, 0, w, 0, 0, w, h)
    // `seen` lets each pixel be tested at most once, so a queue of `pixels.size` entries can never
    // overflow.
    val seen = BooleanArray(pixels.size)
    val queue = IntArray(pixels.size)
    var head = 0
    var tail = 0

    // Matching pixels are made transparent and queued. Non-matching pixels are only marked seen,
    // so they stop the fill from spreading.
    fun add(i: Int) {
      if (seen[i]) return
      seen[i] = true
      val c = pixels[i]
      val r = Color.red(c)
      val g = Color.green(c)
      val b = Color.blue(c)
      // `paperLight` is a bright, near-grey colour with a channel spread under 85. For example,
      // (200,180,140) has a spread of 60 and is cleared. `warm` is a reddish-yellow with blue
      // clearly lower.
      val paperLight = r > 125 && g > 115 && b > 125 && max(r, max(g, b)) - min(r, min(g, b)) < 85
      val warm = r > 150 && g > 110 && b < 170 && r > b * 1.15f && g > b * 1.1f
      if (paperLight || warm) {
        pixels[i] = 0
        queue[tail++] = i
      }
    }

    // Seeds the fill from all four borders. Corner pixels are added twice, but `seen` skips the
    // repeat.
    for (x in 0 until w) {
      add(x)
      add((h - 1) * w + x)
    }
    for (y in 0 until h) {
      add(y * w)
      add(y * w + w - 1)
    }
    // Breadth-first fill over the four neighbours; the x and y bounds checks stop it wrapping
    // across rows.
    while (head < tail) {
      val i = queue[head++]
      val x = i % w
      val y = i / w
      if (x > 0) add(i - 1)
      if (x + 1 < w) add(i + 1)
      if (y > 0) add(i - w)
      if (y + 1 < h) add(i + w)
    }
    sprite.setPixels(pixels, 0, w, 0, 0, w, h)
    return sprite
  }

  /**
   * Must stay declared before `icons`, because property initializers run in order and `sprite`
   * reads `art`.
   */
  private val art = BitmapFactory.decodeResource(resources, R.drawable.options_panel)
  private val icons = listOf(
    Rect(119, 69, 158, 110),
    Rect(285, 74, 321, 107),
    Rect(426, 73, 470, 108),
    Rect(579, 69, 620, 111),
  ).map(::sprite)

  private fun drawTab(active: Int, c: Canvas, index: Int) {
    val left = LEFT + index * STEP
    val right = left + STEP - 2f
    // The active tab's top sits at 60 instead of 73, so it rises 13px above the others. The bottom
    // edge stays fixed at 119.
    val top = if (index == active) 60f else 73f
    val shape = Path().apply {
      moveTo(left, 119f)
      lineTo(left + 2f, top + 15f)
      quadTo(left + 3f, top, left + 16f, top)
      lineTo(right - 16f, top)
      quadTo(right - 3f, top, right - 2f, top + 15f)
      lineTo(right, 119f)
      close()
    }
    // The shadow is the same shape shifted 2px down and drawn first, so the tab body covers all
    // but its lower edge.
    c.save()
    c.translate(0f, 2f)
    paint.color = Color.rgb(30, 18, 49)
    c.drawPath(shape, paint)
    c.restore()
    paint.shader = paper
    // A yellow multiply tint over the paper marks the active tab.
    paint.colorFilter =
      if (index == active) PorterDuffColorFilter(Color.rgb(0xff, 0xdc, 0x27), PorterDuff.Mode.MULTIPLY) else null
    c.drawPath(shape, paint)
    paint.shader = null
    paint.colorFilter = null
    paint.style = Paint.Style.STROKE
    paint.color = Color.rgb(22, 18, 30)
    paint.strokeWidth = 2.5f
    c.drawPath(shape, paint)
    // Clipping keeps only the part of the white stroke that falls inside the shape after the 1.5px
    // shift, which leaves an inner highlight.
    c.save()
    c.clipPath(shape)
    paint.color = Color.WHITE
    paint.strokeWidth = 1.3f
    c.translate(0f, 1.5f)
    c.drawPath(shape, paint)
    c.restore()
    if (index == active) {
      paint.color = Color.rgb(222, 34, 24)
      paint.strokeWidth = 1.3f
      c.save()
      c.clipPath(shape)
      // Scales the path about the tab's centre, so the red line sits just inside the dark border.
      c.scale(0.966f, 0.910f, (left + right) / 2f, (119 + top) / 2f)
      c.drawPath(shape, paint)
      c.restore()
    }
    paint.style = Paint.Style.FILL
    paint.color = Color.WHITE
    val iconX = left + 21f
    val iconY = top + (119 - top) / 2f + 1
    // Only index 4 gets the star; index 5 falls through to `drawIcon`.
    if (index >= 4 && index != 5) {
      paint.color = Color.rgb(255, 211, 26)
      val star = Path()
      // Ten vertices 36 degrees apart, starting straight up and alternating between radius 12 and
      // 5.5, form a five-pointed star.
      repeat(10) {
        val outer = it % 2 == 0
        val angle = -PI / 2 + it * PI / 5
        val distance = if (outer) 12f else 5.5f
        val x = iconX + cos(angle).toFloat() * distance
        val y = iconY + sin(angle).toFloat() * distance
        if (it == 0) star.moveTo(x, y) else star.lineTo(x, y)
      }
      star.close()
      c.drawPath(star, paint)
      paint.style = Paint.Style.STROKE
      paint.strokeWidth = 1.5f
      paint.color = Color.BLACK
      c.drawPath(star, paint)
      paint.style = Paint.Style.FILL
    } else {
      drawIcon(c, index, iconX, iconY)
    }
    paint.typeface = Typeface.create("sans-serif", Typeface.BOLD)
    paint.textAlign = Paint.Align.LEFT
    paint.textSize = 17f
    // Label space to the right of the icon. A 105px tab leaves 64px, so a label measuring 80px is
    // shrunk to 17 × 64 / 80 = 13.6.
    val max = right - left - 41
    val width = paint.measureText(names[index])
    if (width > max) paint.textSize *= max / width
    // Since ascent is negative, this baseline puts the text's vertical middle on `iconY`, in line
    // with the icon.
    val y = iconY - (paint.ascent() + paint.descent()) / 2f
    // A white stroke drawn under the dark fill gives the label a halo.
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = 2.4f
    paint.color = Color.WHITE
    c.drawText(names[index], left + 38, y, paint)
    paint.style = Paint.Style.FILL
    paint.color = Color.rgb(15, 13, 21)
    c.drawText(names[index], left + 38, y, paint)
  }

  /**
   * The active tab is drawn last so its raised shape overlaps its neighbours. If `active` is out
   * of range, every tab is drawn as inactive.
   */
  fun draw(c: Canvas, active: Int) {
    names.indices.filter { it != active }.forEach { drawTab(active, c, it) }
    if (active in names.indices) drawTab(active, c, active)
  }

  /**
   * Icons are drawn around (0,0) after translating to x,y. An index with no branch draws nothing.
   */
  private fun drawIcon(c: Canvas, index: Int, x: Float, y: Float) {
    c.save()
    c.translate(x, y)
    paint.color = Color.rgb(25, 24, 34)
    paint.style = Paint.Style.FILL
    when (index) {
      0 -> {
        c.drawRoundRect(RectF(-12f, -10f, 12f, 7f), 2f, 2f, paint)
        paint.color = Color.rgb(79, 185, 235)
        c.drawRect(-9f, -7f, 9f, 4f, paint)
        paint.color = Color.rgb(224, 238, 255)
        c.drawLine(-7f, 2f, 5f, -6f, paint)
        paint.color = Color.rgb(25, 24, 34)
        c.drawRect(-2f, 7f, 2f, 11f, paint)
        c.drawRoundRect(RectF(-7f, 10f, 7f, 12f), 1f, 1f, paint)
      }
      1 -> {
        val speaker = Path().apply {
          moveTo(-11f, -4f); lineTo(-5f, -4f); lineTo(2f, -10f)
          lineTo(2f, 10f); lineTo(-5f, 4f); lineTo(-11f, 4f); close()
        }
        c.drawPath(speaker, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2.3f
        c.drawArc(RectF(-3f, -9f, 12f, 9f), -65f, 130f, false, paint)
        c.drawArc(RectF(-1f, -6f, 8f, 6f), -65f, 130f, false, paint)
        paint.style = Paint.Style.FILL
      }
      2 -> {
        c.drawRoundRect(RectF(-13f, -9f, 13f, 9f), 6f, 6f, paint)
        paint.color = Color.rgb(225, 220, 239)
        c.drawRoundRect(RectF(-10f, -6f, 10f, 6f), 4f, 4f, paint)
        paint.color = Color.rgb(25, 24, 34)
        c.drawRect(-8f, -1f, -1f, 1f, paint)
        c.drawRect(-5.5f, -3.5f, -3.5f, 3.5f, paint)
        c.drawCircle(5f, -2f, 1.5f, paint)
        c.drawCircle(8f, 2f, 1.5f, paint)
      }
      3 -> {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 6f
        paint.strokeCap = Paint.Cap.ROUND
        c.drawLine(-8f, 9f, 5f, -5f, paint)
        paint.strokeWidth = 3f
        c.drawArc(RectF(-3f, -12f, 12f, 3f), 20f, 285f, false, paint)
        // Restores the default cap so that later strokes, such as the label halo, are not rounded.
        paint.strokeCap = Paint.Cap.BUTT
        paint.style = Paint.Style.FILL
      }
      5 -> {
        c.drawRoundRect(RectF(-12f, -7f, 12f, 7f), 4f, 4f, paint)
        c.drawRect(-15f, -3f, -12f, 3f, paint)
        c.drawRect(12f, -3f, 15f, 3f, paint)
        paint.color = Color.rgb(79, 185, 235)
        c.drawCircle(-5.5f, 0f, 3.6f, paint)
        c.drawCircle(5.5f, 0f, 3.6f, paint)
        paint.color = Color.rgb(25, 24, 34)
      }
    }
    c.restore()
    paint.style = Paint.Style.FILL
  }

}
