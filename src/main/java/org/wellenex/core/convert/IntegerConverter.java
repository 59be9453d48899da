/*
 * Wraps one Integer. Byte and short targets are range-checked and refused with
 * JDiyConvertException when the value does not fit. Wider numeric targets widen, losing nothing
 * except float precision, and Date is refused.
 */
package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.res.Locale;

/**
 * Integer 转换器<br/>
 */
class IntegerConverter extends Converter {
	private Integer source;

	public IntegerConverter(Integer source) {
		this.source = source;
	}

	@Override
	public boolean convertToBoolean() {
		return this.source.intValue() != 0;
	}

	@Override
	public Byte convertToByte() throws JDiyConvertException {
		// The range check keeps byteValue from wrapping: 127 passes, and 128 throws instead of
		// becoming -128.
		if (source > Byte.MAX_VALUE || source < Byte.MIN_VALUE) {
			throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
					Byte.class.getName(), this.convertToString());
		}
		return this.source.byteValue();
	}

	@Override
	public Short convertToShort() throws JDiyConvertException {
		if (source > Short.MAX_VALUE || source < Short.MIN_VALUE) {
			// The same guard applies for short: 40000 throws rather than wrapping to a negative.
			throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
					Short.class.getName(), this.convertToString());
		}
		return this.source.shortValue();
	}

	@Override
	public Integer convertToInt() {
		return this.source;
	}

	@Override
	public Long convertToLong() {
		return this.source.longValue();
	}

	@Override
	public Float convertToFloat() {
		// The result is exact only up to 16777216 in magnitude; 16777217 comes back as 16777216.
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
	 * The message lists the Integer class, the Date target and the value's text.
	 */
	@Override
	public Date convertToDate() throws JDiyConvertException {
		// 抛出 异常
		throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
				Date.class.getName(), this.convertToString());
	}

	@Override
	public BigDecimal convertToDecimal() {
		// valueOf receives the int widened to long, so the result has scale 0.
		return BigDecimal.valueOf(source);
	}

	@Override
	public BigInteger convertToBigint() {
		return BigInteger.valueOf(source);
	}

	@Override
	public String convertToJsonString() {
		return this.convertToString();
	}

}
