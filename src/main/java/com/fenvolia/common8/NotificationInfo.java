/*
 * Collects one notification's text, icons, actions, intents and display options in fields, then
 * buildWithStyle picks a style (media, big picture, inbox, big text or plain) and builds it. Each
 * style method starts from createBuilder, mostly through createBuilderWithIcon, which first
 * resolves a large icon bitmap. The style method then adds its own parts and passes the result to
 * notify. notify applies custom RemoteViews, posts through NotificationManager unless wearOnly is
 * set, and can queue a cleanup job. All PendingIntent request codes come from one counter stored
 * in SharedPrefs. Notification ids come from the hash of notificationKey or, when there is no key,
 * from a static in-memory counter.
 */
package com.fenvolia.common8;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.widget.RemoteViews;

import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.DisplayUtils;
import com.fenvolia.common.FileUtils;
import com.fenvolia.common.ResourceIds;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common.images.ServiceDeleteCachedImage;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.common8.activity.ActivityRunIntentWithUnlockedScreen;
import com.fenvolia.icon.IconResource;
import com.fenvolia.log.ActivityLogTabs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds one notification's content, actions and styling, then builds and posts it through buildWithStyle.
 * Transient fields such as intents, bitmaps and context are left out of serialization and must be
 * set again after restoring.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@SuppressLint("NewApi")
public class NotificationInfo {
    /**
     * Read by createBuilder, which appends this value to both the content title and the content
     * text through Util.appendSummary.
     */
    public String getSummary() {
        return summary;
    }

    private String summary;


    /**
     * Fallback notification ids for instances without a notification key. It is pre-incremented,
     * so the first fallback id is 2. It lives only in memory and starts again at 1 in a new
     * process.
     */
    static private int fallbackIdCounter = 1;
    /**
     * The reply label and at least one of the reply Intent or reply PendingIntent must be present,
     * or addReplyAction adds no reply action.
     */
    private String replyLabel;
    private Intent replyIntent;
    private PendingIntent replyPendingIntent;
    private Bundle extras;

    public boolean getDeleteUnlockScreen() {
        return deleteUnlockScreen;
    }

    public boolean getContentUnlockScreen() {
        return contentUnlockScreen;
    }

    public boolean getAction1UnlockScreen() {
        return action1UnlockScreen;
    }

    public boolean getAction2UnlockScreen() {
        return action2UnlockScreen;
    }

    public boolean getAction3UnlockScreen() {
        return action3UnlockScreen;
    }

    public boolean getAction4UnlockScreen() {
        return action4UnlockScreen;
    }

    public boolean getAction5UnlockScreen() {
        return action5UnlockScreen;
    }

    /**
     * Chooses which PendingIntent factory createPendingIntent uses for a raw Intent. Every action,
     * the content intent and the delete intent default to Service.
     */
    public enum NotificationInfoActionType {
        Activity, Service, BroadcastReceiver
    }


    /**
     * Reads the stored "autoid" value (1 if absent), adds one, stores it and returns it, so the
     * first call returns 2 and the next returns 3. The value survives restarts, and static
     * synchronization keeps concurrent callers in this process from getting the same value.
     * Callers use it as a request code, so each new PendingIntent stays distinct from earlier ones
     * built on an equal Intent. At Integer.MAX_VALUE the addition wraps to a negative number.
     */
    static synchronized public int nextAutoId(Context context) {
        int id = SharedPrefs.getInt(context, "autoid", 1) + 1;
        SharedPrefs.putInt(context, "autoid", id);
        return id;
    }

