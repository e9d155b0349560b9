/*
 * Shows one PaperOptionsView page, named by the "page" extra and defaulting to "home", and carries
 * out the action strings its rows pass to act. Some actions work on the game folder directly: ROM
 * import and checks through GameEntry and GameAssets, clearing the ROM and archive, and dialogs
 * that import, export, delete or toggle files under saves and mods. Actions meant for the game go
 * back to the caller as an OK result with an "action" extra, and the activity finishes. Each
 * picker callback redraws the view or reopens its dialog, so what is shown follows the files on
 * disk.
 */
package dev.net64.paperboat

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File

/** Hosts the option pages and answers the actions that their rows hand on. */
class PortOptionsActivity : ComponentActivity() {
    private lateinit var sounds: MenuSounds
    private lateinit var view: PaperOptionsView
    /** The save that Export writes out once the document is created. */
    private var exported: File? = null

    /**
     * Success or failure, the view is redrawn so the page is drawn again from the files now
     * stored.
     */
    private val importRom = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@registerForActivityResult
        GameEntry.importRom(this, uri, ::toast) { message ->
            if (message == null) sounds.installed() else { sounds.error(); toast(message) }
            view.invalidate()
        }
    }
    /**
     * The saves dialog is shown again even when the picker is cancelled and uri is null.
     */
    private val importSave = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { copyIn(it, folder("saves")) }
        showSaves()
    }
    /**
     * showSave sets exported just before launching. The save is copied only when exported and the
     * returned uri are both present; otherwise nothing is written.
     */
    private val exportSave = registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri ->
        val save = exported ?: return@registerForActivityResult
        uri?.let { contentResolver.openOutputStream(it) }?.use { output -> save.inputStream().use { it.copyTo(output) } }
    }
    private val importMod = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { copyIn(it, folder("mods")) }
        showMods()
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        sounds = MenuSounds(this)
        val page = intent.getStringExtra("page") ?: "home"
        view = PaperOptionsView(this, page, sounds, ::act, intent.getBooleanExtra("fromShortcut", false))
        setContentView(view)
    }

    private fun act(action: String) {
        when (action) {
            "back" -> finish()
            "restart" -> GameEntry.restart(this)
            "advanced", "layout", "bindings" -> {
                // These three actions are handed back to the caller, which reads the "action"
                // extra from the result.
                setResult(RESULT_OK, Intent().putExtra("action", action))
                finish()
            }
            "import" -> importRom.launch(arrayOf("*/*"))
            "verify" -> verify()
            "clear" -> {
                // Once both files are deleted, isExtracted is false and verify reports that no ROM
                // is installed. Deleting a missing file just returns false.
                GameAssets.romFile(this).delete()
                GameAssets.gameArchive(this).delete()
                view.invalidate()
            }
            "saves" -> showSaves()
            "mods" -> showMods()
        }
    }

    private fun verify() {
        val rom = GameAssets.romFile(this)
        // The checks run in order, so a missing ROM is reported before an unknown one, and an
        // unknown ROM before a missing archive.
        val problem = when {
            !rom.isFile -> "No ROM installed."
            GameAssets.identifyRom(this, rom) == null -> "The stored ROM is not one the bundled recipes know."
            !GameAssets.isExtracted(this) -> "The ROM is installed but not extracted: import it again."
            else -> null
        }
        if (problem == null) sounds.installed() else sounds.error()
        toast(problem ?: "The ROM is good and the game is installed.")
    }

    /**
     * mkdirs creates the folder on first use, so listing and copying always find a directory.
     */
    private fun folder(name: String) = File(GameAssets.gameDir(this), name).apply { mkdirs() }

    /**
     * Sorting by name keeps the dialog's item indices matched to the list that its click handlers
     * index into.
     */
    private fun files(folder: String) = folder(folder).listFiles().orEmpty().filter { it.isFile }.sortedBy { it.name }

    private fun copyIn(uri: Uri, folder: File) {
        // The file name comes from the provider's display name if it has one, then from the uri's
        // last path segment, and finally falls back to "imported".
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment?.substringAfterLast('/')
            ?: "imported"
        // File(name).name drops any directory parts, so the copy always lands directly in folder.
        // A file of the same name there is overwritten.
        contentResolver.openInputStream(uri)?.use { input -> File(folder, File(name).name).outputStream().use { input.copyTo(it) } }
    }

    private fun showSaves() {
        val saves = files("saves")
        AlertDialog.Builder(this).setTitle(R.string.saves_title).apply {
            // With no saves, the dialog shows a message instead of items; Import is offered either
            // way.
            if (saves.isEmpty()) setMessage("No saved games yet.")
            else setItems(saves.map { it.name }.toTypedArray()) { _, which -> showSave(saves[which]) }
        }
            .setPositiveButton("Import") { _, _ -> importSave.launch(arrayOf("*/*")) }
            .setNegativeButton("Close", null)
            .show()
    }

    private fun showSave(save: File) {
        AlertDialog.Builder(this).setTitle(save.name)
            .setPositiveButton("Export") { _, _ -> exported = save; exportSave.launch(save.name) }
            .setNegativeButton("Delete") { _, _ -> save.delete(); showSaves() }
            .setNeutralButton("Back") { _, _ -> showSaves() }
            .show()
    }

    /** A disabled mod keeps its file under its name with DISABLED added, which the engine passes over. */
    private fun showMods() {
        // The list is mutable so that a successful rename replaces its entry, and a second tap on
        // the same item then toggles it back.
        val mods = files("mods").toMutableList()
        AlertDialog.Builder(this).setTitle(R.string.mods_button).apply {
            if (mods.isEmpty()) setMessage("No mods yet.")
            else setMultiChoiceItems(
                mods.map { it.name.removeSuffix(DISABLED) }.toTypedArray(),
                mods.map { !it.name.endsWith(DISABLED) }.toBooleanArray(),
            ) { _, which, _ ->
                val name = mods[which].name.removeSuffix(DISABLED)
                // Example: "bigger.mod" becomes "bigger.mod.disabled", and "bigger.mod.disabled"
                // becomes "bigger.mod". The checked state that is passed in is ignored; only the
                // file name decides which way to rename.
                val renamed = File(mods[which].parentFile, if (mods[which].name != name) name else name + DISABLED)
                if (mods[which].renameTo(renamed)) mods[which] = renamed
            }
            // Remove is offered only when mods exist, and it receives the list with any renames
            // made so far in this dialog.
            if (mods.isNotEmpty()) setNeutralButton("Remove") { _, _ -> removeMod(mods) }
        }
            .setPositiveButton("Import") { _, _ -> importMod.launch(arrayOf("*/*")) }
            .setNegativeButton("Close", null)
            .show()
    }

    private fun removeMod(mods: List<File>) {
        AlertDialog.Builder(this).setTitle("Remove a mod")
            .setItems(mods.map { it.name.removeSuffix(DISABLED) }.toTypedArray()) { _, which ->
                mods[which].delete()
                // After a deletion, the mods dialog is rebuilt from the folder rather than from
                // the passed list.
                showMods()
            }
            .setNegativeButton("Back") { _, _ -> showMods() }
            .show()
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        sounds.release()
        super.onDestroy()
    }

    private companion object {
        const val DISABLED = ".disabled"
    }
}
