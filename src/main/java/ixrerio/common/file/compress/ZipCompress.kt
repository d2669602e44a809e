/*
 * Unpacks a zip archive into a destination directory, creating any missing parent directories and
 * streaming each file entry through a 1 KB buffer.
 */
package ixrerio.common.file.compress

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

fun File.extractZip(dest: File) {
    FileInputStream(this).use { fis ->
        ZipInputStream(fis).use { zis ->
            val buffer = ByteArray(1024)
            var ze = zis.nextEntry

            while (ze != null) {
                val newFile = File(dest, ze.name)

                // Guard against Zip Slip
                if (!newFile.toPath().toAbsolutePath().normalize().startsWith(dest.toPath().toAbsolutePath().normalize())) {
                    // For example, with dest /out an entry named ../x normalizes to /x, fails the
                    // prefix test and aborts extraction, while earlier entries stay written.
                    throw RuntimeException("Bad zip entry")
                }

                val parent = newFile.parentFile
                if (!parent.exists() && !parent.mkdirs()) {
                    throw IllegalStateException("Couldn't create dir: $parent")
                }

                if (ze.isDirectory) {
                    newFile.mkdir()
                } else {
                    FileOutputStream(newFile).use { fos ->
                        var len: Int = zis.read(buffer)
                        // read returns -1 at the end of the current entry, which ends this copy
                        // loop.
                        while (len > 0) {
                            fos.write(buffer, 0, len)
                            len = zis.read(buffer)
                        }
                    }
                }
                // nextEntry closes the current entry before moving to the next one.
                ze = zis.nextEntry
            }
            zis.closeEntry()
        }
    }
}
