package dev.net64.paperboat

import android.app.Activity
import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Where the ROM and the game archive live, and how the archive is made from the ROM. */
object GameAssets {
    /**
     * A recipe knows one ROM by the game code at 0x3B-0x3E of its big-endian header and names the
     * ROM ranges that become the archive's entries; each range ends where the next starts, the
     * last at the end of the ROM.
     */
    class Recipe(val gameCode: String, val entries: List<Pair<String, Int>>)

    private val recipes = listOf(
        Recipe("NMQE", listOf("header.bin" to 0x0, "boot.bin" to 0x40, "data.bin" to 0x1000)),
    )

    fun gameDir(context: Context): File = context.filesDir

    fun romFile(context: Context) = File(gameDir(context), "baserom.us.z64")

    fun gameArchive(context: Context) = File(gameDir(context), "game.zip")

    fun isExtracted(context: Context) = gameArchive(context).isFile

    /** Rewrites a byte-swapped or little-endian ROM in place in big-endian order (80 37 12 40). */
    fun normalizeRom(file: File) {
        val bytes = file.readBytes()
        val word = when (bytes.take(4).map { it.toInt() and 0xff }) {
            listOf(0x37, 0x80, 0x40, 0x12) -> 2
            listOf(0x40, 0x12, 0x37, 0x80) -> 4
            else -> return
        }
        for (start in 0..bytes.size - word step word) bytes.reverse(start, start + word)
        file.writeBytes(bytes)
    }

    fun identifyRom(activity: Activity, file: File): Recipe? {
        if (file.length() < 0x40) return null
        val header = ByteArray(4)
        RandomAccessFile(file, "r").use { it.seek(0x3B); it.readFully(header) }
        return recipes.firstOrNull { it.gameCode == String(header, Charsets.US_ASCII) }
    }

    /** Writes the game archive from the stored ROM; returns null, or what went wrong. */
    fun generateGameArchive(activity: Activity): String? = runCatching {
        val rom = romFile(activity)
        val recipe = identifyRom(activity, rom) ?: return "No bundled recipe knows the stored ROM."
        val bytes = rom.readBytes()
        val temporary = File(gameDir(activity), "game.zip.tmp")
        ZipOutputStream(temporary.outputStream()).use { zip ->
            recipe.entries.forEachIndexed { index, (name, start) ->
                val end = recipe.entries.getOrNull(index + 1)?.second ?: bytes.size
                zip.putNextEntry(ZipEntry(name))
                zip.write(bytes, start, end - start)
                zip.closeEntry()
            }
        }
        check(temporary.renameTo(gameArchive(activity))) { "Could not store the game archive." }
        null
    }.getOrElse { it.message ?: it.toString() }
}
