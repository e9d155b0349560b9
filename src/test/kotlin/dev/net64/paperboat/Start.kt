/*
 * Boots MainActivity under Robolectric at the configured 960dp by 540dp landscape size, draws its
 * content view into a bitmap and saves that as a PNG.
 */
package dev.net64.paperboat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The start: runs MainActivity under Robolectric and writes what it shows to target/start/main-menu.png. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class Start {
    @Test
    fun mainMenu() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<View>(android.R.id.content)
        // The bitmap takes the size that setup() laid the content out at; a zero width or height
        // would make createBitmap throw.
        val picture = Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888)
        content.draw(Canvas(picture))
        // Creates the target/start directory first so the output stream can open.
        val file = File("target/start/main-menu.png").apply { parentFile.mkdirs() }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main menu written to ${file.absolutePath}")
    }
}
