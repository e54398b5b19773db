/*
 * Checks each unit's text from a degree value: tan 45° = 1 gives 100.0% and 12.00 in/ft, 90°
 * yields 1000 mm/m rather than an endless slope, and 90° is 1.571 rad.
 */
package com.ralmelin.level.model

import org.junit.Assert.assertEquals
import org.junit.Test

class AngleUnitTest {

    @Test
    fun eachUnitConvertsAndFormatsDegrees() {
        assertEquals("-12.3°", AngleUnit.DEGREES.format(-12.34f))
        assertEquals("100.0%", AngleUnit.PERCENT_SLOPE.format(45f))
        assertEquals("17 mm/m", AngleUnit.MM_PER_METER.format(1f))
        assertEquals("1000 mm/m", AngleUnit.MM_PER_METER.format(90f))
        assertEquals("12.00 in/ft", AngleUnit.INCH_PER_FOOT.format(45f))
        assertEquals("1.571 rad", AngleUnit.RADIANS.format(90f))
    }
}
