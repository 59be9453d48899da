/*
 * Wraps one Float and converts it to the other types. Byte and short refuse out-of-range values
 * and then truncate, while int and long round half up with no range check. Date is refused with
 * JDiyConvertException.
 */
package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.res.Locale;

/**
 * Float 转换器<br/>
 */
class FloatConverter extends Converter {
	private Float source;

	public FloatConverter(Float source) {
		this.source = source;
	}

	@Override
	public boolean convertToBoolean() {
		return this.source.floatValue() != 0;
	}

	@Override
	public Byte convertToByte() throws JDiyConvertException {
		// Out-of-range values are refused before truncation: 200f throws, and 2.7f gives 2.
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
	public Integer convertToInt() {
		// Math.round on a float yields an int directly and clamps past int range, so 2.5f gives 3
		// and 3e9f gives Integer.MAX_VALUE.
		return Math.round(this.source.floatValue());
	}

	@Override
	public Long convertToLong() {
		// Half-up rounding into long with no range check: 1e10f gives 10000000000, and anything past
		// long range clamps.
		return Math.round(this.source.doubleValue());
	}

	@Override
	public Float convertToFloat() {
		return this.source;
	}

	@Override
	public Double convertToDouble() {
		return this.source.doubleValue();
	}

	@Override
	public String convertToString() {
		return this.source.toString();
	}

	@Override
	public Date convertToDate() throws JDiyConvertException {
		// 抛出 异常
		throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
				Date.class.getName(), this.convertToString());
	}

	@Override
	public BigDecimal convertToDecimal() {
		// The float widens to double first, so 0.1f becomes 0.10000000149011612 instead of 0.1.
		return BigDecimal.valueOf(source);
	}

	@Override
	public BigInteger convertToBigint() {
		// Built from convertToLong, so it rounds half up and stays within long range.
		return BigInteger.valueOf(convertToLong());
	}

	@Override
	public String convertToJsonString() {
		return this.convertToString();
	}

}
