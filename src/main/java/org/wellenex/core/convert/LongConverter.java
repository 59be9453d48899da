/*
 * Wraps one Long. Byte, short and int targets are range-checked and refused with
 * JDiyConvertException when the value does not fit. Floating targets may lose precision, and Date
 * reads the value as milliseconds since the epoch.
 */
package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.res.Locale;

/**
 * Long 转换器<br/>
 */
class LongConverter extends Converter {
	private Long source;

	public LongConverter(Long source) {
		this.source = source;
	}

	@Override
	public boolean convertToBoolean() {
		return this.source.longValue() != 0;
	}

	@Override
	public Byte convertToByte() throws JDiyConvertException {
		if (source > Byte.MAX_VALUE || source < Byte.MIN_VALUE) {
			throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
					Byte.class.getName(), this.convertToString());
		}
		return this.source.byteValue();
	}

	@Override
	public Short convertToShort() throws JDiyConvertException {
		if (source > Short.MAX_VALUE || source < Short.MIN_VALUE) {
			throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
					Short.class.getName(), this.convertToString());
		}
		return this.source.shortValue();
	}

	@Override
	public Integer convertToInt() throws JDiyConvertException {
		// A value such as 3000000000 exceeds int range and throws instead of wrapping.
		if (source > Integer.MAX_VALUE || source < Integer.MIN_VALUE) {
			throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
					Integer.class.getName(), this.convertToString());
		}
		return this.source.intValue();
	}

	@Override
	public Long convertToLong() {
		return this.source;
	}

	@Override
	public Float convertToFloat() {
		// Float keeps 24 significant bits, so 16777217 comes back as 16777216.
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
	 * Unlike the other numeric wrappers, this one accepts Date. The value is read as milliseconds
	 * since the epoch, so 0 is the epoch itself and 1000 is one second after it.
	 */
	@Override
	public Date convertToDate() {
		return new Date(source);
	}

	@Override
	public BigDecimal convertToDecimal() {
		// Goes through convertToLong, which returns the wrapped value, so the decimal is exact
		// with scale 0.
		return BigDecimal.valueOf(this.convertToLong());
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
