/*
 * Checks what the App application sets up when Robolectric creates it from the manifest: its
 * database tables and its static font and arrays.
 */
package com.fenravio.ebikeapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void theHostCreatesAppWhichOpensItsDatabaseAndLoadsFontAndArrays() {
        // The cast holds only if the manifest names App as the application class.
        App app = (App) RuntimeEnvironment.getApplication();

        SQLiteDatabase db = app.getDbHelper().getWritableDatabase();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN "
                + "('travelrecord', 'rdata', 'haunt', 'training_record')", null);
        assertEquals(4, c.getCount());
        c.close();

        assertNotNull(App.sTYPEFACE);
        assertTrue(App.sCategorys.length > 0);
        // The English place types must line up one to one with the placetypes resource array.
        assertEquals(app.getResources().getStringArray(R.array.placetypes).length, App.sPlaceTypesInEnglish.length);
    }
}
