/*
 * Checks that Converter.newInstance picks a converter class by the runtime type of the value, and
 * what each gives when turned into text, JSON, numbers, booleans and dates, including which inputs
 * throw JDiyConvertException and with what message.
 */
package org.wellenex.core.convert;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.wellenex.core.ex.JDiyConvertException;

class ConverterTest {

    private static Converter c(Object v) {
        return Converter.newInstance(v);
    }

    @Test
    void picksConverterByType() {
        assertEquals(StringConverter.class, c("x").getClass());
        assertEquals(ByteConverter.class, c((byte) 1).getClass());
        assertEquals(ShortConverter.class, c((short) 1).getClass());
        assertEquals(IntegerConverter.class, c(1).getClass());
        assertEquals(LongConverter.class, c(1L).getClass());
        assertEquals(FloatConverter.class, c(1f).getClass());
        assertEquals(DoubleConverter.class, c(1d).getClass());
        assertEquals(DecimalConverter.class, c(BigDecimal.ONE).getClass());
        assertEquals(BigintConverter.class, c(BigInteger.ONE).getClass());
        assertEquals(DateConverter.class, c(new Timestamp(0)).getClass());
        // A LocalDateTime comes out as "yyyy-MM-dd HH:mm:ss" text, with a space rather than a T.
        assertEquals("2020-01-02 03:04:05", c(java.time.LocalDateTime.of(2020, 1, 2, 3, 4, 5)).convertToString());
        // null turns into "" as text but into null as an Integer.
        assertEquals("", c(null).convertToString());
        assertNull(c(null).convertToInt());
        assertEquals("true", c(Boolean.TRUE).convertToString());
        assertTrue(c(Boolean.TRUE).convertToBoolean());
    }

    @Test
    void stringCleanupAndErrors() {
        // Text is read up to its leading number and the rest dropped: "12kg" gives 12, "-5x" gives
        // -5, "12.9" gives byte 12 with the fraction cut, and "1.5e3" gives 1.5 because the
        // exponent counts as trailing text.
        assertEquals(12, c("12kg").convertToInt());
        assertEquals(12, c("12.9").convertToByte().intValue());
        assertEquals(-5L, c("-5x").convertToLong());
        assertEquals(1.5, c("1.5kg").convertToDouble());
        assertEquals(1.5f, c("1.5e3").convertToFloat());
        // " Off " is false after trimming and ignoring case, while "abc" is true.
        assertFalse(c(" Off ").convertToBoolean());
        assertTrue(c("abc").convertToBoolean());
        // JSON output wraps the text in quotes and escapes quote, backslash, newline and tab.
        assertEquals("\"a\\\"b\\n\"", c("a\"b\n").convertToJsonString());
        assertEquals("\"a\\\\\\\"b\\t\"", c("a\\\"b\t").convertToJsonString());
        // Out-of-range text throws, and the message names both the target class and the value.
        JDiyConvertException e = assertThrows(JDiyConvertException.class, () -> c("300").convertToByte());
        assertTrue(e.getMessage().contains("java.lang.Byte") && e.getMessage().contains("300"), e.getMessage());
        assertThrows(JDiyConvertException.class, () -> c("abc12").convertToShort());
        // Empty text throws for a decimal, unlike a date target, where it gives null.
        assertThrows(JDiyConvertException.class, () -> c("").convertToDecimal());
        // A fraction is refused for BigInteger rather than cut as for the smaller integer types.
        assertThrows(JDiyConvertException.class, () -> c("12.5").convertToBigint());
    }

    @Test
    void stringDateForms() {
        // Unpadded parts are accepted, the year, month and day markers in the second form too, and
        // missing seconds become :00.
        assertEquals(Timestamp.valueOf("2020-01-02 03:04:05").getTime(), c("2020-1-2 3:4:5").convertToDate().getTime());
        assertEquals(Timestamp.valueOf("2020-01-02 03:04:00").getTime(), c("2020年01月02日 03:04").convertToDate().getTime());
        // A date alone gives java.sql.Date, whose text shows 00:00:00; a time alone gives Time;
        // "1/2/2020" is accepted but "2020/1/2" is not.
        Date d = c("2020-01-02").convertToDate();
        assertEquals(java.sql.Date.class, d.getClass());
        assertEquals("2020-01-02 00:00:00", c(d).convertToString());
        assertEquals(Time.class, c("03:04").convertToDate().getClass());
        assertEquals(java.sql.Date.class, c("1/2/2020").convertToDate().getClass());
        assertNull(c("").convertToDate());
        assertThrows(JDiyConvertException.class, () -> c("2020/1/2").convertToDate());
    }

    @Test
    void numberRangesAndRounding() {
        // Integral and floating sources are range-checked against each smaller target.
        assertThrows(JDiyConvertException.class, () -> c(200).convertToByte());
        assertThrows(JDiyConvertException.class, () -> c(40000).convertToShort());
        assertThrows(JDiyConvertException.class, () -> c(3000000000L).convertToInt());
        assertThrows(JDiyConvertException.class, () -> c(1e10).convertToInt());
        assertThrows(JDiyConvertException.class, () -> c(1000f).convertToByte());
        assertThrows(JDiyConvertException.class, () -> c((short) 200).convertToByte());
        // Rounding depends on the pair: float 2.5 to int gives 3 and double 2.7 to long gives 3,
        // but double 2.7 to int gives 2 and float 12.9 to byte gives 12.
        assertEquals(3, c(2.5f).convertToInt());
        assertEquals(10000000000L, c(1e10f).convertToLong());
        assertEquals(12, c(12.9f).convertToByte().intValue());
        assertEquals(2, c(2.7).convertToInt());
        assertEquals(3L, c(2.7).convertToLong());
        // Big numbers are not range-checked: 300.7 loses its fraction and 300 wraps to byte 44
        // (300 - 256); BigInteger 300 stays 300 as a short, which the minus 256 turns into 44.
        assertEquals(44, c(new BigDecimal("300.7")).convertToByte().intValue());
        assertFalse(c(new BigDecimal("0.00")).convertToBoolean());
        // 0.00 is false, and 1E+3 prints in plain notation.
        assertEquals("1000", c(new BigDecimal("1E+3")).convertToString());
        assertEquals(44, c(BigInteger.valueOf(300)).convertToShort() - 256);
        // Only a Long turns into a Date, as milliseconds since the epoch; Integer and Byte throw.
        assertEquals(new Date(5), c(5L).convertToDate());
        assertThrows(JDiyConvertException.class, () -> c(5).convertToDate());
        assertThrows(JDiyConvertException.class, () -> c((byte) 5).convertToDate());
    }

    @Test
    void dateTargets() {
        // A Timestamp gives formatted text, quoted JSON, its epoch milliseconds as a long that
        // converts back to the same time, and itself for a Date target; an int target throws with
        // the time in the message.
        Timestamp t = Timestamp.valueOf("2021-03-04 05:06:07");
        assertEquals("2021-03-04 05:06:07", c(t).convertToString());
        assertEquals("\"2021-03-04 05:06:07\"", c(t).convertToJsonString());
        assertEquals(t.getTime(), c(t).convertToLong());
        assertEquals(t.getTime(), c(c(t).convertToLong()).convertToDate().getTime());
        assertSame(t, c(t).convertToDate());
        JDiyConvertException e = assertThrows(JDiyConvertException.class, () -> c(t).convertToInt());
        assertTrue(e.getMessage().contains("2021-03-04 05:06:07"), e.getMessage());
    }
}
