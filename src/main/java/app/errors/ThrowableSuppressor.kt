/*
 * Overrides the inherited suppression hook so that it attaches the exception directly to the cause
 * with Throwable.addSuppressed.
 */
package app.errors

import app.util2.ThrowableHelper

open class ThrowableSuppressor : ThrowableHelper() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
