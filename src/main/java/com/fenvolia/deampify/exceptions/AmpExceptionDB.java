/*
 * Provides one shared table helper for AmpException rows; its item collections are AmpExceptions
 * lists.
 */
package com.fenvolia.deampify.exceptions;

import com.fenvolia.common8.database.TableHelper;

public class AmpExceptionDB extends TableHelper<AmpException, AmpExceptions> {
    private static AmpExceptionDB instance = null;
    public AmpExceptionDB() {
        super(AmpException.class);
    }

    /**
     * Creates the single instance on first use. The method is synchronized, so concurrent first
     * calls cannot create two instances.
     */
    public static synchronized AmpExceptionDB getHelper() {
        if (instance == null) {
            instance = new AmpExceptionDB();
        }

        return instance;
    }

    /**
     * These hooks give the base helper new, empty list and row objects.
     */
    @Override
    protected AmpExceptions getEmptyItems() {
        return new AmpExceptions();
    }

    @Override
    protected AmpException getEmptyItem() {
        return new AmpException();
    }
}
