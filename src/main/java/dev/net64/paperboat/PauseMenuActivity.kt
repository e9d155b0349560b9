/*
 * Full-screen pause menu with no open or close animation. "Resume" closes it, and any other menu
 * entry opens `PortOptionsActivity` on that page. When an options page finishes with `RESULT_OK`,
 * its data is passed back to this menu's caller and the menu closes too. The menu sounds are
 * created in `onCreate` and released in `onDestroy`.
 */
package dev.net64.paperboat

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/* Full-screen pause menu that opens option pages and passes their OK result back to the caller. */
class PauseMenuActivity : ComponentActivity() {
  private lateinit var sounds: MenuSounds
  /**
   * Registering in a field initializer happens before the activity starts, which the Activity
   * Result API requires. Any result other than OK leaves the menu open.
   */
  private val settings: ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
      if (it.resultCode == RESULT_OK) {
        setResult(RESULT_OK, it.data)
        finish()
      }
    }

  override fun onCreate(state: Bundle?) {
    super.onCreate(state)
    // Removes the opening animation; `finish` does the same for closing.
    overridePendingTransition(0, 0)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    sounds = MenuSounds(this)
    val view = PauseView(this, sounds) { name ->
      when (name) {
        "Resume" -> finish()
        else -> settings.launch(
          Intent(this, PortOptionsActivity::class.java)
            .putExtra("page", name)
            .putExtra("fromShortcut", true),
        )
      }
    }
    setContentView(view)
    // Hides the system bars; a swipe shows them only for a moment.
    WindowInsetsControllerCompat(window, view).apply {
      hide(WindowInsetsCompat.Type.systemBars())
      systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
  }

  override fun finish() {
    super.finish()
    overridePendingTransition(0, 0)
  }

  override fun onDestroy() {
    sounds.release()
    super.onDestroy()
  }
}
