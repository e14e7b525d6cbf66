/*
 * Pure unit tests of the number helpers: currency conversion through som, money and number
 * formatting in the "uzbek" and "international" styles, and parsing numbers as users type them.
 */
package uz.hyperteo.local.ar.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NumberFormatsTest {
    @Test
    fun convertsThroughSumsBothWays() {
        // 12500 is som per USD, so 10 × 12500 = 125,000; 140 is som per RUB, used in the next case
        // as 12600 / 140 = 90.
        assertEquals(125_000.0, convertCurrency(10.0, "USD", "UZS", 12500.0, 140.0), 1e-9)
        assertEquals(10.0, convertCurrency(125_000.0, "UZS", "USD", 12500.0, 140.0), 1e-9)
        // USD -> RUB goes through UZS: 1 USD = 12600 UZS = 90 RUB
        assertEquals(90.0, convertCurrency(1.0, "USD", "RUB", 12600.0, 140.0), 1e-9)
        // When both currencies match, the amount comes back unchanged, even with both rates at
        // zero.
        assertEquals(7.5, convertCurrency(7.5, "RUB", "RUB", 0.0, 0.0), 1e-9)
    }

    @Test
    fun formatsMoneyInTheChosenNumberFormat() {
        // "uzbek" groups with spaces and uses a decimal comma; "international" groups with commas
        // and uses a decimal point.
        assertEquals("1 234 567,5 so'm", formatMoneyWithOptions(1_234_567.5, "UZS", "uzbek"))
        assertEquals("1,234,567.5 so'm", formatMoneyWithOptions(1_234_567.5, "UZS", "international"))
        // held in UZS, shown in USD
        assertEquals("10 USD", formatMoneyWithOptions(126_000.0, "USD", "uzbek", "UZS", 12600.0, 140.0))
        assertEquals("12 500 so'm", formatMoney(12_500.0))
        // Rounded to two places: -3.456 becomes -3,46, with the sign kept.
        assertEquals("-3,46 USD", formatMoney(-3.456, "USD"))
    }

    @Test
    fun formatsNumbersQuantitiesAndInputs() {
        assertEquals("1 000 000", formatNumber(1_000_000.0))
        assertEquals("2,5", 2.5.formatNumber())
        assertEquals("3", formatQuantity(3.0))
        assertEquals("0.125", 0.125.formatQuantity())
        // Input form rounds to two places with a dot and no grouping.
        assertEquals("12345.68", formatForInput(12_345.678))
        assertEquals("1 234 567", formatChunked(1_234_567L))
    }

    @Test
    fun parsesLocalNumbers() {
        // Spaces and no-break spaces are stripped, and either a comma or a dot is taken as the
        // decimal mark; empty or partly non-numeric text gives null.
        assertEquals(1_234_567.5, parseLocalNumber("1 234 567,5")!!, 1e-9)
        assertEquals(2.5, parseLocalNumber(" 2.5 ")!!, 1e-9)
        assertEquals(1500.0, parseLocalNumber("1\u00A0500")!!, 1e-9)
        assertNull(parseLocalNumber(""))
        assertNull(parseLocalNumber("12a"))
    }
}
