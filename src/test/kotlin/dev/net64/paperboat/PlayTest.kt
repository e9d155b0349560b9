/*
 * Runs MainActivity through its menu buttons and checks the round trips to the game, the pause
 * menu, the option pages and the cheats. click finds the single Button carrying a word in the
 * current content view, and gameText reads the first child of the game view as text. Activity
 * results are chained by hand: the pause request is built into a real PauseMenuActivity, and its
 * result is handed back to main, which passes the action on to the game.
 */
package dev.net64.paperboat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PlayTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun content(): View = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    private fun click(word: String) {
        val found = ArrayList<View>().also { content().findViewsWithText(it, word, View.FIND_VIEWS_WITH_TEXT) }
        found.filterIsInstance<Button>().single().performClick()
    }
    /**
     * Valid only while the content is a view group whose first child is a TextView, as the running
     * game's view is here.
     */
    private fun gameText() = (content() as ViewGroup).getChildAt(0).let { (it as TextView).text.toString() }

    @Test
    fun playShowsTheGameWhoseMenuOpensPagesAndTakesTheirAction() {
        // Writing the ROM and generating the archive first makes Play start the game without
        // opening a picker.
        GameAssets.romFile(main).writeBytes(madeUpRom())
        GameAssets.generateGameArchive(main)
        click("Play")
        // 64 bytes is the header.bin range, 0x0 to 0x40.
        assertTrue(gameText().contains("header.bin  64 bytes"))
        click("Menu")
        val toPause = shadowOf(main).nextStartedActivityForResult
        val pause = Robolectric.buildActivity(PauseMenuActivity::class.java, toPause.intent).setup().get()
        val pauseView = pause.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // Four presses down from Resume select System, entry 4 of the pause list.
        repeat(4) { press(pauseView, KeyEvent.KEYCODE_DPAD_DOWN) }
        press(pauseView, KeyEvent.KEYCODE_BUTTON_A)
        val toPage = shadowOf(pause).nextStartedActivityForResult.intent
        assertEquals(PortOptionsActivity::class.java.name, toPage.component?.className)
        assertEquals("System", toPage.getStringExtra("page"))
        assertTrue(toPage.getBooleanExtra("fromShortcut", false))
        // The pause activity receives the page's OK result and finishes. The test then gives its
        // result to main's pause launcher, where handOn passes "layout" to play and from there to
        // the running game.
        shadowOf(pause).receiveResult(toPage, Activity.RESULT_OK, Intent().putExtra("action", "layout"))
        assertTrue(pause.isFinishing)
        shadowOf(main).receiveResult(toPause.intent, Activity.RESULT_OK, shadowOf(pause).resultIntent)
        assertTrue(gameText().endsWith("Last action: layout"))
    }

    @Test
    fun playWithoutRomAsksForItAndStartsTheGameOnceImported() {
        click("Play")
        // With no archive, Play shows the choose-ROM toast and opens a picker, which pick answers.
        assertEquals(main.getString(R.string.launcher_choose_rom), ShadowToast.getTextOfLatestToast())
        pick(main, File(main.cacheDir, "rom.z64").apply { writeBytes(madeUpRom()) })
        settle { content() is GameView }
        // 256 bytes is data.bin, from 0x1000 to the end of the 0x1100-byte ROM.
        assertTrue(gameText().contains("data.bin  256 bytes"))
        // Back in the game opens the pause menu as a request for a result.
        press(content(), KeyEvent.KEYCODE_BACK)
        assertEquals(PauseMenuActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component?.className)
    }

    @Test
    fun cheatsToggleAndReturnThenQuitFinishes() {
        click("Cheats")
        val cheats = content() as CheatsMenuView
        press(cheats, KeyEvent.KEYCODE_BUTTON_A)
        assertEquals(1f, EngineSettings.value(main, "gCheats.InfiniteHealth", 0f))
        settle { cheats.width > 0 }
        val shown = Bitmap.createBitmap(cheats.width, cheats.height, Bitmap.Config.ARGB_8888).also { cheats.draw(Canvas(it)) }
        // The cheats screen is sampled in a 1672x941 design space and scaled by the smaller ratio,
        // so the design points below map to screen pixels.
        val scale = minOf(cheats.width / 1672f, cheats.height / 941f)
        // Icon and left arrow of row 0, its On switch, row 1's Off switch and the panel beside it: each shows apart.
        val seen = listOf(573 to 231, 1042 to 231, 1169 to 231, 1169 to 326, 990 to 326)
            .map { (x, y) -> shown.getPixel((x * scale).toInt(), (y * scale).toInt()) }
        // Five distinct colours show that no two of the sampled parts are drawn alike.
        assertEquals(5, seen.toSet().size)
        // B calls the callback that MainActivity passed, which puts the artwork menu back.
        press(cheats, KeyEvent.KEYCODE_BUTTON_B)
        assertTrue(content() is ArtworkMenu)
        click("Quit")
        assertTrue(main.isFinishing)
    }
}
