/*
 * Maps each annotated item class to its own SQLite database and table, both named after the
 * class's simple name, and uses reflection over @Column fields to build the schema, fill
 * ContentValues and fill items from cursors. Column metadata is collected lazily once and cached.
 * The primary-key column is looked up from that cache and drives select, update and delete by id.
 * Subclasses supply fresh item and list instances, which the select methods fill row by row
 * through selectFromCursor; that method also advances the cursor, and the read loops rely on this
 * to end. onUpgrade adds columns and tolerates duplicate-column errors.
 */
package com.fenvolia.common8.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.JsonHelper;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common8.db.SqlHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public abstract class TableHelper<TItem, TList extends ArrayList<TItem>> extends SQLiteOpenHelper {

    public static final int LIMIT_ALL = -1;
    private CommonApplication context;
    /**
     * Built on first use by getColumnFields and reused for schema, reads and writes.
     */
    private ColumnList columnFields;
    /**
     * Cached primary-key column. It stays null until getIdField finds one.
     */
    private TableHelper<TItem, TList>.ColumnField idField = null;
    private Class<TItem> itemClass;
    /**
     * Lock taken only by select(String), so lookups by id run one at a time.
     */
    private Object sync = new Object();

    /**
     * Synchronized so that concurrent first callers build the column list only once.
     */
    private synchronized ColumnList getColumnFields() {
        if (columnFields == null) {
            columnFields = getFieldAndInfos(itemClass);
        }
        return columnFields;
    }

    private ColumnList getFieldAndInfos(Class<?> theClass) {
        Field[] fields = theClass.getDeclaredFields();
        ColumnList columnFields = new ColumnList();
        for (Field field : fields) {
            Column annotation = field.getAnnotation(Column.class);
            if (annotation != null) {
                if (annotation.isPrimaryKey()) {
                    columnFields.add(new IdColumnField(field, annotation));
                } else {
                    columnFields.add(new ColumnField(field, annotation));
                }
            }
        }
        // Columns declared in table superclasses are included as well
        Class<BaseTable> baseTableClass = BaseTable.class;
        // The recursion stops at the first superclass that is not BaseTable or a subclass of it. A
        // plain item class whose superclass is Object adds nothing here.
        Class<?> superClass = theClass.getSuperclass();
        if (baseTableClass.isAssignableFrom(superClass)) {
            columnFields.addAll(getFieldAndInfos(superClass));
        }
        return columnFields;
    }

    /**
     * Goes through IdColumnField, so a null id may be replaced by a generated UUID as a side
     * effect.
     */
    private String getId(TItem item) {
        return getIdField().getValueAsString(item);
    }

    /**
     * Lazily picks the primary-key column from the cached columns.
     */
    private IdColumnField getIdField() {
        if (this.idField == null) {
            // The anonymous ThrowingFunction acts as the predicate for CollectionUtils.find. It
            // matches a column whose annotation has isPrimaryKey set.
            this.idField = (ColumnField) CollectionUtils.find(this.context, getColumnFields(), new ThrowingFunction() {
                @Override
                public Object call(Object item) throws Exception {
                    return isIdColumn((ColumnField) item);
                }

                public Boolean isIdColumn(TableHelper<TItem, TList>.ColumnField columnField) throws Exception {
                    return columnField.annotation.isPrimaryKey();
                }
            });
            // With no key column, the error goes to Util.handleException and idField stays null,
            // so the search runs again on the next call.
            if (this.idField == null) {
                Util.handleException(this.context, new NoIdFieldException());
            }
        }
        return (IdColumnField) this.idField;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateTableString());
    }

    /**
     * Emits only a name and a type for each column, so the primary-key flag does not appear in the
     * SQL. Example: class Note with a String id and an Integer count gives "CREATE TABLE Note (id
     * TEXT ,count NUMBER);".
     */
    private String getCreateTableString() {
        StringBuilder createTableBuilder = new StringBuilder();
        createTableBuilder.append("CREATE TABLE ");
        createTableBuilder.append(getTableName());
        createTableBuilder.append(" (");
        int i = 0;
        for (ColumnField columnField : getColumnFields()) {
            if (i > 0) {
                createTableBuilder.append(" ,");
            }
            createTableBuilder.append(columnField.getColumnName());
            createTableBuilder.append(" ");
            createTableBuilder.append(columnField.getSqlType());
            i++;
        }
        createTableBuilder.append(");");
        return createTableBuilder.toString();
    }

    /**
     * The same simple name is used as the database name in the constructor.
     */
    private String getTableName() {
        return itemClass.getSimpleName();
    }

    /**
     * Passes each column's annotation version and the old database version to
     * SqlHelper.addColumnOnUpgrade, which decides whether that column is added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versionOld, int versionNew) {
        for (ColumnField columnField : getColumnFields()) {
            try {
                String columnName = columnField.getColumnName();
                String tableName = getTableName();
                SqlHelper.addColumnOnUpgrade(db, columnName, tableName, columnField.annotation.version(), versionOld, columnField.getSqlType());
            } catch (SQLiteException e) {
                String message = e.getMessage();
                // A column that already exists is only logged, so the upgrade goes on with the
                // next column. Any other SQLite error is rethrown and stops the remaining columns.
                if (message != null && message.contains("duplicate column name")) {
                    Log.v("AUTODB", e.toString());
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Writes every column, including the primary key, so insert and update both send the id.
     */
    protected void fillContentValues(ContentValues values, TItem item) {
        for (ColumnField columnField : getColumnFields()) {
            columnField.writeToValues(values, item);
        }
    }

    /**
     * A null where clause deletes every row, and the deleted row count is returned.
     */
    public int clear() {
        return getWritableDatabase().delete(getTableName(), null, null);
    }

    /**
     * Goes through IdColumnField, so an item with a null id and generateUuid set gets its id first.
     */
    public void delete(TItem item) {
        delete(getIdField().getValueAsString(item));
    }

    /**
     * The id is bound as an argument; only the column name is concatenated into the clause.
     */
    public void delete(String id) {
        String tableName = getTableName();
        String columnName = getIdField().getColumnName();
        getWritableDatabase().delete(tableName, columnName + " = ?", new String[]{id});
    }

    /**
     * SqlHelper builds the where clause and its arguments from the same filters, so they stay
     * paired. Returns the number of rows deleted.
     */
    public int deleteWithFilter(Pair<String, String>... filters) {
        String tableName = getTableName();
        String where = SqlHelper.buildWhere(filters);
        String[] args = SqlHelper.toArgs(filters);
        return getWritableDatabase().delete(tableName, where, args);
    }

    /**
     * columnName is concatenated into the SQL, while value is bound as text. Example: ("created",
     * 1000) gives "created < ?" with the argument "1000".
     */
    public int deleteWhereSmallerThen(String columnName, long value) {
        String tableName = getTableName();
        String where = columnName + " < ?";
        String[] args = new String[]{Long.toString(value)};
        return getWritableDatabase().delete(tableName, where, args);
    }


    /**
     * All columns are rewritten, and the row is matched on the item's current id value.
     */
    public void update(TItem item) {
        SQLiteDatabase databaseWritable = getWritableDatabase();
        ContentValues values = new ContentValues();
        fillContentValues(values, item);
        String tableName = getTableName();
        ColumnField idField = getIdField();
        String columnName = idField.getColumnName();
        // Same id path as delete(TItem): the id that insert generated is kept in the item.
        String valueAsString = idField.getValueAsString(item);
        databaseWritable.update(tableName, values, columnName + " = ?", new String[]{valueAsString});
    }

    public void insert(TItem item) {
        SQLiteDatabase databaseWritable = getWritableDatabase();
        ContentValues values = new ContentValues();
        // For a null primary key with generateUuid set, the row gets a generated UUID, which is
        // stored in the item's field too.
        fillContentValues(values, item);
        // The row id returned by insert, which is -1 on failure, is dropped.
        databaseWritable.insert(getTableName(), null, values);
    }

    /**
     * Each item is inserted separately, with no surrounding transaction.
     */
    public void insertAll(TList items) {
        for (TItem item : items) {
            insert(item);
        }
    }

    /**
     * Looks the row up by id before choosing insert or update. With a null id and generateUuid
     * set, the item gets a new UUID, so this inserts it.
     */
    public void insertOrUpdate(TItem item) {
        // An empty id makes select return null, so such an item is inserted.
        TItem storedItem = select(getId(item));
        if (storedItem == null) {
            insert(item);
        } else {
            update(item);
        }
    }

    /**
     * Returns null for an empty id or when no row matches. Unlike the list queries, SQLite errors
     * here are not caught.
     */
    public TItem select(String id) {
        TItem item = null;
        if (!Util.isEmpty(id)) {
            synchronized (sync) {
                Cursor cursor = null;
                try {
                    String tableName = getTableName();
                    ColumnField idField = getIdField();
                    String idColumnName = idField.getColumnName();
                    cursor = getReadableDatabase().query(tableName, null, idColumnName + " = ?", new String[]{id}, null, null, null, null);
                    // On an empty result moveToFirst fails and isAfterLast is already true, so the
                    // loop is skipped and item stays null.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // selectFromCursor advances the cursor, so if several rows share the id,
                        // the last one is kept.
                        item = selectFromCursor(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return item;
    }

    /**
     * Uses a DISTINCT query over all columns. On an SQLiteException the error is reported and the
     * rows read so far are returned.
     */
    public TList selectAll() {
        TList items = getEmptyItems();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, getTableName(), null, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(selectFromCursor(cursor));
            }
        } catch (SQLiteException exception) {
            Util.handleException(context, exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public int count() {
        int count = 0;
        Cursor cursor = null;
        try {
            // String.format receives an already concatenated string with no arguments. The count
            // is 0 when the query fails.
            cursor = getReadableDatabase().rawQuery(String.format("SELECT count(*) from " + getTableName()), null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (SQLiteException e) {
            Util.handleException(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns each distinct value of one column as a string, or the values read so far if the
     * query fails.
     */
    public ArrayList<String> selectDistinct(String columnName) {
        ArrayList<String> strings = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, getTableName(), new String[]{columnName}, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                strings.add(cursor.getString(cursor.getColumnIndex(columnName)));
                // Needed here because this loop does not go through selectFromCursor.
                cursor.moveToNext();
            }

        } catch (SQLiteException exception) {
            Util.handleException(context, exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strings;
    }

    /**
     * The mode is stored as the map value for the column, for example "name" mapped to "DESC".
     * SqlHelper.buildColumnDefs turns the map into the ORDER BY text.
     */
    protected TList selectWithOrder(String column, String mode) {
        HashMap<String, String> mapOrder = new HashMap<>();
        mapOrder.put(column, mode);

        return selectWithOrder(mapOrder);
    }

    /**
     * No filters, exact matching and no limit.
     */
    protected TList selectWithOrder(HashMap<String, String> mapOrder) {
        return selectWithFilter(false, false, mapOrder, null);
    }

    /**
     * Loads every match and keeps the first one, or returns null when the list is empty.
     */
    protected TItem selectFirstWithFilter(Pair<String, String>... filters) {
        TList items = selectWithFilter(filters);
        return items.size() > 0 ? items.get(0) : null;
    }

    protected TList selectWithFilter(Pair<String, String>... filters) {
        return selectWithFilter(false, false, filters);
    }

    protected TList selectWithFilter(boolean like, boolean ignoreCase, Pair<String, String>... filters) {
        return selectWithFilter(like, ignoreCase, null, filters);
    }

    protected TList selectWithFilter(boolean like, boolean ignoreCase, HashMap<String, String> mapOrder, Pair<String, String>... filters) {
        return selectWithFilter(like, ignoreCase, mapOrder, null, filters);
    }

    protected TList selectWithFilter(boolean like, boolean ignoreCase, HashMap<String, String> mapOrder, Pair<String, Integer>[] filterNumbers, Pair<String, String>... filters) {
        return selectWithFilter(like, ignoreCase, mapOrder, filterNumbers, null, filters);
    }

    /**
     * The other selectWithFilter overloads end here. The query is DISTINCT over all columns. A
     * null limit means no LIMIT clause, and a null mapOrder is passed through to SqlHelper. On an
     * SQLiteException the error is reported and the partly filled list is returned.
     */
    protected TList selectWithFilter(boolean like, boolean ignoreCase, HashMap<String, String> mapOrder, Pair<String, Integer>[] filterNumbers, Integer limit, Pair<String, String>... filters) {
        TList items = getEmptyItems();
        String where = SqlHelper.buildWhere(like, ignoreCase, filterNumbers, filters);
        String[] args = SqlHelper.toArgs(like, filters);
        String order = SqlHelper.buildColumnDefs(mapOrder);
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, getTableName(), null, where, args, null, null, order, limit == null ? null : Integer.toString(limit));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(selectFromCursor(cursor));
            }
        } catch (SQLiteException exception) {
            Util.handleException(context, exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    // Reads the current row and advances the cursor to the next one
    public TItem selectFromCursor(Cursor cursor) {
        // A new item is built for each row, so list entries do not share state.
        TItem item = getEmptyItem();
        fillItem(item, cursor);
        cursor.moveToNext();
        return item;
    }

    /**
     * Every cached column is read, so a column missing from the cursor affects every row read.
     */
    protected void fillItem(TItem item, Cursor cursor) {
        for (ColumnField columnField : getColumnFields()) {
            columnField.readFromCursor(item, cursor);
        }

    }

    public TableHelper(Class<TItem> itemClass) {
        super(CommonApplication.getInstance(), itemClass.getSimpleName(), null, itemClass.getAnnotation(Table.class).version());
        this.itemClass = itemClass;
        this.context = CommonApplication.getInstance();
    }

    /**
     * Must return a new instance on each call, because selectFromCursor fills the returned object
     * and keeps it for that row.
     */
    protected abstract TItem getEmptyItem();

    /**
     * Must return an empty list, which the select methods append to.
     */
    protected abstract TList getEmptyItems();

    /**
     * Used for String[] columns and for every type without its own branch, so overriding it
     * changes how those columns are stored.
     */
    protected Gson getGson() {
        return JsonHelper.getGson();
    }

    /**
     * Pairs a reflected field with its annotation. The type checks in readFromCursor,
     * writeToValues and getSqlType must stay in step.
     */
    private class ColumnField {
        public Field field;
        public Column annotation;

        public ColumnField(Field field, Column annotation) {
            this.field = field;
            this.annotation = annotation;
        }

        public String getColumnName() {
            return annotation.name().equals("") ? field.getName() : annotation.name();
        }

        /**
         * The type is compared exactly with boxed classes. A primitive int or boolean field
         * therefore does not match the Integer or Boolean branch and falls through to the Gson
         * branch.
         */
        public void readFromCursor(TItem item, Cursor cursor) {
            Class<?> type = this.field.getType();
            Object value;
            String columnName = getColumnName();
            // A stored NULL reads back as null, not as 0 or false.
            if (cursor.isNull(cursor.getColumnIndex(columnName))) {
                value = null;
            } else if (type.equals(String.class)) {
                value = cursor.getString(cursor.getColumnIndex(columnName));
            } else if (type.equals(Integer.class)) {
                value = cursor.getInt(cursor.getColumnIndex(columnName));
            } else if (type.equals(Boolean.class)) {
                // Booleans are stored as integers. Only 1 reads as true; 0 and any other number
                // read as false.
                value = (cursor.getInt(cursor.getColumnIndex(columnName)) == 1);
            } else if (type.equals(Long.class)) {
                value = cursor.getLong(cursor.getColumnIndex(columnName));
            } else if (type.equals(String[].class)) {
                String stringValue = cursor.getString(cursor.getColumnIndex(columnName));
                // String arrays are stored as JSON text, for example ["a","b"].
                value = getGson().fromJson(stringValue, String[].class);
            } else {
                String stringValue = cursor.getString(cursor.getColumnIndex(columnName));
                // Any other type is rebuilt from the JSON text written by writeToValues.
                value = getGson().fromJson(stringValue, type);
            }
            try {
                // Allows a private field to be set by reflection.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                field.set(item, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Util.handleException(context, e);
            }
        }

        /**
         * Only Integer, Boolean and Long map to NUMBER. String, String[] and every other type map
         * to TEXT, matching the JSON or text written for them.
         */
        public String getSqlType() {
            Class<?> type = this.field.getType();

            return type.equals(String.class) ? "TEXT" : type.equals(Integer.class) ? "NUMBER" : type.equals(Boolean.class) ? "NUMBER" : type.equals(Long.class) ? "NUMBER" : type.equals(String[].class) ? "TEXT" : "TEXT";
        }

        /**
         * Uses the same type order as readFromCursor, so a value goes back through the branch that
         * wrote it.
         */
        public void writeToValues(ContentValues values, TItem item) {
            Class<?> type = this.field.getType();
            Object value;
            String columnName = getColumnName();
            if (type.equals(String.class)) {
                // For the primary key this calls the IdColumnField override, so a null id with
                // generateUuid set is written, and kept in the item, as a new UUID.
                values.put(columnName, getValueAsString(item));
            } else if (type.equals(Integer.class)) {
                values.put(columnName, getValueAsInteger(item));
            } else if (type.equals(Boolean.class)) {
                // SQLite binds a Boolean as 1 or 0, which is the form readFromCursor expects.
                values.put(columnName, getValueAsBoolean(item));
            } else if (type.equals(Long.class)) {
                values.put(columnName, getValueAsLong(item));
            } else if (type.equals(String[].class)) {
                values.put(columnName, getValueAsJson(item));
            } else {
                // For a null field value Gson writes the text "null". readFromCursor reads that
                // text back through fromJson as null, because the column itself is not NULL.
                value = getFieldValue(item, type);
                values.put(columnName, getGson().toJson(value));
            }
        }

        /**
         * type only fixes the return type. The cast is unchecked, and the result is null if the
         * field could not be read.
         */
        public <T> T getFieldValue(TItem item, Class<T> type) {
            Object valueObject = null;
            try {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                valueObject = field.get(item);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Util.handleException(context, e);
            }
            return (T) valueObject;
        }

        public String getValueAsString(TItem item) {
            return getFieldValue(item, String.class);
        }

        public Integer getValueAsInteger(TItem item) {
            return getFieldValue(item, Integer.class);
        }

        public Boolean getValueAsBoolean(TItem item) {
            return getFieldValue(item, Boolean.class);
        }

        public Long getValueAsLong(TItem item) {
            return getFieldValue(item, Long.class);
        }

        /**
         * Serializes the array with getGson. A null array is written as the text "null".
         */
        public String getValueAsJson(TItem item) {
            String[] value = getFieldValue(item, String[].class);
            return getGson().toJson(value);
        }
    }

    private class ColumnList extends ArrayList<ColumnField> {
    }

    /**
     * Created only for fields whose annotation has isPrimaryKey set. getIdField returns it, so id
     * reads and writes go through its override.
     */
    private class IdColumnField extends ColumnField {

        public IdColumnField(Field field, Column annotation) {
            super(field, annotation);
        }

        // Falls back to a random UUID when no id is set and the column allows generating one
        @Override
        public String getValueAsString(TItem item) {
            // The generated UUID is stored back into the field, so later calls use the same id.
            String valueAsString = super.getValueAsString(item);
            // A UUID is generated only when the key is null and generateUuid is set, which is the
            // annotation default.
            if (valueAsString == null && annotation.generateUuid()) {
                valueAsString = UUID.randomUUID().toString();
                try {
                    // super.getValueAsString has already made this field accessible through
                    // getFieldValue, so a private key field can be written here.
                    field.set(item, valueAsString);
                } catch (IllegalAccessException e) {
                    Util.handleException(context, e);
                }
            }
            return valueAsString;
        }
    }
}
