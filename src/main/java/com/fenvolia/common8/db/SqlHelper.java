/*
 * Static helpers for building SQLite statements: schema changes on upgrade, a column definition
 * list, and WHERE clauses with matching argument arrays. buildWhere and toArgs are meant to be
 * used on the same pairs. Each non-null string value becomes one ? placeholder and one argument,
 * in the same order, while a null value becomes IS NULL and adds no argument. Integer pairs are
 * written into the clause as literals after the string conditions.
 */
package com.fenvolia.common8.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.fenvolia.common.views.ItemView;
import com.fenvolia.common.items.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SqlHelper<TArrayList extends ArrayList<TItem>, TItem extends ListItem<TArrayList, TItem, TControl>, TControl extends ItemView<TItem, TArrayList, TControl>> extends SQLiteOpenHelper {
    protected SqlHelper() {
            super((Context) null, (String) null, (SQLiteDatabase.CursorFactory) null, 1);
    }

    /**
     * Example: a column introduced in version 3 is added when upgrading from version 2, and
     * skipped when the database is already at 3.
     */
    public static void addColumnOnUpgrade(final SQLiteDatabase db, String column, String table, int columnVersion, int databaseVersion, String type) {
        if (databaseVersion < columnVersion) {
            addColumn(db, column, table, type);
        }
    }

    public static void addColumn(final SQLiteDatabase db, String column, String table, String type) {
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";");
    }

    public static String[] toArgs(Pair<String, String>... values) {
        return toArgs(false, values);
    }

    /**
     * With like set, each value is wrapped in % so it matches anywhere in the column, pairing with
     * the LIKE placeholders from buildWhere.
     */
    public static String[] toArgs(boolean like, Pair<String, String>... values) {
        List<String> argsAsList = new ArrayList<String>();
        if (values != null) {
            for (Pair<String, String> value : values) {
                String theValue = value.second;
                if (theValue != null) {
                    if (like) {
                        theValue = "%" + theValue + "%";
                    }
                    argsAsList.add(theValue);
                }
            }
        }
        return argsAsList.toArray(new String[argsAsList.size()]);
    }

    public static String buildWhere(Pair<String, String>... values) {
        return buildWhere(false, false, values);
    }

    public static String buildWhere(boolean like, boolean ignoreCase, Pair<String, String>... values) {
        return buildWhere(like, ignoreCase, null, values);
    }

    /**
     * Example: with like and ignoreCase true, the pairs (name, bo) and (note, null) give name LIKE
     * ? COLLATE NOCASE AND note IS NULL COLLATE NOCASE, and toArgs(true, same pairs) gives %bo%.
     */
    public static String buildWhere(boolean like, boolean ignoreCase, Pair<String, Integer>[] intValues, Pair<String, String>... values) {
        StringBuilder whereString = new StringBuilder();
        int indexValue = 0;
        if (values != null) {
            for (Pair<String, String> value : values) {
                if (indexValue > 0)
                    whereString.append(" AND ");
                indexValue++;

                whereString.append(value.first);
                if (value.second != null)
                    if (!like)
                        whereString.append(" = ?");
                    else
                        whereString.append(" LIKE ?");
                else
                    whereString.append(" IS NULL");
                if (ignoreCase)
                    whereString.append(" COLLATE NOCASE");
            }
        }
        if (intValues != null) {
            for (Pair<String, Integer> value : intValues) {
                // Integer pairs with a null value are skipped entirely rather than tested for
                // NULL.
                if (value.second == null)
                    continue;
                // indexValue carries on from the string loop, so AND joins both groups.
                if (indexValue > 0)
                    whereString.append(" AND ");
                indexValue++;
                whereString.append(value.first + " = " + value.second);
            }
        }
        return whereString.toString();
    }

    public static String buildColumnDefs(HashMap<String, String> values) {
        String columnDefs = null;
        if (values != null) {
            StringBuilder columnDefsString = new StringBuilder();
            int index = 0;
            // HashMap order is unspecified, so the column order in the result is not fixed. An
            // empty map gives an empty string and a null map gives null.
            for (String key : values.keySet()) {
                if (index > 0)
                    columnDefsString.append(",");
                columnDefsString.append(key);
                columnDefsString.append(" ");
                columnDefsString.append(values.get(key));
                index++;
            }
            columnDefs = columnDefsString.toString();
        }
        return columnDefs;
    }

}
