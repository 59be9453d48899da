/*
 * Wraps one Byte. Every numeric target is at least as wide, so each conversion widens without loss
 * or range check, while Date is refused with JDiyConvertException.
 */
package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.res.Locale;

/**
 * Byte 转换器<br/>
 */
class ByteConverter extends Converter {
	private Byte source;

	public ByteConverter(Byte source) {
		this.source = source;
	}

	@Override
	public boolean convertToBoolean() {
		// Any nonzero byte, such as -1, is true.
		return this.source.byteValue() != 0;
	}

	@Override
	public Byte convertToByte() throws JDiyConvertException {
		// Declared to throw, but it returns the wrapped object unchanged.
		return this.source;
	}

	@Override
	public Short convertToShort() throws JDiyConvertException {
		return this.source.shortValue();
	}

	@Override
	public Integer convertToInt() {
		return this.source.intValue();
	}

	@Override
	public Long convertToLong() {
		return this.source.longValue();
	}

	@Override
	public Float convertToFloat() {
		return this.source.floatValue();
	}

	@Override
	public Double convertToDouble() {
		return this.source.doubleValue();
	}

	@Override
	public String convertToString() {
		return this.source.toString();
	}

	/**
	 * The message carries the source class name, the Date target and the value's text; nothing is
	 * parsed.
	 */
	@Override
	public Date convertToDate() throws JDiyConvertException {
		// 抛出 异常
		throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
				Date.class.getName(), this.source.toString());
	}

	@Override
	public BigDecimal convertToDecimal() {
		// BigDecimal.valueOf(long) gives scale 0, so a byte of 5 becomes 5 with no fractional
		// digits.
		return BigDecimal.valueOf(source.byteValue());
	}

	@Override
	public BigInteger convertToBigint() {
		return BigInteger.valueOf(source.byteValue());
	}

	@Override
	public String convertToJsonString() {
		return this.source.toString();
	}

}
