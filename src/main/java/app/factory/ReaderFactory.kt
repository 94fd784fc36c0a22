package app.factory

import app.errors.ThrowableSuppressor
import context.Context
import platformcontext.PlatformContext

open class ReaderFactory : ThrowableSuppressor() {
    /**
     * Each call returns a new PlatformContext.
     */
    override fun defaultPlatformRandom(): Context {
        return PlatformContext()
    }
}
