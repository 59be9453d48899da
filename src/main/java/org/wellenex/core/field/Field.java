package org.wellenex.core.field;

/**
 * A named value of a record: a column (DbField), the files of a field (FileField) or a value in
 * the record's JDiy.xml (XmlField).
 */
public abstract class Field {

  String name;
  Object value;

  public String getName() {
    return name;
  }
}
