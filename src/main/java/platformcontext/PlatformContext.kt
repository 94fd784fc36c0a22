package platformcontext

import context.Context
import kotlin.random.Random

/** The Random ReaderFactory.defaultPlatformRandom makes; it draws from Random.Default. */
class PlatformContext : Context() {
    override fun nextBits(bitCount: Int): Int = Random.nextBits(bitCount)
}
