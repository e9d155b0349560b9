/*
 * Drives the "files" options page with key presses and answers its document pickers with ROM files
 * built in memory. madeUpRom builds a big-endian image whose game code either matches the bundled
 * recipe or matches none. pick returns a file as the result of the latest picker. The tests cover
 * importing a byte-swapped ROM through to the archive's entry sizes, then verifying and clearing
 * it, refusing an unknown code, and normalizeRom on all three byte orders.
 */
package dev.net64.paperboat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup
import org.junit.Assert.assertArrayEquals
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
import java.io.File
import java.util.zip.ZipFile

/** A made-up big-endian ROM: the magic word, the game code at 0x3B and some game data. */
fun madeUpRom(code: String = "NMQE") = ByteArray(0x1100) { (it * 7).toByte() }.also { rom ->
    byteArrayOf(0x80.toByte(), 0x37, 0x12, 0x40).copyInto(rom)
    // The code lands at 0x3B to 0x3E, where identifyRom reads it; "XXXX" matches no recipe.
    code.toByteArray().copyInto(rom, 0x3B)
}

/** Answers the document picker that activity opened last with file. */
fun pick(activity: Activity, file: File) {
    // Only the latest started request is answered, and it must be an open-document picker.
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w833dp-h466dp-land-mdpi")
class GameFilesTest {
    private val activity = Robolectric.buildActivity(
        PortOptionsActivity::class.java, Intent().putExtra("page", "files"),
    ).setup().get()
    private val view = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /**
     * Assumes the selection sits on row 0. It moves down index times, presses Enter, then moves
     * back up, so the next call starts from row 0 again.
     */
    private fun choose(index: Int) {
        repeat(index) { press(view, KeyEvent.KEYCODE_DPAD_DOWN) }
        press(view, KeyEvent.KEYCODE_ENTER)
        repeat(index) { press(view, KeyEvent.KEYCODE_DPAD_UP) }
    }

    @Test
    fun byteSwappedRomImportsVerifiesAndClears() {
        val big = madeUpRom()
        val swapped = File(activity.cacheDir, "rom.v64").apply {
            // Reversing each 2-byte pair turns 80 37 12 40 into 37 80 40 12, the byte-swapped
            // start that normalizeRom recognises.
            writeBytes(big.copyOf().also { for (i in it.indices step 2) it.reverse(i, i + 2) })
        }
        choose(1)
        pick(activity, swapped)
        // The import may finish later, so the test waits until the archive exists.
        settle { GameAssets.isExtracted(activity) }
        assertArrayEquals(big, GameAssets.romFile(activity).readBytes())
        val entries = ZipFile(GameAssets.gameArchive(activity)).use { zip -> zip.entries().toList().map { it.name to it.size } }
        // The sizes follow the recipe's offsets: 0x40 - 0x0 = 0x40, 0x1000 - 0x40 = 0xFC0, and the
        // last entry runs from 0x1000 to the end of the 0x1100-byte ROM, which is 0x100.
        assertEquals(listOf("header.bin" to 0x40L, "boot.bin" to 0xFC0L, "data.bin" to 0x100L), entries)
        assertTrue("Installed" in words(view))
        choose(0)
        assertEquals("The ROM is good and the game is installed.", ShadowToast.getTextOfLatestToast())
        choose(3)
        assertFalse(GameAssets.romFile(activity).exists() || GameAssets.isExtracted(activity))
        // Once row 3 has cleared everything, verify's first check fires.
        choose(2)
        assertEquals("No ROM installed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unknownFileIsRefusedAndNothingKept() {
        val other = File(activity.cacheDir, "other.z64").apply { writeBytes(madeUpRom("XXXX")) }
        choose(1)
        pick(activity, other)
        settle { ShadowToast.getTextOfLatestToast()?.startsWith("That is not") == true }
        // No file whose name starts with baserom may remain after the refusal.
        assertEquals(listOf<String>(), GameAssets.gameDir(activity).list().orEmpty().filter { it.startsWith("baserom") })
        assertTrue("Not extracted" in words(view))
    }

    @Test
    fun romsInEveryByteOrderBecomeBigEndian() {
        val big = madeUpRom()
        // Three orders: big-endian as is, swapped in 2-byte pairs, and reversed in 4-byte words.
        // 0x1100 divides by 4, so every word is whole.
        val orders = listOf(big.copyOf(), big.copyOf().also { for (i in it.indices step 2) it.reverse(i, i + 2) },
            big.copyOf().also { for (i in it.indices step 4) it.reverse(i, i + 4) })
        for (bytes in orders) {
            val file = File(activity.cacheDir, "rom").apply { writeBytes(bytes) }
            GameAssets.normalizeRom(file)
            assertArrayEquals(big, file.readBytes())
        }
    }
}
