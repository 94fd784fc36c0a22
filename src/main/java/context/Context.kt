package context

import kotlin.random.Random

/** The Random type ReaderFactory.defaultPlatformRandom returns. */
abstract class Context : Random()
