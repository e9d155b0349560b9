/*
 * Imports a user-selected ROM and can relaunch the app. `importRom` copies the document into a
 * temporary file on a worker thread, normalizes and identifies it, and moves it over the stored
 * ROM. It then deletes the old game archive and calls `generateGameArchive` on the same thread.
 * `status` and `done` are called on the UI thread, except for the first `status` call, which runs
 * on the caller's thread. `done` gets either the archive result or the failure message.
 */
package dev.net64.paperboat

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

object GameEntry {
    /**
     * A 128 KiB buffer is passed to `copyTo` for the stream copy.
     */
    private const val COPY_BUFFER_BYTES = 128 * 1024

    // Schedules a relaunch of the main activity shortly after the process exits.
    fun restart(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any pending intent left by an earlier
        // restart.
        val pending = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        context.getSystemService(AlarmManager::class.java)
            .set(AlarmManager.RTC, System.currentTimeMillis() + 900, pending)
        // The process ends right after the alarm is scheduled, so the relaunch starts a fresh
        // process.
        Runtime.getRuntime().exit(0)
    }

    fun importRom(
        activity: Activity,
        uri: Uri,
        status: (String) -> Unit,
        done: (String?) -> Unit,
    ) {
        status(activity.getString(R.string.launcher_verifying))
        thread(name = "pm64-rom-import") {
            runCatching {
                val destination = GameAssets.romFile(activity)
                // The ROM is copied to a temporary file and only moved into place once it is verified.
                val partial = File(destination.parentFile, "baserom.us.z64.part")
                // Removes any partial file left by an earlier failed import.
                partial.delete()
                activity.contentResolver.openInputStream(uri)
                    ?.use { input ->
                        FileOutputStream(partial).use { output ->
                            input.copyTo(output, COPY_BUFFER_BYTES)
                            // Flushes the copied bytes to storage before the file is checked and
                            // renamed.
                            output.fd.sync()
                        }
                    }
                    ?: throw IllegalArgumentException("The document provider did not open the file.")
                GameAssets.normalizeRom(partial)
                // A null identification means the ROM is rejected, so the partial file is deleted
                // before the error is thrown.
                GameAssets.identifyRom(activity, partial)
                    ?: run {
                        partial.delete()
                        throw IllegalStateException(
                            "That is not a Paper Mario ROM the bundled recipes know how to extract.",
                        )
                    }
                // The previous ROM is deleted first so the rename has a free target.
                if (destination.exists() && !destination.delete()) {
                    throw IllegalStateException("Could not replace the previous ROM.")
                }
                if (!partial.renameTo(destination)) {
                    throw IllegalStateException("Could not store the ROM in the app's files directory.")
                }
                // Deletes the archive built from the previous ROM; if that fails, the import stops
                // before extraction.
                if (GameAssets.gameArchive(activity).exists() && !GameAssets.gameArchive(activity).delete()) {
                    throw IllegalStateException("Could not replace the extracted game archive.")
                }
            }.fold(
                onSuccess = {
                    activity.runOnUiThread {
                        status(activity.getString(R.string.launcher_extracting))
                    }
                    val result = GameAssets.generateGameArchive(activity)
                    activity.runOnUiThread { done(result) }
                },
                onFailure = { error ->
                    activity.runOnUiThread { done(error.message ?: error.toString()) }
                },
            )
        }
    }
}
