/*
 * Checks that the main menu shows five titled buttons in order and that D-pad presses move focus
 * through them.
 */
package dev.net64.paperboat

import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class MainMenuTest {
    @Test
    fun menuShowsFiveEntriesAndDpadDownSelectsOptions() {
        // windowFocusChanged(true) gives the window focus, so the D-pad presses below reach focus
        // handling.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).get()
        val menu = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ArtworkMenu
        // Only Button children count as entries; any other child of the menu is skipped.
        val titles = (0 until menu.childCount).map(menu::getChildAt).filterIsInstance<Button>().map { it.text }
        assertEquals(listOf("Play", "Options", "Game Files", "Cheats", "Quit"), titles)
        // The first D-pad press leaves touch mode on the first entry; the next moves down.
        dpad(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Play", activity.window.currentFocus?.contentDescription)
        dpad(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Options", activity.window.currentFocus?.contentDescription)
    }
}
