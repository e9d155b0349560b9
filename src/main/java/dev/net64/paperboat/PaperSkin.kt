package dev.net64.paperboat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

/** Paints the selection onto a paper scene: one area's light paper turns yellow, with a frame. */
object PaperSkin {
    fun selected(source: Bitmap, areas: List<Rect>, selected: Int, color: Int): Bitmap {
        // A new copy, since the callers read source again afterwards.
        val image = source.copy(Bitmap.Config.ARGB_8888, true)
        val area = areas[selected]
        val pixels = IntArray(area.width() * area.height())
        image.getPixels(pixels, 0, area.width(), area.left, area.top, area.width(), area.height())
        pixels.forEachIndexed { index, c ->
            val r = Color.red(c)
            val g = Color.green(c)
            val b = Color.blue(c)
            // The same light, low-spread paper test as MenuArtwork.outline.
            if (r > 125 && g > 120 && b > 135 && maxOf(r, g, b) - minOf(r, g, b) < 85) {
                pixels[index] = Color.rgb(247, 207, 64)
            }
        }
        image.setPixels(pixels, 0, area.width(), area.left, area.top, area.width(), area.height())
        if (color != Color.TRANSPARENT) {
            val frame = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 2f; this.color = color }
            Canvas(image).drawRect(area.left + 1f, area.top + 1f, area.right - 1f, area.bottom - 1f, frame)
        }
        return image
    }
}