    private String url;
    private String title;
    private String subText;

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isUrl(String value) {
        return !Util.isEmpty(value) && (value.contains(":") || value.contains("/"));
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    private String smallIconUrl;

    public String getAction1IconUrl() {
        return action1IconUrl;
    }

    public String getAction2IconUrl() {
        return action2IconUrl;
    }

    public String getAction3IconUrl() {
        return action3IconUrl;
    }

    public String getAction4IconUrl() {
        return action4IconUrl;
    }

    public String getAction5IconUrl() {
        return action5IconUrl;
    }



    private String action1IconUrl;
    private String action2IconUrl;
    private String action3IconUrl;
    private String action4IconUrl;
    private String action5IconUrl;

    private String iconUrl;

    /**
     * Cancels by key through Util; the instance method cancel() routes through here with its own
     * key.
     */
    public static void cancelNotification(Context context, String notificationKey) {
        Util.cancelNotification(context, notificationKey);
    }


    /**
     * Returns the builder unchanged below API 20 or when the reply label or both reply intents are
     * missing. Otherwise it adds one action carrying a free-form RemoteInput, with optional preset
     * choices. A supplied reply PendingIntent is used as is; a raw reply Intent is always wrapped
     * as a service, whatever types are set for the other actions.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static Notification.Builder addReplyAction(Notification.Builder builder, NotificationInfo notificationInfo, String[] replyChoices) {
        if (AndroidVersion.isBelow(Build.VERSION_CODES.KITKAT_WATCH)) {
            return builder;
        }

        String replyLabel = notificationInfo.getReplyLabel();
        Intent replyIntent = notificationInfo.getReplyIntent();
        PendingIntent replyPendingIntent = notificationInfo.getReplyPendingIntent();
        if (replyLabel == null || (replyIntent == null && replyPendingIntent == null)) {
            return builder;
        }
        // The typed reply comes back in the RemoteInput results under the key "key_text_reply".
        RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder("key_text_reply").setLabel(replyLabel).setAllowFreeFormInput(true);

        // Choices are attached only when the array holds at least one entry; null and empty arrays
        // both mean free text alone.
        if (replyChoices != null && replyChoices.length > 0) {
            remoteInputBuilder.setChoices(replyChoices);
        }

        RemoteInput remoteInput = remoteInputBuilder.build();
        PendingIntent pendingIntent = createPendingIntent(replyIntent, NotificationInfoActionType.Service, replyPendingIntent,false);

        Notification.Action.Builder builderWithIcon = null;
        // The action icon is taken from the notification's main iconUrl, not a per-action URL. If
        // canLoadIcons is false or the image cannot be fetched, the bundled reply drawable is
        // used.
        if (canLoadIcons()) {
            Context context = notificationInfo.getContext();
            Bitmap bitmap = ImageManager.getImage(context, notificationInfo.getIconUrl());
            if (bitmap != null) {
                builderWithIcon = new Notification.Action.Builder(Icon.createWithBitmap(bitmap), replyLabel, pendingIntent);
            }
        }


        if (builderWithIcon == null) {
            builderWithIcon = new Notification.Action.Builder(ResourceIds.Drawables.reply, replyLabel, pendingIntent);
        }

        Notification.Action action = builderWithIcon
                .addRemoteInput(remoteInput)
                .build();

        builder.addAction(action);

        return builder;
    }

    /**
     * Null until canLoadIcons first runs, after which it holds that answer for the life of the
     * process.
     */
    private static Boolean canLoadIconsCache = null;

    // Bitmap icons need Android 6.0 or newer and are skipped on the listed models
    private static boolean canLoadIcons() {
        // The model list is consulted only on API 23 exactly. On API 22 or lower the result is
        // false, on API 24 or higher it is true, and on API 23 it is false only when Build.MODEL
        // equals one of the listed names. For example, "SM-G900F" gives false on API 23 and true
        // on API 24.
        if (canLoadIconsCache == null) {
            canLoadIconsCache = !AndroidVersion.isAtLeast(Build.VERSION_CODES.M) ? false : (!AndroidVersion.isExactly(Build.VERSION_CODES.M) || !CollectionUtils.anyMatch(CommonApplication.getInstance(), new ThrowingFunction<String, Boolean>() {
                @Override
                public Boolean call(String model) throws Exception {
                    return model.equals(Build.MODEL);
                }
            }, "SGP612","SGP611","SGP621","SGP641","E6833","E6883","E6853","D5803","D6603","E6653","F3216","SM-N910G","SM-G900I","SM-T800","SM-N910C","Le X522","SM-T713","SM-G900F","SM-N915FY","SM-G800F","SM-N910T"));
        }
        return canLoadIconsCache;
    }

    /**
     * The id is the String hash of the key, so equal keys always map to the same id and rebuilding
     * replaces the earlier notification. Two different keys can still share one hash. A null key
     * gives null.
     */
    public static Integer toNotificationId(String notificationKey) {
        return notificationKey == null ? null : notificationKey.hashCode();
    }
    public String getNotificationKey() {
        return notificationKey;
    }

    private String notificationKey;
    /**
     * When a flag is true, createPendingIntent wraps the matching PendingIntent in an activity
     * that runs it with the screen unlocked.
     */
    transient private boolean contentUnlockScreen = false;
    transient private boolean deleteUnlockScreen = false;
    transient private boolean action1UnlockScreen = false;
    transient private boolean action2UnlockScreen = false;
    transient private boolean action3UnlockScreen = false;
    transient private boolean action4UnlockScreen = false;
    transient private boolean action5UnlockScreen = false;
    transient private Context context;
    /**
     * The first element is the main text. More than one element sends buildWithStyle to the inbox
     * style.
     */
    private String[] lines;
    /**
     * Zero means unset; getIcon then reports the launcher drawable.
     */
    private int icon;
    private boolean ongoing;
    private boolean autoCancel;
    private String action1Label;
    private String action2Label;
    private String action3Label;
    private String action4Label;
    private String action5Label;

    transient private Intent contentIntent;
    transient private Intent action1Intent;
    transient private Intent action2Intent;
    transient private Intent action3Intent;
    transient private Intent action4Intent;
    transient private Intent action5Intent;
    transient private Intent deleteIntent;

    transient private PendingIntent contentPendingIntent;
    transient private PendingIntent action1PendingIntent;
    transient private PendingIntent action2PendingIntent;
    transient private PendingIntent action3PendingIntent;
    transient private PendingIntent action4PendingIntent;
    transient private PendingIntent action5PendingIntent;
    transient private PendingIntent deletePendingIntent;

    transient private RemoteViews contentView;
    transient private RemoteViews bigContentView;
    transient private boolean localOnly;
    private String color;
    private Integer colorResId;
    private int priority;
    private String bigText;
    private String bigContentTitle;
    private String largeIconUrl;
    private String bigLargeIconUrl;
    private String bigPictureUrl;
    private String contentInfo;
    private String number;
    private String ticker;
    private String imageKey;
    private String lightColor;
    /**
     * -1 marks an unset duration. When a light color is present, createBuilder writes 500 into the
     * field, so later builds see 500 too.
     */
    private int lightOnMs = -1;
    private int lightOffMs = -1;
    /**
     * Kept as strings and parsed when building, with 100 as the fallback maximum and 0 as the
     * fallback progress.
     */
    private String progressMax;
    private String progress;
    private long[] vibratePattern;
    private transient Uri sound;
    private int reserved;
    private boolean shareEnabled;
    /**
     * Set to this by initialize; the build methods call through it.
     */
    transient private NotificationInfo self;
    private transient Bitmap bigPicture;
    private transient Bitmap largeIcon;
    private transient Bitmap smallIconBitmap;
    public Bitmap getSmallIconBitmap() {
        return smallIconBitmap;
    }




    private IconResource mainIcon;
    private IconResource action1Icon;
    private IconResource action2Icon;
    private IconResource action3Icon;
    private IconResource action4Icon;
    private IconResource action5Icon;
    private IconResource wearContentIcon;

    private String tag;

    private String category;
    private Integer visibility;

    private boolean hideIcon;
    private boolean startScrollBottom;

    public Bitmap getBigPicture() {
        return bigPicture;
    }

    private boolean htmlEnabled;

    /**
     * A null mediaStyle reads as false, so only an explicit true forces the media style.
     */
    public Boolean getMediaStyle() {
        return mediaStyle== null?false:mediaStyle;
    }

    private Boolean mediaStyle;


    public NotificationInfoActionType getAction1Type() {
        return action1Type;
    }

    public NotificationInfo setAction1Type(NotificationInfoActionType action1Type) {
        this.action1Type = action1Type;
        return this;
    }

    public NotificationInfoActionType getAction2Type() {
        return action2Type;
    }

    public NotificationInfoActionType getAction3Type() {
        return action3Type;
    }

    /**
     * These are transient defaults. initialize writes the same Service defaults again, so calling
     * it on an instance whose transient fields were left unset restores them too.
     */
    private transient NotificationInfoActionType
            action1Type = NotificationInfoActionType.Service,
            action2Type = NotificationInfoActionType.Service,
            action3Type = NotificationInfoActionType.Service,
            action4Type = NotificationInfoActionType.Service,
            action5Type = NotificationInfoActionType.Service,
            contentIntentType = NotificationInfoActionType.Service,
            deleteIntentType = NotificationInfoActionType.Service;
    /**
     * Each intent becomes its own full-screen page on a wearable, shown through an activity
     * PendingIntent.
     */
    private transient ArrayList<Intent> wearPageIntents;
    private String group;
    private boolean groupSummary;
    /**
     * Null reads as false in getCacheBitmap; the value is passed to the image cache when a big
     * picture is loaded from a URL.
     */
    private Boolean cacheBitmap;
    private boolean usesChronometer;
    private boolean chronometerCountDown;
    private String[] replyChoices;
    /**
     * Null until getIconSize first computes 64dp in pixels for the current display.
     */
    private Integer iconSize = null;
    private Long when;
    /**
     * When this is set and the key is non-empty, notify queues a NotificationJob with both values
     * after posting.
     */
    private Long cleanupAfter;
    private transient NotificationInfo publicVersion;
    private transient Drawable appIconDrawable;

    public Long getCleanupAfter() {
        return cleanupAfter;
    }

    public String[] getReplyChoices() {
        return replyChoices;
    }

    public boolean getUsesChronometer() {
        return usesChronometer;
    }

    public boolean getChronometerCountDown() {
        return chronometerCountDown;
    }

    public Long getWhen() {
        return when;
    }

    private boolean indeterminateProgress;

    /**
     * Returns null for null input. Text starting with "%" becomes an empty string. Text goes
     * through Html.fromHtml when html is true or when it contains "</" or "/>". For example,
     * "a<b>x</b>" is parsed even with html off, while "a<br>b" stays literal.
     */
    protected static CharSequence parseText(boolean html, String text) {
        if (text == null)
            return null;

        if (text.startsWith("%"))
            return "";

        if (!html && !text.contains("</") && !text.contains("/>")) {
            return text;
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * A supplied PendingIntent wins over the raw intent and the type. Otherwise the type picks
     * getService, getActivity or getBroadcast (anything not Service or Activity is treated as a
     * broadcast), with flags 0 and a fresh request code. Unlocking wraps that result in a second
     * activity PendingIntent, so one call uses one or two counter values. The application context
     * is used, not this instance's context.
     */
    public static PendingIntent createPendingIntent(Intent intent, NotificationInfoActionType type, PendingIntent pendingIntent, boolean unlockScreen) {
        Context context = CommonApplication.getInstance();
        PendingIntent finalPendingIntent = null;
        if (pendingIntent != null) {
            finalPendingIntent = pendingIntent;
        }
        else if (type == NotificationInfoActionType.Service) {
            finalPendingIntent = PendingIntent.getService(context, nextAutoId(context), intent, 0);
        } else if (type == NotificationInfoActionType.Activity) {
            finalPendingIntent = PendingIntent.getActivity(context, nextAutoId(context), intent, 0);
        } else {
            finalPendingIntent = PendingIntent.getBroadcast(context, nextAutoId(context), intent, 0);
        }
        if (unlockScreen) {
            Intent intentToUseAfter = new Intent(context, ActivityRunIntentWithUnlockedScreen.class);
            // The inner PendingIntent travels as a Parcelable extra, for the unlock activity to
            // send.
            intentToUseAfter.putExtra("com.fenvolia.EXTRA_INTENT_TO_RUN", finalPendingIntent);
            finalPendingIntent = PendingIntent.getActivity(context, nextAutoId(context), intentToUseAfter, 0);
        }
        return finalPendingIntent;
    }
    public String getReplyLabel() {
        return replyLabel;
    }

    public Intent getReplyIntent() {
        return replyIntent;
    }

    public PendingIntent getReplyPendingIntent() {
        return replyPendingIntent;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Turns an empty string into null, so Util.firstNotEmpty moves on to the next label candidate.
     */
    private String nullIfEmpty(String value) {
        return value == null ? null : (value.equals("") ? null : value);
    }

    public NotificationInfo(Context context) {
        initialize(context);
    }

    public NotificationInfo() {
        this(CommonApplication.getInstance());
    }

    /**
     * context and self are transient. An instance that is restored or created without this call
     * has both null, and every build path reads them. The second assignment lets the build methods
     * work through self.
     */
    public void initialize(Context context) {
        this.context = context;
        this.self = this;
        contentIntentType = NotificationInfoActionType.Service;
        deleteIntentType = NotificationInfoActionType.Service;
        action1Type = NotificationInfoActionType.Service;
        action2Type = NotificationInfoActionType.Service;
        action3Type = NotificationInfoActionType.Service;
        action4Type = NotificationInfoActionType.Service;
        action5Type = NotificationInfoActionType.Service;
    }

    public PendingIntent getContentPendingIntent() {
        return contentPendingIntent;
    }

    public PendingIntent getAction1PendingIntent() {
        return action1PendingIntent;
    }

    public PendingIntent getAction2PendingIntent() {
        return action2PendingIntent;
    }

    public PendingIntent getAction3PendingIntent() {
        return action3PendingIntent;
    }

    public PendingIntent getAction4PendingIntent() {
        return action4PendingIntent;
    }

    public PendingIntent getAction5PendingIntent() {
        return action5PendingIntent;
    }

    public PendingIntent getDeletePendingIntent() {
        return deletePendingIntent;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    /**
     * Only a custom icon produces a drawable. When the icon is unset or is the launcher icon, this
     * returns null and createBuilderWithIcon gets no app-icon large icon. The drawable is cached
     * after the first load.
     */
    public Drawable getAppIconDrawable() {
        if (appIconDrawable == null) {
            int icon = getIcon();
            if (icon != 0 && icon != ResourceIds.Drawables.ic_launcher) {
                appIconDrawable = context.getResources().getDrawable(icon);
            }
        }
        return appIconDrawable;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    /**
     * Returns the first line. A null first entry is replaced with "" inside the array itself, so
     * later readers of getLines see "" too. With no lines array it returns "" as well.
     */
    public String getText() {
        if (lines != null) {
            if (lines[0] == null) {
                lines[0] = "";
            }
            return lines[0];
        } else return "";
    }

    public String[] getLines() {
        return lines;
    }
    public int getIcon() {
        return icon == 0 ? ResourceIds.Drawables.ic_launcher : icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Starts a new thread for each call, so image downloads and posting happen off the caller's
     * thread. The built Notification is discarded; only the posting matters.
     */
    public void notifyInBackground() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                buildWithStyle(false);
            }
        };
        thread.start();
    }

    /**
     * The checks run in priority order. The media style applies on API 21+ when action 4 or 5
     * exists, or when mediaStyle is true. A big picture beats inbox, so a picture URL with three
     * lines still uses the picture style. Two or more lines choose inbox. A single line longer
     * than 30 characters, containing a newline, or with bigText or bigContentTitle set chooses big
     * text. Anything else uses the plain style.
     */
    public Notification buildWithStyle(boolean wearOnly) {
        Notification result = null;
        if ((AndroidVersion.isAtLeast(Build.VERSION_CODES.LOLLIPOP) && (hasAction4() || hasAction5())) || getMediaStyle())
            result = buildMedia(wearOnly);
        else if (getBigPictureUrl() != null || (getBigPicture() != null))
            result = buildImage(wearOnly);
        else if (getLines() != null && getLines().length > 1) {
            result = buildInbox(wearOnly);
        } else if (getLines() != null && (getText().length() > 30 || getText().contains("\n") || (getBigText() != null) || getBigContentTitle() != null)) {
            result = buildBigText(wearOnly);
        } else
            result = build(wearOnly);

        // A null result means no style produced a notification, and then no vibration happens
        // either.
        if (result == null) {
            return null;
        }
        else {
            // Low priority notifications vibrate here instead of through the builder
            if (priority < 0) {
                // A repeat index of -1 plays the pattern once.
                if (vibratePattern != null && vibratePattern.length > 0) {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(vibratePattern, -1);
                }

            }

            return result;
        }
    }

    private boolean hasAction4() {
        return getAction4Intent() != null || getAction4PendingIntent() != null;
    }
    private boolean hasAction1() {
        return getAction1Intent() != null || getAction1PendingIntent() != null;
    }
    private boolean hasAction2() {
        return getAction2Intent() != null || getAction2PendingIntent() != null;
    }
    private boolean hasAction3() {
        return getAction3Intent() != null || getAction3PendingIntent() != null;
    }
    private boolean hasAction5() {
        return getAction5Intent() != null || getAction5PendingIntent() != null;
    }

    /**
     * RemoteViews are applied first so that the posted object carries them. With wearOnly set,
     * nothing is posted and no cleanup job is queued; the notification is only returned, which is
     * how a public version is produced. With a tag, the tag and id together identify the
     * notification.
     */
    private Notification notify(int id, Notification n, boolean wearOnly) {
        applyRemoteViews(n);
        if (!wearOnly) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String tag = getTag();
            if (tag == null) {
                notificationManager.notify(id, n);
            } else {
                notificationManager.notify(tag, id, n);
            }
            Long cleanupAfter = getCleanupAfter();
            String key = getNotificationKey();
            if (cleanupAfter != null && Util.isNotEmpty(key)) {
                CommonApplication.getDefaultJobManager().addJobInBackground(new NotificationJob(cleanupAfter, key));
            }
        }

        return n;
    }

    /**
     * Custom layouts overwrite what the builder produced. The expanded layout is applied only on
     * API 16 or newer.
     */
    private void applyRemoteViews(Notification n) {
        RemoteViews contentView = getContentView();
        RemoteViews bigContentView = getBigContentView();

        if (contentView != null) {
            n.contentView = contentView;
        }

        if (bigContentView != null && AndroidVersion.isAtLeast(16)) {
            n.bigContentView = bigContentView;
        }
    }

    private Notification notifyWithId(Notification n, boolean wearOnly) {
        return notify(nextNotificationId(), n, wearOnly);
    }

    /**
     * Fills every field common to all styles and returns the builder unbuilt for the caller to
     * style. image serves as both the large icon and the wearable background. Besides configuring,
     * it has side effects: it uses request codes for every PendingIntent, may download a sound
     * file and replace the sound field, and writes default light durations into fields. It also
     * builds the public version, which runs a whole nested buildWithStyle.
     */
    @TargetApi(16)
    protected Notification.Builder createBuilder(Bitmap image) {
        IconResource mainIcon = self.getMainIcon();
        int smallIconId = mainIcon.getResourceId();
        String text = self.getText();
        String ticker = self.getTicker();
        if (ticker == null) {
            ticker = text;
        } else {
            ticker = self.getTicker();
        }

        Notification.Builder builder = new Notification.Builder(context);
        CharSequence textCs = formatText(text);
        String summary = getSummary();
        // The summary is appended to the text and, below, to the title, each formatted first by
        // the HTML rules of parseText.
        CharSequence textCs2 = Util.appendSummary(textCs, summary);
        if (self.getTitle() != null) {
            builder.setContentTitle(Util.appendSummary(formatText(self.getTitle()), summary));
        }

        if (ticker != null) {
            builder.setTicker(formatText(ticker));
        }

        // A zero resource id is replaced with the launcher drawable because the builder needs a
        // real small icon.
        smallIconId = smallIconId == 0 ? ResourceIds.Drawables.ic_launcher : smallIconId;
        builder.setContentText(textCs2)
                .setSmallIcon(smallIconId)
                .setAutoCancel(autoCancel);

        // A bitmap small icon replaces the resource id when icons can be loaded. The order is a
        // preset bitmap, then a downloaded URL, then the string drawn as a text icon at size "16";
        // for example smallIconUrl "AB" becomes a drawn "AB" icon.
        if (canLoadIcons()) {
            Bitmap smallIconBitmap = getSmallIconBitmap();
            if (smallIconBitmap == null) {
                String smallIconUrl = getSmallIconUrl();
                if (smallIconUrl != null) {
                    if (isUrl(smallIconUrl)) {
                        smallIconBitmap = ImageManager.getImage(context, smallIconUrl);
                    } else {
                        smallIconBitmap = createTextIcon(smallIconUrl);
                    }

                }
            }
            if (smallIconBitmap != null) {
                builder.setSmallIcon(Icon.createWithBitmap(smallIconBitmap));
            }
        }

        // Priority is set on API 16 or newer; negative values also switch vibration to
        // buildWithStyle.
        if (AndroidVersion.isAtLeast(16)) {
            builder.setPriority(priority);
        }
        if (isNotEmpty(contentInfo))
            builder.setContentInfo(contentInfo);
        if (isNotEmpty(subText))
            builder.setSubText(subText);
        // The number string is parsed, with 0 as the fallback.
        if (isNotEmpty(number))
            builder.setNumber(Util.parseInt(number, 0));
        // An indeterminate bar appears even without a progress value; without either, no bar is
        // set.
        if (isNotEmpty(progress) || indeterminateProgress) {
            builder.setProgress(Util.parseInt(progressMax, 100), Util.parseInt(progress, 0), indeterminateProgress);
        }
        if (Util.allNotNull(sound)) {
            String soundUriString = sound.toString();
            // An http sound URI is downloaded into an app file named "notificationsound" plus the
            // key, so notifications with different keys keep separate files. The sound field is
            // replaced with the local path, so later builds of this instance skip the download. On
            // IOException the error is logged and the remote URI is kept.
            if (soundUriString.startsWith("http")) {
                String notificationKey = getNotificationKey();
                String soundFileName = Util.isNotEmpty(notificationKey) ? "notificationsound" + notificationKey : "notificationsound";
                try {
                    File soundFile = FileUtils.getOrCreateAppFile(soundUriString, soundFileName);
                    if (soundFile != null)
                        sound = Uri.parse(soundFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    ActivityLogTabs.writeLog(CommonApplication.getInstance(), "Couldn't download sound file: " + e.toString(), "Notification");
                }
            }
            builder.setSound(sound);
        }
        if (AndroidVersion.isAtLeast(11) && image != null)
            builder.setLargeIcon(image);
        // Unset durations become 500 ms on and 500 ms off. Color.parseColor throws on unparsable
        // strings, and the empty catch then leaves the lights unset.
        if (lightColor != null) {
            if (lightOffMs == -1)
                lightOffMs = 500;
            if (lightOnMs == -1)
                lightOnMs = 500;
            try {
                builder.setLights(Color.parseColor(lightColor), lightOnMs, lightOffMs);
            } catch (Exception e) {
            }
        }
        // Built from the delete intent, its type and its unlock flag; a supplied delete
        // PendingIntent takes precedence in createPendingIntent.
        if (deleteIntent != null || deletePendingIntent != null) {
            builder.setDeleteIntent(createPendingIntent(deleteIntent, getDeleteIntentType(), getDeletePendingIntent(), getDeleteUnlockScreen()));
        }
        // The reply action is added before any numbered action, so it comes first in the builder's
        // action list.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            addReplyAction(builder, this, getReplyChoices());
        }

        // With no content intent, tapping opens url in a viewer. With no url either,
        // createUrlPendingIntent returns null and no tap action is set.
        if (contentIntent == null && contentPendingIntent == null) {
            builder.setContentIntent(createUrlPendingIntent());
        } else {
            builder.setContentIntent(createPendingIntent(contentIntent, getContentIntentType(), getContentPendingIntent(), getContentUnlockScreen()));
        }
        // The label comes from the intent's "actionname" extra (empty counts as missing), then its
        // "actiontitle" extra, then action1Label. For example, actionname "" with actiontitle
        // "Open" gives "Open".
        if (action1Intent != null || action1PendingIntent != null) {
            String action1Actionname = nullIfEmpty(action1Intent.getStringExtra("actionname"));
            String action1Actiontitle = action1Intent.getStringExtra("actiontitle");
            String action1Text = getAction1Label();
            String firstNotEmpty = (String) Util.firstNotEmpty(null, action1Actionname, action1Actiontitle, action1Text);
            // The resource icon is the fallback; a per-action icon URL, when loadable, replaces it
            // in addActionCompat.
            addAction(builder, getAction1Icon().getResourceId(), firstNotEmpty, action1Intent, getAction1Type(), getAction1PendingIntent(), getAction1IconUrl(),getAction1UnlockScreen());
        }
        if (action2Intent != null || action2PendingIntent != null) {
            String action2Actionname = nullIfEmpty(action2Intent.getStringExtra("actionname"));
            String action2Actiontitle = action2Intent.getStringExtra("actiontitle");
            String action2Text = getAction2Label();
            String firstNotEmpty = (String) Util.firstNotEmpty(null, action2Actionname, action2Actiontitle, action2Text);
            addAction(builder, getAction2Icon().getResourceId(), firstNotEmpty, action2Intent,
                    getAction2Type(), getAction2PendingIntent(), getAction2IconUrl(),getAction2UnlockScreen());
        }
        if (action3Intent != null || action3PendingIntent != null) {
            String action3Actionname = nullIfEmpty(action3Intent.getStringExtra("actionname"));
            String action3Actiontitle = action3Intent.getStringExtra("actiontitle");
            String action3Text = getAction3Label();
            String firstNotEmpty = (String) Util.firstNotEmpty(null, action3Actionname, action3Actiontitle, action3Text);
            addAction(builder, getAction3Icon().getResourceId(), firstNotEmpty, action3Intent,
                    getAction3Type(), getAction3PendingIntent(),getAction3IconUrl(),getAction3UnlockScreen());
        }
        if (action4Intent != null || action4PendingIntent != null) {
            String action4Actionname = nullIfEmpty(action4Intent.getStringExtra("actionname"));
            String action4Actiontitle = action4Intent.getStringExtra("actiontitle");
            String action4Text = getAction4Label();
            String firstNotEmpty = (String) Util.firstNotEmpty(null, action4Actionname, action4Actiontitle, action4Text);
            addAction(builder, getAction4Icon().getResourceId(), firstNotEmpty, action4Intent, getAction3Type(), getAction4PendingIntent(),getAction4IconUrl(),getAction4UnlockScreen());
        }
        if (action5Intent != null || action5PendingIntent != null) {
            String action5Actionname = nullIfEmpty(action5Intent.getStringExtra("actionname"));
            String action5Actiontitle = action5Intent.getStringExtra("actiontitle");
            String action5Text = getAction5Label();
            String firstNotEmpty = (String) Util.firstNotEmpty(null, action5Actionname, action5Actiontitle, action5Text);
            addAction(builder, getAction5Icon().getResourceId(), firstNotEmpty, action5Intent, getAction3Type(), getAction5PendingIntent(),getAction5IconUrl(),getAction5UnlockScreen());
        }

        // The share action goes after all numbered actions and carries the first line plus url as
        // text.
        if (shareEnabled)
            addActionCompat(builder, android.R.drawable.ic_menu_share, "Share", createSharePendingIntent(), null);

        // Ongoing is applied only when a notification key exists; cancel() also returns early
        // without one.
        if (ongoing) {
            if (notificationKey != null) {
                builder.setOngoing(true);
            }
        }
        // The vibration pattern goes through the builder only for priority zero or above. Negative
        // priorities vibrate directly in buildWithStyle instead.
        if (priority >= 0) {
            if (vibratePattern != null && vibratePattern.length > 0) {
                builder.setVibrate(vibratePattern);
            }
        }
        // Without when, no timestamp or chronometer is set here, though API 24+ still turns on
        // setShowWhen at the end.
        Long when = getWhen();
        if (AndroidVersion.isAtLeast(16) && when != null) {
            builder.setWhen(when).setUsesChronometer(getUsesChronometer());
            if (AndroidVersion.isAtLeast(17)) {
                builder.setShowWhen(true);
            }

            if (AndroidVersion.isAtLeast(24)) {
                builder.setChronometerCountDown(getChronometerCountDown());
            }
        }

        // Group, group summary and category are applied only on API 21 or newer. Group summary
        // also needs a group to be set.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            String group = getGroup();
            if (group != null) {
                builder.setGroup(group);
                if (getGroupSummary()) {
                    builder.setGroupSummary(true);
                }
            }
            String category = getCategory();
            if (category != null) {
                builder.setCategory(category);
            }
        }

        if (AndroidVersion.isAtLeast(19)) {
            Bundle extras = getExtras();
            if (extras != null) {
                builder.setExtras(extras);
            }
        }

        // The content icon is tied to action index 0, the first action added to the builder.
        if (AndroidVersion.isAtLeast(20)) {
            Notification.WearableExtender wearableExtender = new Notification.WearableExtender();
            wearableExtender.setContentIntentAvailableOffline(false);
            wearableExtender.setHintHideIcon(getHideIcon());
            wearableExtender.setStartScrollBottom(getStartScrollBottom());
            if (getWearContentIcon() != null) {
                wearableExtender.setContentAction(0).setContentIcon(getWearContentIcon().getResourceId());
            }
            if (wearPageIntents != null) {
                for (Intent pageIntent : wearPageIntents) {
                    Notification.WearableExtender pageExtender = new Notification.WearableExtender();
                    // The flag is set on the caller's page intents themselves, and each page gets
                    // its own request code.
                    pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, nextRequestCode(), pageIntent, 0);
                    pageExtender.setCustomSizePreset(Notification.WearableExtender.SIZE_FULL_SCREEN).setDisplayIntent(pendingIntent);
                    Notification.Builder pageBuilder = new Notification.Builder(context);
                    pageBuilder.extend(pageExtender);
                    wearableExtender.addPage(pageBuilder.build());
                }
            }
            if (image != null) {
                wearableExtender.setBackground(image);
            }
            builder.extend(wearableExtender);
        }

        // The color string is applied first; a color resource, when present, is applied after it
        // and wins. For example, color "#FF0000" with a colorResId shows the resource color. An
        // unparsable string is ignored.
        if (AndroidVersion.isAtLeast(21)) {
            builder.setLocalOnly(getLocalOnly());
            if (getColor() != null) {
                try {
                    builder.setColor(Color.parseColor(getColor()));
                } catch (Exception ex) {
                }
            }

            Integer colorResId = getColorResId();
            if (colorResId != null) {
                builder.setColor(context.getResources().getColor(colorResId));
            }

            if (getVisibility() != null) {
                builder.setVisibility(getVisibility());
            }

            // The public version goes through its own style choice and is built with wearOnly
            // true, so it is not posted on its own.
            if (getPublicVersion() != null) {
                Notification publicVersion = getPublicVersion().buildWithStyle(true);
                builder.setPublicVersion(publicVersion);
            }

        }

        if (AndroidVersion.isAtLeast(24)) {
            builder.setShowWhen(true);
        }

        return builder;
    }

    /**
     * Turns the raw intent (or the supplied PendingIntent) into the final PendingIntent, then
     * delegates to addActionCompat.
     */
    @TargetApi(16)
    private Notification.Builder addAction(Notification.Builder builder, int icon, String text,
                                            Intent intent, NotificationInfoActionType type, PendingIntent pendingIntent, String iconUrl, boolean unlockScreen) {
        return addActionCompat(builder, icon, text, createPendingIntent(intent, type, pendingIntent, unlockScreen), iconUrl);
    }

    /**
     * On API 21+, a per-action icon URL is fetched, resized to a 32dp square and used when
     * available; otherwise the resource icon is used. Older versions use the three-argument
     * addAction. Unless the notification is local-only on API 21+, the action is also added to a
     * wearable extender, always with the resource icon.
     */
    @TargetApi(16)
    private Notification.Builder addActionCompat(Notification.Builder builder, int icon, String text, PendingIntent pendingIntent, String iconUrl) {
        if (AndroidVersion.isAtLeast(21)) {
            CharSequence formattedText = formatText(text);
            Notification.Action.Builder builderWithIcon = null;
            if (iconUrl != null && canLoadIcons()) {
                Integer sizeInPixels = DisplayUtils.dipToPixels(context, 32);
                Bitmap imageSized = ImageManager.resize(ImageManager.getImage(context, iconUrl), sizeInPixels, sizeInPixels);
                if (imageSized != null) {
                    builderWithIcon = new Notification.Action.Builder(Icon.createWithBitmap(imageSized), formattedText, pendingIntent);
                }
            }

            if (builderWithIcon == null) {
                builderWithIcon = new Notification.Action.Builder(icon, formattedText, pendingIntent);
            }

            builder.addAction(builderWithIcon
                    .build());
        } else {
            builder.addAction(icon, formatText(text), pendingIntent);
        }

        if (!getLocalOnly() && AndroidVersion.isAtLeast(21)) {
            Notification.WearableExtender wearableExtender = new Notification.WearableExtender();
            wearableExtender.addAction(new Notification.Action(icon, formatText(text), pendingIntent));
            builder.extend(wearableExtender);
        }
        // Counts every action added through this method; it is never reset between builds.
        reserved++;
        return builder;
    }

    private PendingIntent createSharePendingIntent() {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String pendingIntentText = getText();
            if (url != null)
                pendingIntentText += " " + url;
            shareIntent.putExtra(Intent.EXTRA_TEXT, pendingIntentText);

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.setType("text/plain");

            int requestCode = nextRequestCode();
            return PendingIntent.getActivity(context, requestCode, shareIntent, 0);
        }
        return null;

    }

