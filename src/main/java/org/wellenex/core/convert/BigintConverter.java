/*
 * Wraps one BigInteger and returns it as each other supported type. Narrowing targets keep only
 * the low-order bits with no range check, and a Date request is refused with JDiyConvertException.
 */
package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.res.Locale;

/**
 * BigInteger 转换器<br/>
 */
class BigintConverter extends Converter {
	private BigInteger source;

	public BigintConverter(BigInteger source) {
		this.source = source;
	}

	@Override
	public boolean convertToBoolean() {
		// compareTo against zero gives true for any nonzero value, negative ones included.
		return this.source.compareTo(BigInteger.ZERO) != 0;
	}

	@Override
	public Byte convertToByte() {
		// There is no range check: byteValue keeps the low 8 bits, so 300 becomes 44.
		return this.source.byteValue();
	}

	@Override
	public Short convertToShort() {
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
		// Values past float range come back as infinity rather than raising an error.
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

	@Override
	public Date convertToDate() throws JDiyConvertException {
		// 抛出 异常
		throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
				Date.class.getName(), this.convertToString());
	}

	@Override
	public BigDecimal convertToDecimal() {
		// The result is exact with scale 0, so no digits are lost however large the value.
		return new BigDecimal(source);
	}

	@Override
	public BigInteger convertToBigint() {
		return source;
	}

	@Override
	public String convertToJsonString() {
		return this.convertToString();
	}

}
