package org.wellenex.core;

import java.util.HashMap;
import java.util.Map;

import org.wellenex.core.convert.Converter;
import org.wellenex.core.field.DbField;
import org.wellenex.core.field.FileField;
import org.wellenex.core.field.XmlField;

/**
 * One record. new Rs(table) is a new record; records read from the database are
 * org.wellenex.core.db.Record. Fields are kept by lower-case name.
 */
public class Rs {

    private static long lastId;

    protected final String table;
    protected final Map<String, DbField> fields;
    protected final String dataPath;
    private String[] pk;
    private Map<String, XmlField> xmlFields;

    public Rs(String table) {
        this(table, new HashMap<>(), null, null);
    }

    protected Rs(String table, Map<String, DbField> fields, String dataPath, String[] pk) {
        this.table = table;
        this.fields = fields;
        this.dataPath = dataPath;
        this.pk = pk;
    }

    /**
     * @return true for a record that was not read from the database
     */
    public boolean isNull() {
        return true;
    }

    /**
     * @return the value as text: "" for null or an unknown name
     */
    public String get(String name) {
        return Converter.newInstance(value(name)).convertToString();
    }

    /**
     * @return at most len characters of the value
     */
    public String get(String name, int len) {
        String s = get(name);
        return s.length() > len ? s.substring(0, len) : s;
    }

    /**
     * @return the value as an int, 0 when empty
     */
    public int getInt(String name) {
        Integer i = Converter.newInstance(value(name)).convertToInt();
        return i == null ? 0 : i;
    }

    /**
     * A column's value, else the value of the JDiy.xml field of that name, else null.
     */
    private Object value(String name) {
        String n = name.toLowerCase();
        DbField f = fields.get(n);
        if (f != null)
            return f.getObject();
        // The key itself must be a column: xmlLoad reads the key's value through get.
        if (dataPath == null || pk == null || !fields.containsKey(pk[0].toLowerCase()))
            return null;
        if (xmlFields == null)
            xmlFields = XmlField.xmlLoad(this, dataPath);
        XmlField x = xmlFields.get(n);
        return x == null ? null : x.toString();
    }

    /**
     * Sets a value: a column of a read record takes it through DbField.setObject, any other name
     * is added.
     */
    public Rs set(String name, Object value) {
        String n = name.toLowerCase();
        DbField f = fields.get(n);
        if (f != null && !isNull())
            f.setObject(value);
        else
            fields.put(n, new DbField(name, name, null, value, null, true, false));
        return this;
    }

    public Rs setPK(String... pk) {
        this.pk = pk;
        return this;
    }

    public String[] getPK() {
        return pk;
    }

    public String getTable() {
        return table;
    }

    /**
     * @return the stored files of a file field as JDiy_data/... addresses, or null when it has
     *         none
     */
    public String[] getFs(String field) {
        FileField ff = FileField.fileLoad(this, dataPath).get(field.toLowerCase());
        return ff == null ? null : ff.getFs();
    }

    /**
     * @return a new unique 10-character id
     */
    public static synchronized String newId() {
        // Milliseconds times 1296 leave room for 1296 ids a millisecond; in base 36 that is 10
        // characters until the year 2058.
        lastId = Math.max(System.currentTimeMillis() * 1296, lastId + 1);
        return Long.toString(lastId, 36);
    }
}
