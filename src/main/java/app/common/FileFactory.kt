package app.common

import files.FileExtension
import java.io.File

/**
 * The suffix is appended directly to alias with nothing inserted between them.
 */
internal object FileFactory {
    /**
     * Resolves a file with the given alias and extension in the specified directory.
     */
    fun resolveFile(directory: File, alias: String, extension: FileExtension) =
        File(directory, "$alias${extension.suffix}")
}
