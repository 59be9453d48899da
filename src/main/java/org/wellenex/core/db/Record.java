package org.wellenex.core.db;

import java.util.Map;

import org.wellenex.core.Rs;
import org.wellenex.core.field.DbField;

/**
 * A record read from the database, built by DbEngine.convertRs.
 */
public class Record extends Rs {

    /**
     * @param connName the connection it was read through
     * @param fields   the columns by lower-case name
     * @param skelPath the data folder of its files and XML fields
     * @param keys     the key names, or null
     */
    public Record(String connName, String table, Map<String, DbField> fields, String skelPath, String[] keys) {
        super(table, fields, skelPath, keys);
    }

    @Override
    public boolean isNull() {
        return false;
    }
}
