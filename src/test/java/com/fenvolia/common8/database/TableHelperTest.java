/*
 * Tests TableHelper through AmpExceptionDB and a one-column Counter table. An item keeps its
 * generated id across update and insertOrUpdate, so only one row exists; filtered selection
 * ignores case; a null Integer column reads back null.
 */
package com.fenvolia.common8.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.fenvolia.common8.database.table.TableItem;
import com.fenvolia.deampify.exceptions.AmpException;
import com.fenvolia.deampify.exceptions.AmpExceptionDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TableHelperTest {
    @Table
    public static class Counter extends TableItem {
        /**
         * Integer, not int, so the column can hold null.
         */
        @Column
        Integer count;
    }

    static class CounterDB extends TableHelper<Counter, ArrayList<Counter>> {
        CounterDB() {
            // The class passed up is the one whose Table and Column annotations define the table.
            super(Counter.class);
        }

        @Override
        protected Counter getEmptyItem() {
            return new Counter();
        }

        @Override
        protected ArrayList<Counter> getEmptyItems() {
            return new ArrayList<>();
        }
    }

    @Test
    public void aNewItemKeepsItsGeneratedIdAndIsFoundInAnyCase() {
        AmpExceptionDB db = AmpExceptionDB.getHelper();
        // Cleared first so the count starts at zero.
        db.clear();
        AmpException item = new AmpException().setName("News").setException("example.com");
        db.insert(item);
        db.update(item.setName("Blogs"));
        // item already has its id, so insertOrUpdate updates the existing row and the count stays
        // 1.
        db.insertOrUpdate(item.setException("Blog.Example"));
        assertEquals(1, db.count());
        // With these flags, the lower-case values still match Blogs and Blog.Example.
        assertEquals(1, db.selectWithFilter(false, true, Pair.create("name", "blogs"), Pair.create("exception", "blog.example")).size());
        db.delete(item);
        assertEquals(0, db.count());
    }

    @Test
    public void anEmptyNumberIsReadBackEmpty() {
        CounterDB db = new CounterDB();
        db.insert(new Counter());
        // count was never set, so it reads back null, not 0.
        assertNull(db.selectAll().get(0).count);
    }
}
