/*
 * Holds the row id that every bean shares; the handlers read and write it through getId and setId.
 */
package com.fenravio.ebikeapp3.db.bean;

/**
 * Base of the rows the handlers read and write: the _id of the row.
 */
public class Bean
{
    protected long id;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }
}
