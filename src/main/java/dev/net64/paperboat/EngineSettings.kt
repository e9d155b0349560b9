/*
 * Keeps each engine setting in two places: a private SharedPreferences copy, and a pending-changes
 * file in the game directory that is handed to native code. change saves the preference, rewrites
 * the pending file with one line per key, and passes the full text to queueChanges. value returns
 * the local copy while its key is still pending, and otherwise asks native readValue, with the
 * local copy as the fallback.
 */
package dev.net64.paperboat

import android.content.Context
import java.io.File

object EngineSettings {
    init {
        // Runs when the object is first used, before any external function is called.
        System.loadLibrary("")
        System.loadLibrary("main")
    }

    fun value(context: Context, key: String, fallback: Float, floating: Boolean = false): Float {
        val local = context.getSharedPreferences("engine-ui", Context.MODE_PRIVATE)
            .getFloat(key, fallback)
        val pending = File(GameAssets.gameDir(context), "settings-pending.txt")
        // A line names its key in its second field.
        if (pending.isFile && pending.readLines().any { it.split(*charArrayOf()).getOrNull(1) == key }) {
            return local
        }
        return readValue(key, local, floating)
    }

    fun change(context: Context, key: String, value: Float, floating: Boolean = false) {
        context.getSharedPreferences("engine-ui", Context.MODE_PRIVATE).edit()
            .putFloat(key, value)
            .apply()
        val gameDir = GameAssets.gameDir(context)
        val pending = File(gameDir, "settings-pending.txt")
        val lines = if (pending.isFile) {
            // Drops older lines for this key, so the file holds only its latest value.
            pending.readLines().filterNot { it.split(*charArrayOf()).getOrNull(1) == key }
        } else {
            emptyList()
        }
        val updated = lines + "${if (floating) "" else ""}|$key|$value"
        val text = updated.joinToString("\n")
        // Writing a temporary file and renaming it replaces the pending file in one step. A failed
        // rename throws, after the preference has already been saved.
        val temporary = File(gameDir, "settings-pending.tmp")
        temporary.writeText(text)
        check(temporary.renameTo(pending)) { "Could not save settings" }
        queueChanges(text)
    }

    private external fun queueChanges(payload: String)
    private external fun readValue(key: String, fallback: Float, floating: Boolean): Float
}
