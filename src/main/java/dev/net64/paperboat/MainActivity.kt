package dev.net64.paperboat

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

/** The launcher: the main menu, and the game (engine stand-in) once it is started. */
class MainActivity : ComponentActivity() {
    private lateinit var sounds: MenuSounds
    private lateinit var menu: ArtworkMenu
    private var game: GameView? = null
    /** An action to hand to the game once a ROM import started from it has finished. */
    private var pendingAction: String? = null

    private val pages = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handOn)
    private val pause = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handOn)
    private val pickRom = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@registerForActivityResult
        GameEntry.importRom(this, uri, ::toast) { message ->
            if (message == null) {
                sounds.installed()
                startGame(pendingAction)
            } else {
                sounds.error()
                toast(message)
            }
        }
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        sounds = MenuSounds(this)
        menu = ArtworkMenu(this, sounds) { index ->
            when (index) {
                0 -> play(null)
                1 -> openPage("home")
                2 -> openPage("files")
                3 -> setContentView(CheatsMenuView(this, sounds) { setContentView(menu) })
                4 -> finish()
            }
        }
        setContentView(menu)
    }

    private fun openPage(page: String) {
        pages.launch(Intent(this, PortOptionsActivity::class.java).putExtra("page", page))
    }

    /** Starts the game, first asking for the ROM when the game archive is not there yet. */
    private fun play(action: String?) {
        if (GameAssets.isExtracted(this)) return startGame(action)
        pendingAction = action
        toast(getString(R.string.launcher_choose_rom))
        pickRom.launch(arrayOf("*/*"))
    }

    private fun startGame(action: String?) {
        val running = game ?: GameView(this) {
            pause.launch(Intent(this, PauseMenuActivity::class.java))
        }.also { game = it; setContentView(it) }
        action?.let(running::handle)
    }

    /** An OK result from an option page carries an engine screen's action for the game. */
    private fun handOn(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) result.data?.getStringExtra("action")?.let(::play)
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        sounds.release()
        super.onDestroy()
    }
}
