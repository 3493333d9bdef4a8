package com.nordaria.lib.db;

/**
 * Describes one table handled through its SQLiteHelper, with a name, a version and the SQL that
 * creates it.
 */
public interface ITable {
    /**
     * get helper instance
     * 
     * @return
     */
    SQLiteHelper getHelper();

    /**
     * get table name
     * 
     * @return
     */
    String getName();

    /**
     * get table version
     * 
     * @return
     */
    int getVersion();

    /**
     * create table sql
     * 
     * @return
     */
    String createSql();
}
