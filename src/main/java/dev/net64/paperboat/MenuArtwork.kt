/*
 * Builds the menu's bitmaps, one per selectable entry, by scaling a base drawable to 1672×940,
 * painting patch drawables over it, then giving each selection its own copy. Each copy comes from
 * PaperSkin.selected, may have reddish pixels recoloured to paper tones, and gets an outline plus
 * three red marks moved down to the chosen row. outline keeps the largest connected patch of light
 * greyish pixels in an area. It measures each pixel's city-block distance to the edge of that
 * patch's span on its row, then paints red the patch pixels whose distance is inside the band.
 * selectionScenes follows the same steps for caller-given areas, and clearRed is the shared
 * recolour step.
 */
package dev.net64.paperboat

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF

object MenuArtwork {
    fun states(resources: Resources): List<Bitmap> {
        val decoded = BitmapFactory.decodeResource(resources, R.drawable.menu_artwork)
        // The scaled bitmap is copied as mutable ARGB_8888 because Canvas can only draw into a
        // mutable bitmap.
        val source = Bitmap.createScaledBitmap(decoded, 1672, 940, true).copy(Bitmap.Config.ARGB_8888, true)
        val back = Canvas(source)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        // The clip limits what a patch replaces: the eyes drawable is stretched over the 330×210
        // target, but only its 82×50 clip region lands on the base.
        fun patch(id: Int, target: RectF, clip: RectF = target) {
            back.save()
            back.clipRect(clip)
            back.drawBitmap(BitmapFactory.decodeResource(resources, id), null, target, paint)
            back.restore()
        }

        patch(R.drawable.menu_hill_clean, RectF(790f, 190f, 1080f, 450f))
        patch(R.drawable.menu_eyes_clean, RectF(1270f, 720f, 1600f, 930f), RectF(1418f, 741f, 1500f, 791f))
        patch(R.drawable.menu_rays_clean, RectF(480f, 420f, 568f, 510f))

        val boxes = listOf(
            Rect(104, 448, 540, 558), Rect(104, 560, 530, 643), Rect(104, 643, 530, 729),
            Rect(104, 728, 530, 813), Rect(100, 812, 530, 905),
        )

        // The list index is the selected box, so the result holds exactly one bitmap per box.
        return boxes.indices.map { selected ->
            val image = PaperSkin.selected(source, boxes, selected, Color.TRANSPARENT)
            // Selection 0 keeps the first box's red art and gets no outline.
            if (selected != 0) {
                // Repaint red pixels around the first box, leaving its inner art untouched.
                for (y in 453..552) for (x in 108..520) {
                    val inInnerArt = y in 474..535 && x in 151..485
                    val c = image.getPixel(x, y)
                    val red = Color.red(c)
                    // Reddish test, e.g. (200, 100, 90): 200 > 155, 200 > 155 (100 × 1.55), 100 <
                    // 140 and 90 < 135, so the pixel becomes paper colour.
                    if (!inInnerArt && red > 155 && red > Color.green(c) * 1.55f &&
                        Color.green(c) < 140 && Color.blue(c) < 135
                    ) image.setPixel(x, y, Color.rgb(218, 211, 228))
                }
                outline(image, source, boxes[selected])
            }
            // Vertical shift of the marks for the selected row, e.g. selection 2 moves the first
            // point from y 435 to 617; this array must have an entry for every box.
            val boatY = floatArrayOf(0f, 99f, 182f, 267f, 355f)[selected]
            // Each array holds four x,y pairs forming one closed quadrilateral.
            val marks = listOf(
                floatArrayOf(499f, 435f, 513f, 441f, 506f, 462f, 496f, 458f),
                floatArrayOf(532f, 447f, 542f, 459f, 524f, 473f, 518f, 466f),
                floatArrayOf(548f, 480f, 550f, 491f, 529f, 494f, 528f, 484f),
            )
            val canvas = Canvas(image)
            marks.forEach { points ->
                val path = Path().apply {
                    moveTo(points[0], points[1] + boatY)
                    for (i in 2 until points.size step 2) lineTo(points[i], points[i + 1] + boatY)
                    close()
                }
                // The 7px white stroke is drawn first and the red fill over it, leaving a white
                // rim about 3.5px wide outside each mark.
                paint.style = Paint.Style.STROKE
                paint.strokeJoin = Paint.Join.ROUND
                paint.color = Color.WHITE
                paint.strokeWidth = 7f
                canvas.drawPath(path, paint)
                paint.style = Paint.Style.FILL
                paint.color = Color.rgb(224, 35, 21)
                canvas.drawPath(path, paint)
            }
            image
        }
    }

    /**
     * Uses the same reddish test as states, swapping in the paper's RGB but keeping each pixel's
     * own alpha.
     */
    fun clearRed(output: Bitmap, area: Rect, paper: Int) {
        for (y in area.top until area.bottom) for (x in area.left until area.right) {
            val c = output.getPixel(x, y)
            val red = Color.red(c)
            if (red > 155 && red > Color.green(c) * 1.55f && Color.green(c) < 140 && Color.blue(c) < 135) {
                output.setPixel(x, y, Color.argb(Color.alpha(c), Color.red(paper), Color.green(paper), Color.blue(paper)))
            }
        }
    }

