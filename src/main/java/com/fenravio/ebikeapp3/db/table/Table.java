package com.fenravio.ebikeapp3.db.table;

/**
 * Base of the table schemas; each holds its columns and SQL.
 */
public class Table
{
}
