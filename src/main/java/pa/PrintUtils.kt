/*
 * Sends an existing PDF file to Android's print framework under a job name. print hands
 * PrintManager an anonymous PrintDocumentAdapter. onLayout reports the document ready at once,
 * with no page count set. onWrite then streams the file's bytes, unchanged, into the descriptor
 * the framework supplies and reports every page as written.
 */
package pa

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import java.io.File
import java.io.FileOutputStream

/** Hands a PDF file to the system print service, which gets a copy of the file. */
object PrintUtils {

    fun print(activity: Activity, file: File, name: String?) {
        val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // A null name falls back to the file's own name, for example "report.pdf".
        printManager.print(name ?: file.name, object : PrintDocumentAdapter() {
            override fun onLayout(
                oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?,
                cancellationSignal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?
            ) {
                // The true argument marks the layout as changed, so the framework asks for the
                // content again rather than reusing an earlier write.
                callback.onLayoutFinished(
                    PrintDocumentInfo.Builder(file.name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true
                )
            }

            override fun onWrite(
                pages: Array<out PageRange>?, destination: ParcelFileDescriptor,
                cancellationSignal: CancellationSignal?, callback: WriteResultCallback
            ) {
                // Both streams are closed by use before the callback fires, so the framework never
                // reads a descriptor that is still being written.
                file.inputStream().use { input ->
                    FileOutputStream(destination.fileDescriptor).use { input.copyTo(it) }
                }
                // ALL_PAGES is reported whatever ranges were asked for, because the whole file was
                // copied.
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        }, null)
    }
}
