/*
 * Self-starting background task: constructing a subclass immediately runs doNoResult off the
 * calling thread and returns nothing.
 */
package com.fenvolia.common;

import android.os.AsyncTask;

public abstract class NoResultTask extends AsyncTask<Void, Void, Void> {
    protected abstract void doNoResult();

    protected NoResultTask() {
        execute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        doNoResult();
        return null;
    }
}
