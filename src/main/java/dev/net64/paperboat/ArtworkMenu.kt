/*
 * Shows a full-screen menu drawn from one 1672×940 artwork, with five transparent buttons laid
 * over its menu rows, a hand pointer and a credit line. onMeasure fits the artwork into the view,
 * stores the scale and places the buttons and pointer in artwork pixels. Touch, focus and clicks
 * all go through movePointer, which swaps in the artwork bitmap for that entry and slides the
 * pointer to it. A click also plays the select sound and passes the entry index to onSelect.
 */
package dev.net64.paperboat

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.min

class ArtworkMenu(
    context: Context,
    sounds: MenuSounds,
    onSelect: (Int) -> Unit
) : FrameLayout(context) {

    private val pointer = ImageView(context).apply {
        setImageResource(R.drawable.menu_hand)
        scaleType = ImageView.ScaleType.FIT_CENTER
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }
    private val artwork = ImageView(context).apply {
        setImageResource(R.drawable.menu_artwork)
        scaleType = ImageView.ScaleType.FIT_CENTER
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }
    /**
     * One bitmap per menu entry, indexed like targets, since movePointer reads
     * artworkStates[index]; it is loaded on first use rather than at construction.
     */
    private val artworkStates by lazy { MenuArtwork.states(resources) }
    private val credit = object : View(context) {
        private val pen = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            textAlign = Paint.Align.RIGHT
        }

        // Works out the same fit as onMeasure from its own size, which matches the menu because it
        // is added with MATCH_PARENT. The text is right-aligned 14 artwork pixels inside the
        // artwork's right edge, with its baseline 10 pixels above the bottom.
        override fun onDraw(canvas: Canvas) {
            val scale = min(width / 1672f, height / 940f)
            val right = (width + 1672 * scale) / 2f - 14f * scale
            val bottom = (height + 940 * scale) / 2f - 10f * scale
            pen.textSize = 19f * scale
            // The dark stroke is drawn first and the white fill over it, so the text gets an
            // outline; swapping the two passes would hide the fill.
            pen.style = Paint.Style.STROKE
            pen.strokeWidth = 4f * scale
            pen.strokeJoin = Paint.Join.ROUND
            pen.color = Color.rgb(40, 24, 16)
            canvas.drawText(CREDIT, right, bottom, pen)
            pen.style = Paint.Style.FILL
            pen.color = Color.WHITE
            canvas.drawText(CREDIT, right, bottom, pen)
        }
    }.apply {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }
    private val targets = listOf("Play", "Options", "Game Files", "Cheats", "Quit").mapIndexed { index, title ->
        Button(context).apply {
            text = title
            contentDescription = title
            isFocusable = true
            isFocusableInTouchMode = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                defaultFocusHighlightEnabled = false
            }
            minimumWidth = 0
            minimumHeight = 0
            setPadding(0, 0, 0, 0)
            setBackgroundColor(Color.TRANSPARENT)
            isSoundEffectsEnabled = false
            // Each button captures its own index, so a click reports 0 for Play up to 4 for Quit.
            setOnClickListener {
                requestFocus()
                movePointer(index)
                sounds.select()
                onSelect(index)
            }
            // Returning false lets the normal click handling still run; the pointer moves on
            // press, not only on release.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) movePointer(index)
                false
            }
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) sounds.move()
                if (hasFocus) movePointer(index)
                setBackgroundColor(Color.TRANSPARENT)
            }
            // A and Start are consumed on both press and release, but performClick runs only on
            // ACTION_UP, so one press gives one click.
            setOnKeyListener { _, keyCode, event ->
                when (keyCode) {
                    KeyEvent.KEYCODE_BUTTON_A,
                    KeyEvent.KEYCODE_BUTTON_START -> {
                        if (event.action == KeyEvent.ACTION_UP) performClick()
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Reapplied by every onMeasure, so the chosen entry survives a resize.
     */
    private var selectedIndex = 0
    /**
     * Written by onMeasure and read by movePointer; it stays 1 until the first measure.
     */
    private var artworkScale = 1f

    init {
        setBackgroundColor(Color.BLACK)
        addView(artwork, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        targets.forEach(::addView)
        addView(pointer)
        addView(credit, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        targets.forEach { it.id = generateViewId() }
        // Adding size before subtracting keeps the remainder non-negative, so focus wraps: up from
        // index 0 goes to 4, and down from 4 goes to 0.
        targets.forEachIndexed { index, button ->
            button.nextFocusUpId = targets[(index + targets.size - 1) % targets.size].id
            button.nextFocusDownId = targets[(index + 1) % targets.size].id
        }
        targets.first().requestFocus()
    }

    /**
     * For 1920×1080 the scale is min(1.1483, 1.1489) = 1.1483. The artwork is then 1920×1079.4, so
     * left is 0 and top is about 0.3, and the first row is 96 artwork pixels tall.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val scale = min(width / 1672f, height / 940f)
        artworkScale = scale
        val left = (width - 1672 * scale) / 2f
        val top = (height - 940 * scale) / 2f
        // Top and bottom of each menu entry in artwork pixels
        val rows = listOf(456 to 552, 565 to 638, 648 to 721, 733 to 806, 820 to 896)
        targets.forEachIndexed { index, button ->
            val row = rows[index]
            button.layoutParams = LayoutParams((405 * scale).toInt(), ((row.second - row.first) * scale).toInt(), Gravity.TOP or Gravity.LEFT).also {
                it.leftMargin = (112 * scale + left).toInt()
                it.topMargin = (row.first * scale + top).toInt()
            }
        }
        pointer.layoutParams = LayoutParams((115 * scale).toInt(), (100 * scale).toInt(), Gravity.TOP or Gravity.LEFT).also {
            it.leftMargin = (35 * scale + left).toInt()
            it.topMargin = (454 * scale + top).toInt()
        }
        // Pointer offsets depend on artworkScale, so they are set again right away, without
        // animation, after the scale changes.
        movePointer(selectedIndex, animate = false)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun movePointer(index: Int, animate: Boolean = true) {
        selectedIndex = index
        artwork.setImageBitmap(artworkStates[index])
        // Pointer centre for each entry in artwork pixels, relative to the first one
        val y = (floatArrayOf(504f, 601.5f, 684.5f, 769.5f, 858f)[index] - 504f) * artworkScale
        // Stops any slide still running, so quick moves start from where the pointer is now. For
        // index 2 at scale 1 the target is 684.5 − 504 = 180.5 px. The 504 matches the pointer's
        // top margin of 454 plus half its 100 px height.
        pointer.animate().cancel()
        if (animate) {
            pointer.animate().translationY(y).setDuration(110L).start()
        } else {
            pointer.translationY = y
        }
    }

    private companion object {
        /**
         * Right alignment keeps the end of the text pinned to the artwork corner whatever its
         * length.
         */
        const val CREDIT = "Unofficial port made by SamplePorter"
    }
}
