/*
 * Extends Android's BaseColumns so every table's column holder gets _ID plus this shared constant.
 */
package com.fenravio.ebikeapp3.db.table;

import android.provider.BaseColumns;

public interface MyBaseColumns extends BaseColumns
{
    String COLUMN_NAME_NULLABLE = "null";
}
