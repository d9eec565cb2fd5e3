/*
 * Finds the first index where one byte array occurs inside another by brute-force comparison,
 * returning 0 for an empty pattern and -1 when absent.
 */
package app.cachekit

object ByteArraySearch {
    @JvmStatic
    fun indexOf(buffer: ByteArray, array: ByteArray): Int {
        if (buffer == null) throw NullPointerException("array")
        if (array == null) throw NullPointerException("target")
        if (array.isEmpty()) return 0
        // Start positions run from 0 to buffer.size - array.size, so sizes 5 and 2 try 0 to 3, and
        // a longer pattern leaves the range empty.
        for (i in 0..buffer.size - array.size) {
            var match = true
            for (j in array.indices) if (buffer[i + j] != array[j]) {
                match = false; break
            }
            if (match) return i
        }
        return -1
    }
}
