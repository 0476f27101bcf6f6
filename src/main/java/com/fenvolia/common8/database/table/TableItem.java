package com.fenvolia.common8.database.table;

import com.fenvolia.common8.database.BaseTable;
import com.fenvolia.common8.database.Column;

/**
 * A table row with a text id: TableHelper reads, updates and deletes rows by this column and gives a
 * new row a random UUID.
 */
public abstract class TableItem extends BaseTable {
    @Column(isPrimaryKey = true)
    private String id;
}
