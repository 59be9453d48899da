/*
 * Wraps one Short. Only the byte target needs a range check and refuses values that do not fit
 * with JDiyConvertException. Wider numeric targets widen without loss, and Date is refused.
 */
package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.res.Locale;

/**
 * Short 转换器<br/>
 */
class ShortConverter extends Converter {
	private Short source;

	public ShortConverter(Short source) {
		this.source = source;
	}

	@Override
	public boolean convertToBoolean() {
		// Any nonzero short is true.
		return this.source.shortValue() != 0;
	}

	@Override
	public Byte convertToByte() throws JDiyConvertException {
		// 200 throws here instead of wrapping to -56; -128 through 127 pass.
		if (source > Byte.MAX_VALUE || source < Byte.MIN_VALUE) {
			throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
					Byte.class.getName(), this.convertToString());
		}
		return this.source.byteValue();
	}

	@Override
	public Short convertToShort() throws JDiyConvertException {
		// Declared to throw, but it returns the wrapped object as is.
		return this.source;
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
	 * The message uses source.toString directly, which gives the same text as convertToString.
	 */
	@Override
	public Date convertToDate() throws JDiyConvertException {
		// 抛出 异常
		throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
				Date.class.getName(), this.source.toString());
	}

	@Override
	public BigDecimal convertToDecimal() {
		// shortValue unboxes before widening to long, giving scale 0.
		return BigDecimal.valueOf(source.shortValue());
	}

	@Override
	public BigInteger convertToBigint() {
		return BigInteger.valueOf(source.shortValue());
	}

	@Override
	public String convertToJsonString() {
		return this.convertToString();
	}

}
