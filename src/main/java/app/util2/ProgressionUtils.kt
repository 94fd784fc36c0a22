package app.util2

// Returns the last element reached when stepping from start towards end by step.
fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
    return if (step > 0) {
        // start 1, end 10, step 4: (2 - 1) mod 4 = 1, giving 9.
        if (start < end) end - differenceModulo(end, start, step) else end
    } else {
        if (step < 0) {
            if (start > end) end + differenceModulo(start, end, -step) else end
        } else {
            throw IllegalArgumentException("Step is zero.")
        }
    }
}

private fun differenceModulo(a: Int, b: Int, c: Int): Int = mod(mod(a, c) - mod(b, c), c)

private fun mod(a: Int, b: Int): Int {
    val mod = a % b
    // % keeps the dividend's sign: -7 % 3 = -1, shifted to 2.
    return if (mod >= 0) mod else mod + b
}
