package org.wellenex.core;

/**
 * The arguments of a query: the table (may be a join such as "t a, t b"), the filter (SQL text
 * after WHERE, or one that starts with ORDER or GROUP; null for none), the columns, and the page.
 */
public class Args implements Cloneable {

    private String table;
    private String filter;
    private String cols = "*";
    // 0 returns every row.
    private int pageSize = 0;
    private int absPage = 1;

    public Args(String table) {
        this.table = table;
    }

    public Args(String table, String filter) {
        this(table);
        this.filter = filter;
    }

    public Args(String table, String filter, String cols) {
        this(table, filter);
        this.cols = cols;
    }

    public String getTable() {
        return table;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getCols() {
        return cols;
    }

    public void setCols(String cols) {
        this.cols = cols;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getAbsPage() {
        return absPage;
    }

    public void setAbsPage(int absPage) {
        this.absPage = absPage;
    }

    @Override
    public Args clone() {
        try {
            return (Args) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
