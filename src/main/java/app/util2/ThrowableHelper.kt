/*
 * Groups platform-dependent helpers behind open methods that subclasses can override: a default
 * random source and reflective access to Throwable's suppressed-exception methods. The reflective
 * lookup runs once, when SuppressMethods is first used. If a method is not found, its field stays
 * null and addSuppressed does nothing.
 */
package app.util2

import kotlin.random.Random
import java.lang.reflect.Method

open class ThrowableHelper {

    open fun defaultPlatformRandom(): Random = Random.Default

    // Calls Throwable.addSuppressed through reflection when the runtime provides it.
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    private object SuppressMethods {
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.first() == Throwable::class.java
            }
            getSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "getSuppressed"
            }
        }
    }
}
