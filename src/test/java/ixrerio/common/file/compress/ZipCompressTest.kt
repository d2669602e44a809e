/*
 * Tests the extractZip extension on File by writing a small archive into a fresh temp directory
 * with the zip helper, extracting it, then checking the files on disk: nested paths, directory
 * entries, overwriting, and rejecting entries that escape the destination.
 */
package ixrerio.common.file.compress

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.createTempDirectory
import kotlin.test.*

class ZipCompressTest {
    private val tmp = createTempDirectory().toFile()

    /** Writes a zip of [entries]; a null content makes a directory entry. */
    private fun zip(vararg entries: Pair<String, String?>) = File(tmp, "test.zip").also { file ->
        ZipOutputStream(file.outputStream()).use { zos ->
            for ((name, content) in entries) {
                // No parent directory entries are written, so "a/b/c.txt" needs extraction to
                // create a/b itself.
                zos.putNextEntry(ZipEntry(name))
                content?.let { zos.write(it.toByteArray()) }
            }
        }
    }

    @Test
    fun extractsEntriesAndOverwrites() {
        val dest = File(tmp, "out").apply { mkdir() }
        File(dest, "old.txt").writeText("stale")
        // "d/" ends in a slash, so ZipEntry treats it as a directory; the pre-written old.txt must
        // be replaced.
        zip("a/b/c.txt" to "nested", "d/" to null, "old.txt" to "fresh").extractZip(dest)
        assertEquals("nested", File(dest, "a/b/c.txt").readText())
        assertTrue(File(dest, "d").isDirectory)
        assertEquals("fresh", File(dest, "old.txt").readText())
    }

    @Test
    fun guardsOnlyEntriesOutsideDest() {
        // "../x" resolves to tmp/x, outside "out", so extraction must throw without writing it.
        assertFailsWith<RuntimeException> { zip("../x" to "evil").extractZip(File(tmp, "out")) }
        assertFalse(File(tmp, "x").exists())
        assertFailsWith<RuntimeException> { zip("../x" to "evil").extractZip(File(".")) }
        // Maven runs tests in the project folder; "." normalizes to an empty path.
        zip("target/dot.txt" to "here").extractZip(File("."))
        assertEquals("here", File("target/dot.txt").readText())
    }
}
