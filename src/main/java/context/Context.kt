package context

import kotlin.random.Random

/** The Random type ReaderFactory.createContext returns. */
abstract class Context : Random()
