/*
 * Parses one String into each other type. Integral targets keep the first run of digits and drop
 * what follows it, and floating targets keep a leading digits-dot-digits prefix. Dates are matched
 * against eleven fixed patterns in order. An empty string gives null for every numeric and date
 * target except the BigDecimal and BigInteger paths, which parse the text as is. Each parse
 * failure is rethrown as JDiyConvertException carrying the original message, the source class, the
 * target class and the text.
 */
package org.wellenex.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.res.Locale;

/**
 * String 转换器<br/>
 */
class StringConverter extends Converter {
	private String source;

	public StringConverter(String source) {
		this.source = source;
	}

	@Override
	public boolean convertToBoolean() {
		// Because the text is trimmed first, " off " counts as false. The false words are matched
		// case-insensitively, and any other text, such as "abc", is true.
		String s = source.trim();
		return !("".equals(s) || "false".equalsIgnoreCase(s) || "0".equalsIgnoreCase(s) || "null".equalsIgnoreCase(s)
				|| "no".equalsIgnoreCase(s) || "off".equalsIgnoreCase(s) || "否".equalsIgnoreCase(s));
	}

	@Override
	public Byte convertToByte() throws JDiyConvertException {
		// Only the exact empty string returns null; a string of spaces goes on to parsing and
		// throws.
		if ("".equals(source)) {
			return null;
		}
		// The regex has no start anchor, so it finds the first digit run and drops everything
		// after it: "12px" gives "12" and "3.7" gives "3". Text before the run is kept, so "-5"
		// stays "-5".
		Pattern pattern = Pattern.compile("(\\d+)(.|\r|\n)*$");
		Matcher matcher = pattern.matcher(source);
		String str = matcher.replaceAll("$1");
		try {
			// A digit run beyond byte range, such as 300, makes parseByte throw, and the exception
			// is rewrapped below.
			return Byte.parseByte(str);
		} catch (NumberFormatException e) {
			// 抛异常
			throw new JDiyConvertException(Locale.DBG.getString("EE0015") + "\r\n" + e.toString(),
					source.getClass().getName(), Byte.class.getName(), this.convertToString());
		}
	}

	@Override
	public Short convertToShort() throws JDiyConvertException {
		if ("".equals(source)) {
			return null;
		}
		Pattern pattern = Pattern.compile("(\\d+)(.|\r|\n)*$");
		Matcher matcher = pattern.matcher(source);
		String str = matcher.replaceAll("$1");
		try {
			return Short.parseShort(str);
		} catch (NumberFormatException e) {
			// 抛异常
			throw new JDiyConvertException(Locale.DBG.getString("EE0015") + "\r\n" + e.toString(),
					source.getClass().getName(), Short.class.getName(), this.convertToString());
		}
	}

