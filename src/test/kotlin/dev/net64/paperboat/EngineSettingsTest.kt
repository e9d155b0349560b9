/*
 * Checks that one EngineSettings.change call leaves the value in three places: the "engine-ui"
 * preferences, a line in settings-pending.txt, and EngineSettings.value. EngineSettings.value
 * still answers 4 after both local copies are cleared.
 */
package dev.net64.paperboat

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EngineSettingsTest {
    @Test
    fun changeIsKeptLocallyPendingAndInTheEngine() {
        val context = RuntimeEnvironment.getApplication()
        EngineSettings.change(context, "gSettings.MSAAValue", 4f)
        val preferences = context.getSharedPreferences("engine-ui", Context.MODE_PRIVATE)
        assertEquals(4f, preferences.getFloat("gSettings.MSAAValue", 1f))
        val pending = File(GameAssets.gameDir(context), "settings-pending.txt")
        // The pending line is matched exactly, with the float written as "4.0" and the key between
        // bars.
        assertTrue(pending.readLines().contains("|gSettings.MSAAValue|4.0"))
        // With the local copies gone, the engine still answers.
        preferences.edit().clear().commit()
        pending.delete()
        assertEquals(4f, EngineSettings.value(context, "gSettings.MSAAValue", 1f))
    }
}