    /**
     * Points at the service that drops the cached image stored under imageKey once the
     * notification is dismissed.
     */
    private PendingIntent createDeleteIntent() {
        Intent intent = new Intent(context, ServiceDeleteCachedImage.class);
        intent.putExtra(ServiceDeleteCachedImage.EXTRA_BITMAP_KEY, imageKey);
        return PendingIntent.getService(context, nextRequestCode(), intent, 0);
    }

    /**
     * Returns null unless sharing is on and the image cache has a content Uri for the picture URL
     * and imageKey.
     */
    private PendingIntent createSharePictureIntent() {
        if (shareEnabled) {
            Uri cachedUri = ImageManager.getCacheImageContent(context, bigPictureUrl, imageKey);
            if (cachedUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, cachedUri);
                shareIntent.putExtra(Intent.EXTRA_TITLE, getTitle());
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT, getTitle() + ": " + getText());
                int requestCode = nextRequestCode();
                return PendingIntent.getActivity(context, requestCode, shareIntent, 0);
            }
        }
        return null;
    }

    private PendingIntent createUrlPendingIntent() {
        if (url != null) {
            int requestCode = nextRequestCode();
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setData(Uri.parse(url));
            return PendingIntent.getActivity(context, requestCode, viewIntent, 0);
        }
        return null;
    }

    /**
     * Request codes share the persisted "autoid" counter with createPendingIntent.
     */
    private int nextRequestCode() {
        return nextAutoId(context);
    }

    /**
     * With no key, each call takes the next fallback id, so every build posts a new notification.
     * With a key, the id is its hash, so rebuilding replaces the notification posted earlier.
     */
    private int nextNotificationId() {
        int id;
        if (Util.isEmpty(notificationKey)) {
            synchronized (NotificationInfo.class) {
                id = ++fallbackIdCounter;
            }
        } else {
            id = getNotificationId();
        }
        return id;
    }

    public Integer getNotificationId() {
        return toNotificationId(notificationKey);
    }

    public String getSummaryText() {
        return subText;
    }

    public Intent getAction1Intent() {
        return action1Intent;
    }

    public Intent getAction2Intent() {
        return action2Intent;
    }

    public Intent getAction3Intent() {
        return action3Intent;
    }

    public Intent getAction4Intent() {
        return action4Intent;
    }

    public Intent getAction5Intent() {
        return action5Intent;
    }

    /**
     * Computed once for each instance; the large icon and the big large icon are both fetched at
     * this pixel size.
     */
    private int getIconSize() {
        if (iconSize == null) {
            iconSize = DisplayUtils.dipToPixels(context, 64);
        }
        return iconSize;
    }

    /**
     * Large icon precedence: a preset bitmap, then largeIconUrl fetched at 64dp, then the custom
     * app icon drawable turned into a bitmap. If none applies, createBuilder gets null and sets no
     * large icon.
     */
    @TargetApi(16)
    private Notification.Builder createBuilderWithIcon() {
        String largeIconUrl = getLargeIconUrl();
        Drawable appIconDrawable = getAppIconDrawable();
        Bitmap largeIcon = getLargeIcon();
        if (largeIcon == null) {
            if (largeIconUrl != null) {
                int iconSize = getIconSize();
                largeIcon = ImageManager.getImage(context, largeIconUrl, iconSize, iconSize);
            } else if (appIconDrawable != null) {
                largeIcon = ImageManager.drawableToBitmap(appIconDrawable);
            }
        }
        return createBuilder(largeIcon);
    }

    /**
     * On API 16+ this uses the shared builder. Older versions get a minimal builder with text,
     * title, icon, ongoing and one tap intent. There, any content type other than Service,
     * including BroadcastReceiver, becomes an activity PendingIntent. The raw intent is taken from
     * contentIntent, then a view intent for url, then an empty Intent.
     */
    @TargetApi(16)
    private Notification build(boolean wearOnly) {
        Notification notification;
        if (AndroidVersion.isAtLeast(16)) {
            Notification.Builder builder = createBuilderWithIcon();

            notification = builder.build();

            notification = self.notifyWithId(notification, wearOnly);
        } else {
            Intent intent;
            boolean actionActivity = true;
            if (getContentIntentType() == NotificationInfoActionType.Service) {
                actionActivity = false;
            }
            if (contentIntent != null) {
                intent = contentIntent;
            } else if (url != null) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } catch (Exception ex) {
                    intent = new Intent();
                }
            } else {
                intent = new Intent();
            }
            Notification.Builder builder = new Notification.Builder(context);

            PendingIntent pendingIntent;
            if (actionActivity) {
                pendingIntent = createPendingIntent(intent, NotificationInfoActionType.Activity, null, false);
            } else {
                pendingIntent = createPendingIntent(intent, NotificationInfoActionType.Service, null, false);
            }
            builder.setContentText(getText())
                    .setContentTitle(getTitle())
                    .setSmallIcon(getMainIcon().getResourceId())
                    .setOngoing(ongoing)
                    .setContentIntent(pendingIntent);

            builder.setLargeIcon(ImageManager.getImage(context, getLargeIconUrl(), getIconSize(), getIconSize()));

            // Without a key on old versions, the id is taken from the shared request-code counter
            // rather than the fallback id counter.
            if (notificationKey == null)
                notification = self.notify(nextRequestCode(), builder.getNotification(), wearOnly);
            else
                notification = self.notify(getNotificationId(), builder.getNotification(), wearOnly);

        }
        return notification;
    }

    /**
     * The expanded text is bigText when set, otherwise the first line. The expanded title is used
     * only when bigContentTitle is set. Below API 16 this falls back to the plain style.
     */
    @TargetApi(16)
    private Notification buildBigText(boolean wearOnly) {
        Notification result;
        if (AndroidVersion.isAtLeast(16)) {
            Notification.Builder builder = createBuilderWithIcon();
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
            if (getBigContentTitle() != null)
                bigTextStyle.setBigContentTitle(formatText(getBigContentTitle()));
            if (getBigText() != null) {
                bigTextStyle.bigText(formatText(getBigText()));
            } else {
                bigTextStyle.bigText(formatText(getText()));
            }
            result = bigTextStyle.build();

            result = self.notifyWithId(result, wearOnly);
        } else {
            result = buildLegacy();
        }

        return result;
    }

    /**
     * Shows actions in the compact view as an unbroken prefix of actions 1 to 3. For example,
     * actions 1 and 3 without 2 give [0], and no action 1 gives an empty array. Below API 21 this
     * falls back to the plain style.
     */
    @TargetApi(16)
    private Notification buildMedia(boolean wearOnly) {
        Notification result = null;
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            Notification.Builder builder = createBuilderWithIcon();
            ArrayList<Integer> actionsIndexes = new ArrayList<Integer>();
            if (hasAction1()) {
                actionsIndexes.add(0);
                if (hasAction2()) {
                    actionsIndexes.add(1);
                    if (hasAction3()) {
                        actionsIndexes.add(2);
                    }
                }
            }
            int[] actionsIndexesArray = new int[actionsIndexes.size()];
            for (int i = 0; i < actionsIndexes.size(); i++) {
                actionsIndexesArray[i] = actionsIndexes.get(i);
            }
            Notification.MediaStyle mediaStyle = new Notification.MediaStyle().setShowActionsInCompactView(actionsIndexesArray);
            builder.setStyle(mediaStyle);
            result = builder.build();
            result = self.notifyWithId(result, wearOnly);
        } else {
            result = buildLegacy();
        }
        return result;
    }

    private CharSequence formatText(String txt) {
        return parseText(getHtmlEnabled(), txt);
    }

    /**
     * A delete intent that clears the cached image is added only when no raw delete intent is set
     * and the picture did not come from the bitmap field. The summary uses bigText, falling back
     * to subText. The big large icon is fetched at the 64dp icon size.
     */
    @TargetApi(16)
    private Notification buildBigPicture(Bitmap picture, boolean wearOnly) {
        Notification notification;
        Notification.Builder builder = createBuilderWithIcon();
        PendingIntent sharePictureIntent = createSharePictureIntent();
        if (deleteIntent == null && getBigPicture() == null) {
            builder.setDeleteIntent(createDeleteIntent());
        }

        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(builder);
        if (sharePictureIntent != null) {
            addActionCompat(builder, android.R.drawable.ic_menu_share, "Share picture", sharePictureIntent, null);
        }
        if (getBigText() != null)
            bigPictureStyle.setSummaryText(formatText(getBigText()));
        else if (getSummaryText() != null)
            bigPictureStyle.setSummaryText(formatText(getSummaryText()));
        if (getBigContentTitle() != null) {
            bigPictureStyle.setBigContentTitle(formatText(getBigContentTitle()));
        }
        Bitmap bigLargeIcon = ImageManager.getImage(context, getBigLargeIconUrl(), getIconSize(), getIconSize());
        if (bigLargeIcon != null) {
            bigPictureStyle.bigLargeIcon(bigLargeIcon);
        }
        builder.setStyle(bigPictureStyle);
        notification = bigPictureStyle.bigPicture(picture).build();
        return self.notifyWithId(notification, wearOnly);
    }

    /**
     * On API 16+ a picture URL wins over the bitmap field; the URL image is fetched through the
     * cache under imageKey, passing the cacheBitmap setting.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(16)
    private Notification buildImage(boolean wearOnly) {
        Notification notification = null;
        if (AndroidVersion.isAtLeast(16)) {
            String bigPictureUrl = getBigPictureUrl();
            if (bigPictureUrl != null) {
                notification = buildBigPicture(ImageManager.getCacheImageBitmap(context, bigPictureUrl, imageKey, getCacheBitmap(), null, null), wearOnly);
            } else if (getBigPicture() != null) {
                notification = buildBigPicture(getBigPicture(), wearOnly);
            }
        } else {
            notification = buildLegacy();
        }
        return notification;
    }

    /**
     * Always posts, because it calls the plain style with wearOnly false.
     */
    @TargetApi(16)
    private Notification buildLegacy() {
        return build(false);
    }

    /**
     * The builder gets no large icon. At most the first 7 lines are shown, added as raw strings
     * without HTML formatting, and the summary counts all of them. For example, 10 lines show 7
     * with the summary "10 lines". Auto-cancel is also set on the built flags.
     */
    @TargetApi(16)
    private Notification buildInbox(boolean wearOnly) {
        Notification result = null;
        if (self.getLines() != null && self.getLines().length > 0) {
            if (AndroidVersion.isAtLeast(16)) {
                Notification.Builder builder = createBuilder(null);
                Notification.InboxStyle inbox = new Notification.InboxStyle(builder);

                if (getBigContentTitle() != null)
                    inbox.setBigContentTitle(formatText(getBigContentTitle()));
                for (int i = 0; i < 7; i++) {
                    if (i < self.getLines().length) {
                        inbox = inbox.addLine(self.getLines()[i]);
                    }
                }
                inbox.setSummaryText(self.getLines().length + " lines");

                result = inbox.build();
                if (self.autoCancel)
                    result.flags |= Notification.FLAG_AUTO_CANCEL;

                result = self.notifyWithId(result, wearOnly);
            } else {
                result = self.buildLegacy();
            }
        }
        return result;
    }


    /**
     * url also feeds the share text and the default tap action when no content intent is set.
     */
    public NotificationInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public NotificationInfo setAction1Intent(Intent i) {
        action1Intent = i;
        return this;
    }

    public NotificationInfo setContentIntent2(Intent i) {
        contentIntent = i;
        return this;
    }

    /**
     * Does nothing without a key, since the id is derived only from the key.
     */
    public void cancel() {
        String notificationKey = getNotificationKey();
        if (notificationKey == null) {
            return;
        }
        cancelNotification(context, notificationKey);
    }

    /**
     * An unset or empty ticker falls back to getText. getText never returns null, so the result is
     * the ticker or the first line of text.
     */
    public String getTicker() {
        return ticker == null || "".equals(ticker) ? (getText() == null ? getTitle() : getText()) : (ticker == null || ticker.equals("") ? null : ticker);
    }

    private boolean isNotEmpty(String string) {
        return string != null && !string.equals("");
    }

    public String getAction1Label() {
        return action1Label;
    }

    public String getAction2Label() {
        return action2Label;
    }

    public String getAction3Label() {
        return action3Label;
    }

    public String getAction4Label() {
        return action4Label;
    }

    public String getAction5Label() {
        return action5Label;
    }

    public RemoteViews getContentView() {
        return contentView;
    }

    public RemoteViews getBigContentView() {
        return bigContentView;
    }

    public boolean getHtmlEnabled() {
        return htmlEnabled;
    }

    public boolean getLocalOnly() {
        return localOnly;
    }

    public String getColor() {
        return color;
    }

    public Integer getColorResId() {
        return colorResId;
    }

    public NotificationInfo setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public Context getContext() {
        return context;
    }


    public NotificationInfo setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    /**
     * Creates the launcher icon resource on first use and stores it, so later calls return the
     * same object.
     */
    public IconResource getMainIcon() {
        if (mainIcon == null) {
            mainIcon = new IconResource(ResourceIds.Drawables.ic_launcher, "Launcher Icon");
        }
        return mainIcon;
    }

    public NotificationInfo setMainIcon(IconResource mainIcon) {
        this.mainIcon = mainIcon;
        return this;
    }

    public IconResource getAction1Icon() {
        return orDefaultIcon(action1Icon);
    }

    public NotificationInfo setAction1Icon(IconResource action1Icon) {
        this.action1Icon = action1Icon;
        return this;
    }

    public NotificationInfo setAction1IconResource(int resourceId) {
        return setAction1Icon(new IconResource(resourceId));
    }

    /**
     * Unlike getMainIcon, the default is made again on every call and is not stored in the field.
     */
    private IconResource orDefaultIcon(IconResource icon) {
        return icon == null ? new IconResource(ResourceIds.Drawables.ic_launcher, "default") : icon;
    }

    public IconResource getAction2Icon() {
        return orDefaultIcon(action2Icon);
    }

    public IconResource getAction3Icon() {
        return orDefaultIcon(action3Icon);
    }

    public IconResource getAction4Icon() {
        return orDefaultIcon(action4Icon);
    }

    public IconResource getAction5Icon() {
        return orDefaultIcon(action5Icon);
    }

    public Integer getVisibility() {
        return visibility;
    }

    public NotificationInfo getPublicVersion() {
        return publicVersion;
    }

    public boolean getHideIcon() {
        return hideIcon;
    }

    public boolean getStartScrollBottom() {
        return startScrollBottom;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public IconResource getWearContentIcon() {
        return wearContentIcon;
    }

    public String getGroup() {
        return group;
    }

    public String getTag() {
        return tag;
    }

    public boolean getGroupSummary() {
        return groupSummary;
    }

    public Boolean getCacheBitmap() {
        return cacheBitmap == null ? false : cacheBitmap;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Draws the string as a bitmap icon at size "16".
     */
    private Bitmap createTextIcon(String text) {
        return ImageManager.getTextIconBitmap(context, text, "16", null, null);
    }

    public NotificationInfoActionType getContentIntentType() {
        return contentIntentType;
    }

    public NotificationInfo setContentIntentType(NotificationInfoActionType contentIntentType) {
        this.contentIntentType = contentIntentType;
        return this;
    }

    public NotificationInfoActionType getDeleteIntentType() {
        return deleteIntentType;
    }

    public String getBigText() {
        return bigText;
    }

    public String getBigContentTitle() {
        return bigContentTitle;
    }

    public String getBigLargeIconUrl() {
        return bigLargeIconUrl;
    }

    /**
     * Replaces the whole lines array with a single entry, so any earlier inbox lines are dropped.
     */
    public NotificationInfo setText(String value) {
        return setLines(new String[]{value});
    }

    public NotificationInfo setTitle(String value) {
        this.title = value;
        return this;
    }

    public NotificationInfo setAction1Label(String action1Label) {
        this.action1Label = action1Label;
        return this;
    }

    /**
     * The key decides the notification id, whether ongoing is honored, whether cancel and cleanup
     * work, and the name of a downloaded sound file.
     */
    public NotificationInfo setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
        return this;
    }

    public NotificationInfo setLines(String[] lines) {
        this.lines = lines;
        return this;
    }

}
