package platformcontext

import kotlin.random.Random

/** The Random ReaderFactory.defaultPlatformRandom makes; it draws from Random.Default. */
class PlatformContext : Random() {
    /**
     * nextBits is the only abstract member of Random; every other draw is built on it.
     */
    override fun nextBits(bitCount: Int): Int = Random.nextBits(bitCount)
}
