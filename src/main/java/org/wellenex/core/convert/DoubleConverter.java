/*
 * Wraps one Double and converts it to the other types. The byte, short and int paths refuse values
 * outside the target range with JDiyConvertException and then truncate. The long and BigInteger
 * paths round half up instead, and Date is refused.
 */
package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.res.Locale;

/**
 * Double 转换器<br/>
 */
class DoubleConverter extends Converter {
	private Double source;

	public DoubleConverter(Double source) {
		this.source = source;
	}

	@Override
	public boolean convertToBoolean() {
		return this.source.doubleValue() != 0.0;
	}

	@Override
	public Byte convertToByte() throws JDiyConvertException {
		// The bound check compares the unboxed double before truncating, so 127.5 is refused while
		// 3.9 passes and becomes 3.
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
		if (source > Integer.MAX_VALUE || source < Integer.MIN_VALUE) {
			throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
					Integer.class.getName(), this.convertToString());
		}
		return this.source.intValue();
	}

	@Override
	public Long convertToLong() {
		// This rounds rather than truncates, so 2.7 gives 2 from convertToInt but 3 here;
		// Math.round takes -2.5 to -2.
		return Math.round(source.doubleValue());
	}

	@Override
	public Float convertToFloat() {
		return this.source.floatValue();
	}

	@Override
	public Double convertToDouble() {
		return this.source;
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
		// valueOf goes through the double's shortest decimal text, so 0.1 becomes exactly 0.1.
		return BigDecimal.valueOf(source);
	}

	@Override
	public BigInteger convertToBigint() {
		// Built from convertToLong, so the fraction is rounded the same way and the range is
		// limited to long.
		return BigInteger.valueOf(convertToLong());
	}

	@Override
	public String convertToJsonString() {
		return this.convertToString();
	}

}