    fun selectionScenes(
        source: Bitmap,
        areas: List<Rect>,
        band: IntRange,
        firstDrawnSelected: Boolean = true,
    ): List<Bitmap> {
        // With this flag off, every scene is built on white and outlined from the unmodified
        // source.
        if (!firstDrawnSelected) {
            return areas.indices.map { selected ->
                PaperSkin.selected(source, areas, selected, Color.WHITE).also {
                    outline(it, source, areas[selected], band)
                }
            }
        }
        val paper = Color.rgb(218, 211, 228)
        val yellow = Color.rgb(247, 207, 64)
        // This is the scene with index 1 selected and area 0 recoloured to paper; it serves as the
        // outline source when area 0 is selected.
        val initial = PaperSkin.selected(source, areas, 1, Color.TRANSPARENT).also {
            clearRed(it, areas[0], paper)
        }
        return areas.indices.map { selected ->
            PaperSkin.selected(source, areas, selected, Color.TRANSPARENT).also { image ->
                clearRed(image, areas[0], if (selected == 0) yellow else paper)
                outline(image, if (selected == 0) initial else source, areas[selected], band)
            }
        }
    }

    fun outline(output: Bitmap, source: Bitmap, area: Rect, band: IntRange = 4..7) {
        val width = area.width()
        val height = area.height()
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, area.left, area.top, width, height)
        val candidate = BooleanArray(pixels.size) { index ->
            val c = pixels[index]
            val r = Color.red(c)
            val g = Color.green(c)
            val b = Color.blue(c)
            // Candidates are bright and low in saturation, e.g. (200, 190, 210) passes with spread
            // 20, while (200, 120, 140) fails because green must exceed 120.
            r > 125 && g > 120 && b > 135 && maxOf(r, g, b) - minOf(r, g, b) < 85
        }
        // Keep only the largest connected component of candidate pixels.
        val seen = BooleanArray(candidate.size)
        var component = IntArray(0)
        // Marks a pixel as seen when it is queued, so each pixel enters one queue once, and
        // returns the new write count.
        fun add(index: Int, count: Int, queue: IntArray): Int {
            if (!candidate[index] || seen[index]) return count
            seen[index] = true
            queue[count] = index
            return count + 1
        }
        for (start in candidate.indices) {
            if (!candidate[start] || seen[start]) continue
            val queue = IntArray(candidate.size)
            var read = 0
            var write = 0
            write = add(start, write, queue)
            // Breadth-first flood over the four neighbours, with the queue itself ending up as the
            // component's member list.
            while (read < write) {
                val index = queue[read++]
                val x = index % width
                val y = index / width
                if (x > 0) write = add(index - 1, write, queue)
                if (x + 1 < width) write = add(index + 1, write, queue)
                if (y > 0) write = add(index - width, write, queue)
                if (y + 1 < height) write = add(index + width, write, queue)
            }
            // The strict comparison keeps the earlier component on a tie; with no candidates,
            // component stays empty and nothing is painted.
            if (write > component.size) component = queue.copyOf(write)
        }

        // Horizontal extent of that component on each row; only pixels inside it get a distance.
        val left = IntArray(height) { width }
        val right = IntArray(height) { -1 }
        for (index in component) {
            val y = index / width
            val x = index % width
            left[y] = minOf(left[y], x)
            right[y] = maxOf(right[y], x)
        }

        val distance = IntArray(pixels.size)
        for (y in 0 until height) for (x in 0 until width) {
            val index = y * width + x
            // Pixels within the row's span start at 999, meaning not yet measured, while pixels
            // outside stay 0 and act as edges.
            if (x <= right[y] && x >= left[y]) distance[index] = 999
        }
        // Forward chamfer pass taking distances from left and upper neighbours; the image border
        // counts as an edge one step away.
        for (y in 0 until height) for (x in 0 until width) {
            val index = y * width + x
            if (distance[index] == 0) continue
            distance[index] = minOf(
                distance[index],
                if (x > 0) distance[index - 1] + 1 else 1,
                if (y > 0) distance[index - width] + 1 else 1,
            )
        }
        // Backward pass from right and lower neighbours; after this update a pixel's distance is
        // final, so it can be painted right away.
        for (y in height - 1 downTo 0) for (x in width - 1 downTo 0) {
            val index = y * width + x
            if (distance[index] == 0) continue
            distance[index] = minOf(
                distance[index],
                if (x + 1 < width) distance[index + 1] + 1 else 1,
                if (y + 1 < height) distance[index + width] + 1 else 1,
            )
            // With the default band 4..7, this paints a ring 4 to 7 steps inside the span edge,
            // but only on candidate pixels, shifted into output coordinates.
            if (distance[index] in band && candidate[index]) {
                output.setPixel(area.left + x, area.top + y, Color.rgb(223, 31, 22))
            }
        }
    }
}
