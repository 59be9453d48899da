package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * 转换器: turns a value into each of the types below. newInstance picks the converter by the
 * value's type.
 */
public abstract class Converter {

	/**
	 * null reads as an empty string; a type without its own converter (Boolean, ...) as its text.
	 */
	public static Converter newInstance(Object value) {
		if (value == null) return new StringConverter("");
		if (value instanceof String) return new StringConverter((String) value);
		if (value instanceof Byte) return new ByteConverter((Byte) value);
		if (value instanceof Short) return new ShortConverter((Short) value);
		if (value instanceof Integer) return new IntegerConverter((Integer) value);
		if (value instanceof Long) return new LongConverter((Long) value);
		if (value instanceof Float) return new FloatConverter((Float) value);
		if (value instanceof Double) return new DoubleConverter((Double) value);
		if (value instanceof BigDecimal) return new DecimalConverter((BigDecimal) value);
		if (value instanceof BigInteger) return new BigintConverter((BigInteger) value);
		if (value instanceof Date) return new DateConverter((Date) value);
		// MySQL's driver reads DATETIME columns as LocalDateTime.
		if (value instanceof LocalDateTime) return new DateConverter(Timestamp.valueOf((LocalDateTime) value));
		return new StringConverter(value.toString());
	}

	public abstract boolean convertToBoolean();

	public abstract Byte convertToByte();

	public abstract Short convertToShort();

	public abstract Integer convertToInt();

	public abstract Long convertToLong();

	public abstract Float convertToFloat();

	public abstract Double convertToDouble();

	public abstract String convertToString();

	public abstract Date convertToDate();

	public abstract BigDecimal convertToDecimal();

	public abstract BigInteger convertToBigint();

	public abstract String convertToJsonString();
}
