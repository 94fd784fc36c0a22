/*
 * Returns a new PlatformContext as the default Random and keeps the suppressed-exception handling
 * inherited from ThrowableSuppressor.
 */
package app.factory

import app.errors.ThrowableSuppressor
import kotlin.random.Random
import platformcontext.PlatformContext

open class ReaderFactory : ThrowableSuppressor() {
    override fun defaultPlatformRandom(): Random {
        return PlatformContext()
    }
}
