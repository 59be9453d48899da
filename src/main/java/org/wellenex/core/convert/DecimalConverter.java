/*
 * Wraps one BigDecimal and narrows it to each other type. Integral targets drop the fraction and
 * keep the low-order bits, and Date is refused with JDiyConvertException.
 */
package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.res.Locale;

/**
 * Decimal 转换器<br/>
 */
class DecimalConverter extends Converter {
	private BigDecimal source;

	public DecimalConverter(BigDecimal source) {
		this.source = source;
	}

	@Override
	public boolean convertToBoolean() {
		// compareTo ignores scale, so 0.00 counts as zero here, where equals against
		// BigDecimal.ZERO would not.
		return this.source.compareTo(BigDecimal.ZERO) != 0;
	}

	@Override
	public Byte convertToByte() {
		return this.source.byteValue();
	}

	@Override
	public Short convertToShort() {
		return this.source.shortValue();
	}

	@Override
	public Integer convertToInt() {
		// The fraction is dropped toward zero: 3.9 gives 3 and -3.9 gives -3.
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
		// toPlainString avoids exponent notation, so a value such as 1E+3 prints as 1000.
		return this.source.toPlainString();
	}

	@Override
	public Date convertToDate() throws JDiyConvertException {
		// 抛出 异常
		throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
				Date.class.getName(), this.convertToString());
	}

	@Override
	public BigDecimal convertToDecimal() {
		return source;
	}

	@Override
	public BigInteger convertToBigint() {
		// Truncates toward zero like the int path, so -2.7 becomes -2.
		return source.toBigInteger();
	}

	@Override
	public String convertToJsonString() {
		return this.convertToString();
	}

}
