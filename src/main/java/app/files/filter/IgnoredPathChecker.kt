package app.files.filter

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker.FilePickerConfig
import java.io.File

object IgnoredPathChecker {
    fun getFileName(s: String): String {
        val i = s.lastIndexOf(File.separatorChar)
        val rootEnd = getRootLength(s)
        return if (i < rootEnd) {
            s.substring(rootEnd)
        } else {
            s.substring(i + 1)
        }
    }

    fun getParentPath(path: String): String {
        val i = path.lastIndexOf(File.separatorChar)
        val rootEnd = getRootLength(path)
        return if (i < rootEnd) {
            // For example, "/x" gives "/", while "/" and "x" give "".
            if (rootEnd > 0 && path.length > rootEnd) path.substring(0, rootEnd) else ""
        } else {
            path.substring(0, i)
        }
    }

    // Length of the root prefix: 1 for a path starting with '/', else 0.
    fun getRootLength(s: String): Int {
        return if (s.isEmpty() || s[0] != '/') 0 else 1
    }

    fun isIgnored(path: String, configs: FilePickerConfig): Boolean {
        val parentPath = getParentPath(path)
        // This is the containing directory's name, so the hidden check looks at the folder and at
        // the file. For example, "/a/.b/c.pdf" gives ".b" and is ignored, and so is "/a/.c.pdf".
        val fileName = getFileName(parentPath)

        if (configs.ignoreHidden && (fileName.startsWith(".") || getFileName(path).startsWith("."))) {
            return true
        }

        configs.ignorePathMatchers?.let { matchers ->
            for (matcher in matchers) {
                // matches() must match the whole path, not part of it.
                matcher.reset(path)
                if (matcher.matches()) {
                    return true
                }
            }
        }

        if (configs.ignoreNoMedia) {
            val nomedia = File(parentPath, ".nomedia")
            if (nomedia.exists()) {
                return true
            }
        }
        return false
    }
}