	@Override
	public Integer convertToInt() throws JDiyConvertException {
		if ("".equals(source)) {
			return null;
		}
		Pattern pattern = Pattern.compile("(\\d+)(.|\r|\n)*$");
		Matcher matcher = pattern.matcher(source);
		String str = matcher.replaceAll("$1");
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			// 抛异常
			throw new JDiyConvertException(Locale.DBG.getString("EE0015") + "\r\n" + e.toString(),
					source.getClass().getName(), Integer.class.getName(), this.convertToString());
		}
	}

	@Override
	public Long convertToLong() throws JDiyConvertException {
		if ("".equals(source)) {
			return null;
		}
		Pattern pattern = Pattern.compile("(\\d+)(.|\r|\n)*$");
		Matcher matcher = pattern.matcher(source);
		String str = matcher.replaceAll("$1");
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			// 抛异常
			throw new JDiyConvertException(Locale.DBG.getString("EE0015") + "\r\n" + e.toString(),
					source.getClass().getName(), Long.class.getName(), this.convertToString());
		}
	}

	@Override
	public Float convertToFloat() throws JDiyConvertException {
		if ("".equals(source)) {
			return null;
		}
		// The pattern is anchored at the start, so it only rewrites text that begins with a digit:
		// "1.5kg" gives "1.5", while "-1.5" does not match and is parsed unchanged.
		Pattern pattern = Pattern.compile("^(\\d+)(\\.*)(\\d*)(.|\r|\n)*$");
		Matcher matcher = pattern.matcher(source);
		String str = matcher.replaceAll("$1$2$3");
		try {
			return Float.parseFloat(str);
		} catch (NumberFormatException e) {
			// 抛异常
			throw new JDiyConvertException(Locale.DBG.getString("EE0015") + "\r\n" + e.toString(),
					source.getClass().getName(), Float.class.getName(), this.convertToString());
		}
	}

	@Override
	public Double convertToDouble() throws JDiyConvertException {
		if ("".equals(source)) {
			return null;
		}
		Pattern pattern = Pattern.compile("^(\\d+)(\\.*)(\\d*)(.|\r|\n)*$");
		Matcher matcher = pattern.matcher(source);
		String str = matcher.replaceAll("$1$2$3");
		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			// 抛异常
			throw new JDiyConvertException(Locale.DBG.getString("EE0015") + "\r\n" + e.toString(),
					source.getClass().getName(), Double.class.getName(), this.convertToString());
		}
	}

	@Override
	public String convertToString() {
		return this.source;
	}

	@Override
	public Date convertToDate() throws JDiyConvertException {
		if ("".equals(source)) {
			return null;
		}
		// The rules are tried in order, and each pattern must match the whole string. Date-only
		// forms yield java.sql.Date, time-only forms yield java.sql.Time, and forms with both
		// yield a plain Date.
		try {
			// 规则1： yyyy-M-d H:m:s
			if (Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}$").matcher(source).matches()) {
				return DateConverter.SDF_DEFAULT.parse(source);
			}

			// 规则2 yyyy-M-d H:m
			if (Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}$").matcher(source).matches()) {
				// SimpleDateFormat also accepts one-digit fields when parsing, so the two-letter
				// patterns cover the single-digit forms the regex allows.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(source);
			}

			// 规则3 yyyy-M-d
			if (Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2}").matcher(source).matches()) {
				return new java.sql.Date(new SimpleDateFormat("yyyy-MM-dd").parse(source).getTime());
			}

			// 规则4 H:m:s
			if (Pattern.compile("^\\d{1,2}:\\d{1,2}:\\d{1,2}$").matcher(source).matches()) {
				// The date fields left unset take the formatter's defaults, so only the time of
				// day carries meaning.
				return new Time(new SimpleDateFormat("HH:mm:ss").parse(source).getTime());
			}

			// 规则5 H:m
			if (Pattern.compile("^\\d{1,2}:\\d{1,2}$").matcher(source).matches()) {
				return new Time(new SimpleDateFormat("HH:mm").parse(source).getTime());
			}

			// 规则6 yyyy年MM月dd日
			if (Pattern.compile("^\\d{4}年\\d{1,2}月\\d{1,2}日$").matcher(source).matches()) {
				return new java.sql.Date(new SimpleDateFormat("yyyy年MM月dd日").parse(source).getTime());
			}

			// 规则7 yyyy年MM月dd日 H:M:S　
			if (Pattern.compile("^\\d{4}年\\d{1,2}月\\d{1,2}日 \\d{1,2}:\\d{1,2}:\\d{1,2}$").matcher(source).matches()) {
				return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").parse(source);
			}

			// 规则8 yyyy年MM月dd日 H:m
			if (Pattern.compile("^\\d{4}年\\d{1,2}月\\d{1,2}日 \\d{1,2}:\\d{1,2}$").matcher(source).matches()) {
				return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(source);
			}

			// 规则9 M/d/yyyy
			if (Pattern.compile("^\\d{1,2}/\\d{1,2}/\\d{4}$").matcher(source).matches()) {
				// Month comes first in the slash forms, so 3/4 is read as month 3, day 4.
				return new java.sql.Date(new SimpleDateFormat("MM/dd/yyyy").parse(source).getTime());
			}

			// 规则10 M/d/yyyy H:m：s
			if (Pattern.compile("^\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{1,2}:\\d{1,2}$").matcher(source).matches()) {
				return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(source);
			}

			// 规则11 M/d/yyyy H:m
			if (Pattern.compile("^\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{1,2}$").matcher(source).matches()) {
				return new SimpleDateFormat("MM/dd/yyyy HH:mm").parse(source);
			}

			// Text that matches no rule, such as a bare year, ends here.
			throw new JDiyConvertException(Locale.DBG.getString("EE0015"), source.getClass().getName(),
					Date.class.getName(), this.convertToString());

		} catch (ParseException e) {
			// 抛异常
			throw new JDiyConvertException(Locale.DBG.getString("EE0015") + "\r\n" + e.toString(),
					source.getClass().getName(), Date.class.getName(), this.convertToString());
		}
	}

	@Override
	public BigDecimal convertToDecimal() {
		try {
			// There is no digit extraction here: "12px" or an empty string fails, and the
			// exception is wrapped below.
			return new BigDecimal(source);
		} catch (Exception e) {
			// 抛异常
			throw new JDiyConvertException(Locale.DBG.getString("EE0015") + "\r\n" + e.toString(),
					source.getClass().getName(), BigDecimal.class.getName(), this.convertToString());
		}
	}

	@Override
	public BigInteger convertToBigint() {
		try {
			// A fractional value such as "1.5" is rejected by BigInteger and rethrown.
			return new BigInteger(source);
		} catch (Exception e) {
			// 抛异常
			throw new JDiyConvertException(Locale.DBG.getString("EE0015") + "\r\n" + e.toString(),
					source.getClass().getName(), BigInteger.class.getName(), this.convertToString());
		}
	}

	/**
	 * replaceAll treats backslashes in the replacement as escapes, so each output backslash needs
	 * four in the Java literal.
	 */
	@Override
	public String convertToJsonString() {
		// Backslashes, quotes, CR, LF and tabs are escaped; other control characters are copied
		// unchanged. For example, a"b becomes "a\"b".
		return "\"" + source.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("\\r", "\\\\r").replaceAll("\\n", "\\\\n")
				.replaceAll("\\t", "\\\\t") + "\"";
	}

}
