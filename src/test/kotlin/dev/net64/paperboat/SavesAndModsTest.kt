/*
 * Drives the save and mod dialogs that PortOptionsActivity opens from rows of the System page.
 * Each click is followed by idling the main looper, so any dialog it opens exists before dialog
 * reads the latest one. folder lists the names actually present in the game folder, so each check
 * reads the disk rather than the dialog.
 */
package dev.net64.paperboat

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w833dp-h466dp-land-mdpi")
class SavesAndModsTest {
    private val activity = Robolectric.buildActivity(
        PortOptionsActivity::class.java, Intent().putExtra("page", "System"),
    ).setup().get()
    private val view = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    private val dialog get() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun openRow(index: Int) {
        repeat(index) { press(view, KeyEvent.KEYCODE_DPAD_DOWN) }
        press(view, KeyEvent.KEYCODE_ENTER)
    }
    private fun button(which: Int) {
        dialog.getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }
    private fun item(index: Int) {
        shadowOf(dialog).clickOnItem(index)
        ShadowLooper.idleMainLooper()
    }
    private fun folder(name: String) = File(GameAssets.gameDir(activity), name).list().orEmpty().toList()

    @Test
    fun saveIsImportedExportedAndDeleted() {
        // Row 5 opens the saves dialog, which shows only a message while no save exists.
        openRow(5)
        assertEquals("No saved games yet.", shadowOf(dialog).message)
        button(AlertDialog.BUTTON_POSITIVE)
        pick(activity, File(activity.cacheDir, "slot1.sav").apply { writeBytes(byteArrayOf(1, 2, 3)) })
        assertEquals(listOf("slot1.sav"), folder("saves"))
        item(0)
        // Item 0 opens that save's own dialog, whose positive button starts the export.
        button(AlertDialog.BUTTON_POSITIVE)
        val create = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        val copy = File(activity.cacheDir, "copy.sav")
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, Intent().setData(Uri.fromFile(copy)))
        // The created document must hold exactly the imported bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())
        // The selection is still on the saves row, so Enter alone reopens it. Item 0 and then the
        // negative button delete the save.
        openRow(0)
        item(0)
        button(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf<String>(), folder("saves"))
    }

    @Test
    fun modIsImportedDisabledEnabledAndRemoved() {
        openRow(6)
        button(AlertDialog.BUTTON_POSITIVE)
        pick(activity, File(activity.cacheDir, "bigger.mod").apply { writeText("mod") })
        // Tapping the item renames the file with .disabled added; a second tap renames it back.
        item(0)
        assertEquals(listOf("bigger.mod.disabled"), folder("mods"))
        item(0)
        assertEquals(listOf("bigger.mod"), folder("mods"))
        // Neutral opens the remove list, where item 0 deletes the file.
        button(AlertDialog.BUTTON_NEUTRAL)
        item(0)
        assertEquals(listOf<String>(), folder("mods"))
    }
}
