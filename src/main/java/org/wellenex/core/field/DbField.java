/*
 * Holds one database column's current value next to the value it had when loaded (initValue), with
 * its SQL type code and a readonly flag. setObject compares each new value with that baseline to
 * set isChanged, and refuses a differing value when readonly. toPersist makes the current value
 * the new baseline and clears the flag, so it belongs after the value has been stored. The typed
 * getters pass the current value through Converter.
 */
package org.wellenex.core.field;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

import org.wellenex.core.convert.Converter;
import org.wellenex.core.ex.JDiyConvertException;
import org.wellenex.core.ex.JDiyFieldException;
import org.wellenex.core.res.Locale;

public class DbField extends Field {

  /**
   * Baseline that setObject compares against; only toPersist replaces it.
   */
  Object initValue;

  public DbField(String name, String realName, Integer fieldType, Object value,
                 Object initValue, boolean isChanged, boolean readonly) {
    this.name = name;
    this.realName = realName;
    this.type = fieldType;
    this.value = value;
    this.initValue = initValue;
    this.isChanged = isChanged;
    this.readonly = readonly;
  }

  /**
   * Finds the java.sql.Types constant whose value equals the code by scanning its public static
   * fields, e.g. 4 yields "INTEGER"; null, an unknown code or an access failure give null.
   */
  public static String typeOf(Integer type) {
    if (type == null)
      return null;
    try {
      for (java.lang.reflect.Field f : Types.class.getFields())
        if (f.get(Types.class).equals(type))
          return f.getName();
      return null;
    } catch (IllegalAccessException ignored) {
      return null;
    }
  }

  public String getRealName() {
    return realName;
  }

  public Integer getType() {
    return type;
  }

  public boolean isReadOnly() {
    return readonly;
  }

  public void setChanged(boolean isChanged) {
    this.isChanged = isChanged;
  }

  public boolean isChanged() {
    return isChanged;
  }

  /**
   * Resets the baseline, so a following setObject with the same value counts as unchanged.
   */
  public void toPersist() {
    isChanged = false;
    initValue = value;
  }

  /**
   * Each typed getter builds a fresh Converter over the current value; a failed conversion
   * surfaces as JDiyConvertException.
   */
  public Date getDate() throws JDiyConvertException {
    return Converter.newInstance(getValue()).convertToDate();
  }

  public Double getDouble() throws JDiyConvertException {
    return Converter.newInstance(getValue()).convertToDouble();
  }

  public Float getFloat() throws JDiyConvertException {
    return Converter.newInstance(getValue()).convertToFloat();
  }

  public Integer getInt() throws JDiyConvertException {
    return Converter.newInstance(getValue()).convertToInt();
  }

  public Byte getByte() throws JDiyConvertException {
    return Converter.newInstance(getValue()).convertToByte();
  }

  public Long getLong() throws JDiyConvertException {
    return Converter.newInstance(getValue()).convertToLong();
  }

  public String getString() throws JDiyConvertException {
    return Converter.newInstance(getValue()).convertToString();
  }

  public Short getShort() throws JDiyConvertException {
    return Converter.newInstance(getValue()).convertToShort();
  }

  public boolean getBoolean() throws JDiyConvertException {
    return Converter.newInstance(getValue()).convertToBoolean();
  }

  public BigDecimal getDecimal() throws JDiyConvertException {
    return Converter.newInstance(getValue()).convertToDecimal();
  }

  public String getJson() {
    return Converter.newInstance(getValue()).convertToJsonString();
  }

  public Object getObject() {
    return value;
  }

  public Object getInitObject() {
    return initValue;
  }

  public void setObject(Object object) throws JDiyFieldException {
    // Change is measured against initValue, not the previous value, so restoring the loaded value
    // clears the flag: with initValue 5, setting 7 then 5 leaves isChanged false. Null against a
    // null baseline counts as unchanged.
    boolean changed = object == null ? initValue != null : !object.equals(initValue);
    // The exception is thrown before isChanged or value are touched, so a refused write leaves the
    // field as it was.
    if (changed && readonly)
      throw new JDiyFieldException(Locale.DBG.getString("EE0019"), name);
    isChanged = changed;
    value = object;
  }

  private Object getValue() {
    return value;
  }

  boolean isChanged = false;
  boolean readonly = false;
  Integer type;
  private String realName;
}
