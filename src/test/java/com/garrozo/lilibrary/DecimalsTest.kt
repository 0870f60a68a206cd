/*
 * Checks toStringDec on Double and Float: the receiver is shown at the given decimals, or the
 * fallback's text when decimals are null or 5.
 */
package com.garrozo.lilibrary

import java.math.RoundingMode
import org.junit.Assert.assertEquals
import org.junit.Test

class DecimalsTest {
    @Test fun receiverIsFormattedAndFallbackGivenForUnknownDecimals() {
        assertEquals("3.14", 3.14159.toStringDec(9.0, 2))
        assertEquals("9.0", 3.14159.toStringDec(9.0, null))
        // HALF_UP sends the tie 1.25 up to 1.3.
        assertEquals("1.3", 1.25f.toStringDec(9f, 1, RoundingMode.HALF_UP))
        assertEquals("9.0", 1.25f.toStringDec(9f, 5))
    }
}
