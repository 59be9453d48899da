/*
 * Turns a Date into the converter's target types: text in yyyy-MM-dd HH:mm:ss form, a Long of
 * epoch milliseconds, the Date itself, or that text in JSON quotes. Every other target throws the
 * exception built by cannot.
 */
package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.res.Locale;

/**
 * Date 转换器<br/>
 */
class DateConverter extends Converter {
	/**
	 * Shared by every DateConverter and formats in the JVM's default time zone, so epoch 0 reads
	 * as 1970-01-01 00:00:00 only where that zone is UTC.
	 */
	static final SimpleDateFormat SDF_DEFAULT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Date source;

	public DateConverter(Date source) {
		this.source = source;
	}

	/**
	 * The EE0015 text is filled with the source class, the target class and the formatted date, so
	 * every refusal shows the value.
	 */
	private JDiyConvertException cannot(Class<?> target) {
		return new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
				target.getName(), this.convertToString());
	}

	@Override
	public boolean convertToBoolean() {
		throw cannot(Boolean.class);
	}

	@Override
	public Byte convertToByte() {
		throw cannot(Byte.class);
	}

	@Override
	public Short convertToShort() {
		throw cannot(Short.class);
	}

	@Override
	public Integer convertToInt() {
		throw cannot(Integer.class);
	}

	@Override
	public Long convertToLong() {
		// Milliseconds since the Unix epoch, the reading LongConverter.convertToDate takes back.
		return this.source.getTime();
	}

	@Override
	public Float convertToFloat() {
		throw cannot(Float.class);
	}

	@Override
	public Double convertToDouble() {
		throw cannot(Double.class);
	}

	@Override
	public String convertToString() {
		return SDF_DEFAULT.format(this.source);
	}

	@Override
	public Date convertToDate() {
		return this.source;
	}

	@Override
	public BigDecimal convertToDecimal() {
		throw cannot(BigDecimal.class);
	}

	@Override
	public BigInteger convertToBigint() {
		throw cannot(BigInteger.class);
	}

	@Override
	public String convertToJsonString() {
		// The formatted text holds no quote or backslash, so it needs no JSON escaping.
		return "\"" + this.convertToString() + "\"";
	}

}
