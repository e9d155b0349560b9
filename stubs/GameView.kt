package dev.net64.paperboat

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import java.util.zip.ZipFile

/*
 * Stand-in for the running game: the native engine and its renderer are not rebuilt here. It opens
 * the game archive, lists its entries with their sizes and shows the last action handed to it.
 * Its Menu button and BACK open the pause menu.
 */
class GameView(context: Context, private val openMenu: () -> Unit) : FrameLayout(context) {
    private val screen = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 18f
        setPadding(32, 32, 32, 32)
    }
    private val entries = ZipFile(GameAssets.gameArchive(context)).use { zip ->
        zip.entries().toList().joinToString("\n") { "${it.name}  ${it.size} bytes" }
    }
    private var lastAction: String? = null

    init {
        setBackgroundColor(Color.BLACK)
        isFocusableInTouchMode = true
        addView(screen)
        addView(Button(context).apply {
            text = "Menu"
            setBackgroundResource(R.drawable.ingame_menu_button)
            setOnClickListener { openMenu() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        show()
        requestFocus()
    }

    fun handle(action: String) {
        lastAction = action
        show()
    }

    private fun show() {
        screen.text = "Game archive:\n$entries\n\nLast action: ${lastAction ?: "none"}"
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        openMenu()
        return true
    }
}
