/*
 * The four storage classes a converter can report; toString returns the keyword written after a
 * column name in CREATE TABLE.
 */
package jd.cdyjy.jimcore.core.dblib.sqlite;

/**
 * Storage class a column is declared with in CREATE TABLE.
 */
public enum ColumnDbType {
    INTEGER("INTEGER"), REAL("REAL"), TEXT("TEXT"), BLOB("BLOB");

    private final String value;

    ColumnDbType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
