/*
 * Opens PortOptionsActivity on a page and drives PaperOptionsView with keys and one tap. It then
 * checks the engine values the rows set, the drawn text, toasts and the activity's result. open
 * adds the "page" extra only when one is given, so without it the activity's default page is used.
 */
package dev.net64.paperboat

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w833dp-h466dp-land-mdpi")
class OptionsTest {
    private fun open(page: String? = null): Pair<PortOptionsActivity, PaperOptionsView> {
        val intent = Intent().apply { page?.let { putExtra("page", it) } }
        val activity = Robolectric.buildActivity(PortOptionsActivity::class.java, intent).setup().get()
        return activity to activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as PaperOptionsView
    }

    @Test
    fun graphicsStepsResolutionAndTheDrawnSystemTabLeadsToTheEngineMenu() {
        val (activity, view) = open()
        // Enter and then right raise the internal resolution from 1 to 1.25, which the row shows
        // as 125%.
        press(view, KeyEvent.KEYCODE_ENTER)
        press(view, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(1.25f, EngineSettings.value(activity, "gSettings.InternalResolution", 1f, true))
        assertTrue("‹  125%  ›" in words(view))
        // x 470 lies on the System tab as PaperTabs draws it.
        tap(view, 470f, 100f)
        press(view, KeyEvent.KEYCODE_DPAD_UP)
        // The row reached there hands on "advanced", which act returns as an OK result before
        // finishing.
        press(view, KeyEvent.KEYCODE_ENTER)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("advanced", shadowOf(activity).resultIntent.getStringExtra("action"))
    }

    @Test
    fun backGoesFromStatusBarToGraphicsThenHomeThenOut() {
        val (activity, view) = open()
        press(view, KeyEvent.KEYCODE_ENTER)
        // Thirteen presses down from where Enter left the selection reach the status bar row,
        // which right then switches on.
        repeat(13) { press(view, KeyEvent.KEYCODE_DPAD_DOWN) }
        press(view, KeyEvent.KEYCODE_ENTER)
        press(view, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(1f, EngineSettings.value(activity, "gEnhancements.StatusBar.AlwaysShow", 0f))
        press(view, KeyEvent.KEYCODE_DPAD_UP)
        press(view, KeyEvent.KEYCODE_ENTER)
        assertEquals(0f, EngineSettings.value(activity, "gEnhancements.StatusBar.AlwaysShow", 0f))
        // Back steps out one level per press: first to the list showing Status Bar, then to home,
        // and only the third press finishes the activity.
        press(view, KeyEvent.KEYCODE_BACK)
        assertTrue("Status Bar" in words(view))
        press(view, KeyEvent.KEYCODE_BACK)
        assertFalse(activity.isFinishing)
        press(view, KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shoulderButtonsWrapFromGraphicsToCheatsAndRestartRowsToast() {
        val (activity, view) = open("Graphics")
        // L1 from Graphics wraps round to the Cheats page, whose second row Enter switches on.
        press(view, KeyEvent.KEYCODE_BUTTON_L1)
        press(view, KeyEvent.KEYCODE_DPAD_DOWN)
        press(view, KeyEvent.KEYCODE_ENTER)
        assertEquals(1f, EngineSettings.value(activity, "gCheats.InfiniteFlowerPoints", 0f))
        press(view, KeyEvent.KEYCODE_BUTTON_R1)
        // R1 wraps forward again. The seventh row there is a setting that needs a restart, so
        // changing it shows a toast.
        repeat(6) { press(view, KeyEvent.KEYCODE_DPAD_DOWN) }
        press(view, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("3D Texture Filter: applies after Restart Game (System).", ShadowToast.getTextOfLatestToast())
    }
}
