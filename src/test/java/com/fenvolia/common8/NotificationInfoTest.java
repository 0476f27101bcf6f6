/*
 * Tests NotificationInfo's builder against the shadow notification manager. Posts under one key
 * replace each other, a long text gets BigTextStyle, lines get InboxStyle with a count summary,
 * and an action's label comes from its intent's actionname extra. cancelNotification removes the
 * post for a key.
 */
package com.fenvolia.common8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system notification manager, which counts the notifications currently posted.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void postsByKeyInTheStyleItsTextNeedsWithTheActionsOwnLabel() {
        // One key, one notification: posting again replaces it, cancelling removes it.
        new NotificationInfo(app).setNotificationKey("update").setTitle("One").setText("short").buildWithStyle(false);
        Notification bigText = new NotificationInfo(app).setNotificationKey("update").setTitle("Two")
                .setText("a text that is longer than thirty characters")
                .setAction1Intent(new Intent("copy").putExtra("actionname", "Copy now")).setAction1Label("Copy")
                .setAction1Type(NotificationInfo.NotificationInfoActionType.Activity).buildWithStyle(false);
        // Both posts used the key update, so only one is posted.
        assertEquals(1, notifications.size());
        // Posted under the key's hashCode as id, and the second post's title Two replaced One.
        assertEquals("Two", notifications.getNotification("update".hashCode()).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), bigText.extras.getString(Notification.EXTRA_TEMPLATE));
        // The actionname extra, Copy now, wins over the label Copy given to setAction1Label.
        assertEquals("Copy now", bigText.actions[0].title.toString());
        // The Activity action type makes the action's PendingIntent an activity intent.
        assertTrue(shadowOf(bigText.actions[0].actionIntent).isActivityIntent());

        Notification inbox = new NotificationInfo(app).setTitle("Lines").setLines(new String[]{"a", "b", "c"}).buildWithStyle(false);
        assertEquals(Notification.InboxStyle.class.getName(), inbox.extras.getString(Notification.EXTRA_TEMPLATE));
        // The summary counts the lines: three lines give "3 lines".
        assertEquals("3 lines", inbox.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // No big content title is set, so the expanded inbox keeps the notification's own title.
        assertNull(inbox.extras.getCharSequence(Notification.EXTRA_TITLE_BIG));
        // The inbox post has no key and doesn't replace update, giving two.
        assertEquals(2, notifications.size());

        NotificationInfo.cancelNotification(app, "update");
        // Only the update post is cancelled; the inbox stays.
        assertEquals(1, notifications.size());
    }
}
