/*
 * Keeps a short, bounded history of received updates and hands them back on request: the newest
 * one, one matched by message id, or one matched by a predicate. addUpdate timestamps each update
 * as it goes in, and lookups drop entries older than 30 seconds. The list keeps roughly the newest
 * 50. Each lookup first releases any held wake lock, which ReleaseDelayThread can also do after a
 * five-second delay.
 */
package com.fenvolia.common8;

import android.os.PowerManager;
import android.util.Log;

import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public abstract class UpdateCache<TUpdate, TLastReceivedUpdate extends CachedValue<TUpdate>> {

    /**
     * Before each append the oldest entries are removed until at most 50 remain, so the list can
     * reach 51.
     */
    private static int maxSize = 50;
    private String tag;

    private UpdateList updates = new UpdateList();

    private LinkedList pending = new LinkedList();
    private PowerManager.WakeLock wakeLock;

    private void logMessage(String message) {
        Log.v("LASTMESSAGE" + tag, message);
    }

    private Object lock = new Object();

    /**
     * The field is cleared after release, so repeated calls, from here or from ReleaseDelayThread,
     * do nothing until a new lock is assigned.
     */
    final void releaseWakeLock() {
        synchronized (lock) {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.v("WAKELOCK", "Released wakelock");
                }
                wakeLock = null;
            }
        }
    }

    public UpdateCache() {
        tag = getClass().getSimpleName();
    }

    /**
     * Keeps the update as the newest, timestamped now.
     */
    public void addUpdate(TLastReceivedUpdate update) {
        update.refreshTimestamp();
        updates.add(update);
    }

    public TLastReceivedUpdate getLastUpdate(IntentTaskerConditionPlugin action) {
        return getLastUpdate(action, null);
    }

    public TLastReceivedUpdate getLastUpdate(IntentTaskerConditionPlugin action, ThrowingFunction<TLastReceivedUpdate, Boolean> function) {
        // Runs before any lookup, so reading an update lets go of the wake lock.
        releaseWakeLock();
        TLastReceivedUpdate lastUpdate = null;
        // -1 means no specific message: a null action, or one that reports -1, falls through to
        // the newest-update path.
        int messageId = -1;
        if (action != null)
            messageId = action.getMessageId();
        if (messageId == -1) {
            if (updates.size() > 0) {
                if (function == null) {
                    // The newest update is the last element because addUpdate appends at the end.
                    lastUpdate = updates.get(updates.size() - 1);
                    logMessage(String.format("Fetched last update state %s", lastUpdate.toString()));
                } else {
                    // Copies the list so the predicate runs over a snapshot.
                    List<TLastReceivedUpdate> list = new ArrayList<>(updates);
                    lastUpdate = CollectionUtils.find(CommonApplication.getInstance(), list, function);
                }
                // Expiry runs after the pick, so the update returned here may itself be past the
                // 30-second limit and be removed in this same call.
                updates.removeExpired();
            }
        } else {
            lastUpdate = updates.findUpdate(messageId);
            if (lastUpdate != null) {
                logMessage(String.format("Fetched last update event %s", lastUpdate.toString()));
            }
        }
        if (lastUpdate == null) {
            logMessage("No last update to get with messageId " + messageId);
        }
        return lastUpdate;
    }

    private class UpdateList extends ArrayList<TLastReceivedUpdate> {

        @Override
        public void add(int index, TLastReceivedUpdate object) {
            insertUpdate(index, object);
        }

        @Override
        public boolean add(TLastReceivedUpdate object) {
            return addUpdate(object);
        }

        public boolean addUpdate(TLastReceivedUpdate object) {
            synchronized (updates) {
                while (size() > maxSize) {
                    remove(0);
                }
                return super.add(object);
            }
        }

        public void insertUpdate(int index, TLastReceivedUpdate object) {
            synchronized (updates) {
                super.add(index, object);
            }
        }

        @Override
        public boolean addAll(Collection<? extends TLastReceivedUpdate> collection) {
            synchronized (updates) {
                return super.addAll(collection);
            }
        }

        @Override
        public boolean addAll(int index, Collection<? extends TLastReceivedUpdate> collection) {
            synchronized (updates) {
                return super.addAll(index, collection);
            }
        }

        private TLastReceivedUpdate findUpdate(int messageId) {
            synchronized (updates) {
                TLastReceivedUpdate updateFound = null;
                for (TLastReceivedUpdate currentUpdate : this) {
                    if (currentUpdate.getId() == messageId) {
                        updateFound = currentUpdate;
                        // Refreshing the timestamp before removeExpired keeps the matched update
                        // alive for another 30 seconds.
                        updateFound.refreshTimestamp();
                        break;
                    }
                }
                removeExpired();
                return updateFound;
            }
        }

        // Drops updates whose timestamp is older than 30 seconds
        private void removeExpired() {
            long currentTime = new Date().getTime();
            for (int i = 0; i < size(); i++) {
                TLastReceivedUpdate update = updates.get(i);
                // Example: an update with timestamp 1000 expires once the clock passes 31000; at
                // exactly 31000 it is kept.
                if (update.getTimestamp() + 30000 < currentTime) {
                    UpdateCache.this.updates.remove(i);
                    logMessage(String.format("Removed update %s", update.toString()));
                    // Steps back so that the element shifted into slot i is checked too.
                    i--;
                }
            }
        }
    }
}
