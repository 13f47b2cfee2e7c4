/*
 * Turns incoming push messages, each a type string and a value string, into cache updates and
 * Android notifications, and registers the device's messaging token with a push server. A message
 * enters at receiveMessageNew, is dropped if the same pair was already seen today, then goes to
 * Notify, which first patches the cached live lists through patchCacheFile or parseSilentLive.
 * Notify then filters by preferences and favourite matches, and passes survivors to
 * showNotification and showNotificationFurther. State is shared through the default
 * SharedPreferences, the static NotificationFavorites maps and PendingImageTargets. On Android O
 * and later, createChannels must have run, because notifications are posted to channels whose ids
 * are built the same way.
 */
package com.renretia.apps.footballgeneral;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PushAndroid;
import com.renretia.apps.footballgeneral.widget.LiveWidget;
import com.renretia.utils.Base64;

import java.io.DataOutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Every member is static, so the class is used only as a holder of functions and shared state;
 * nearly every method catches its own exceptions, so a malformed message ends quietly or with a
 * log line rather than crashing the receiver.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "EmptyCatchBlock", "SameReturnValue", "ConstantConditions"})
public class Notifier {

    // These values go into the GOTO_LIVETAB_NO extra of the tap intent, and LIVETAB_LIGA also sets
    // Globals.PendingStandingsPullLiga when the notification is built; changing a value changes
    // which tab the opened activity receives.
    private static final int LIVETAB_LIGA = 1;
    private static final int LIVETAB_CUP = 2;
    private static final int LIVETAB_CL = 3;
    private static final int LIVETAB_EL = 4;
    private static final int LIVETAB_UECL = 5;

    // The image loader holds its targets weakly, so a player image's target is held here until its
    // load ends; used on the main thread only.
    private static final Set<Target> PendingImageTargets = new HashSet<>();

    // Each constant's name is appended to the package name to form a channel id, for example
    // package name plus "GOAL", in both createChannels and showNotificationFurther; renaming a
    // constant makes a new channel, and settings the user chose for the old id no longer apply.
    private enum NOTIFICATION_CHANNEL_TYPE {
        LINEUP,
        STARTSTOP,
        GOAL,
        HALFTIME,
        CUP,
        CLEL,
        INTERNATIONAL,
        REDCARD,
    }

    // Entry point for one push message: a null type or value is ignored, a duplicate seen today is
    // skipped, and otherwise the stored ACTIVE_TEAMS string (empty if unset) is handed to Notify
    // along with the activity class that a tap should open.
    public static <T> void receiveMessageNew(Context context, Class<T> tClass, String pushMsgType, String pushMsgValue) {
        try {
            if (pushMsgType == null || pushMsgValue == null) return;

            Globals.log("Notification: " + pushMsgType + " -> " + pushMsgValue);

            // The check also records the message, so a second delivery of the same type and value
            // on the same date returns true here and is dropped.
            if (!messageAlreadyExist(context, pushMsgType, pushMsgValue)) {
                String active_teams = PreferenceManager.getDefaultSharedPreferences(context).getString("ACTIVE_TEAMS", "");
                InAppPurchaseHelper.setIsProBeforePush(context);

                Notify(context, pushMsgType, pushMsgValue, active_teams, tClass);
            }
        }
        catch (Exception e) { Globals.log(e); }
    }

    // Keeps only today's dedupe file, named by the same prefix and date string that
    // messageAlreadyExist uses; files from any other date are deleted, so hashes never carry
    // across dates.
    public static void cleanupNotificationFiles(Context context) {
        try {
            final String currentFile = "notificationHashes-" + Globals.currentDateAsString();

            for (String fileName : context.fileList()) {
                if (fileName.startsWith("notificationHashes-") && !fileName.equals(currentFile)) {
                    context.deleteFile(fileName);
                }
            }
        } catch (Exception e) { Globals.log(e.getMessage()); }
    }

    // Hashes type plus value and looks it up in today's comma-separated list; on a miss the hash
    // is appended with a trailing comma, so "h1,h2," becomes "h1,h2,h3," after h3 arrives. Any
    // exception returns false, so a failed read or write lets the message through rather than
    // suppressing it.
    private static boolean messageAlreadyExist(Context context, String pushMsgType, String pushMsgValue) {
        try {
            final String currentFile = "notificationHashes-" + Globals.currentDateAsString();
            String hash = Globals.calcHash(pushMsgType + pushMsgValue);
            String values = FileUtilities.readFromCacheFile(context, currentFile);

            // The trailing comma leaves an empty last element after split, which can never equal a
            // hash, so it does not cause false matches.
            if (Arrays.asList(values.split(",")).contains(hash)) return true;

            FileUtilities.writeToCacheFile(context, currentFile, values + hash + ",");
        } catch (Exception e) { return false; }

        return false;
    }

    // Returns false only on Android O or later when the REDCARD channel is missing, or, when
    // Globals.UseSubsAndLineupOnOldPopup is set, when the LINEUP channel is missing; below O, and
    // on any exception, it returns true.
    public static boolean notificationChannelExists(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if(mNotificationManager.getNotificationChannel(context.getPackageName() + NOTIFICATION_CHANNEL_TYPE.REDCARD) == null) return false;
                if(Globals.UseSubsAndLineupOnOldPopup && mNotificationManager.getNotificationChannel(context.getPackageName() + NOTIFICATION_CHANNEL_TYPE.LINEUP) == null) return false;
            }
        } catch (Exception e) { }
        return true;
    }

    // Creates the liga group and one channel per enum constant in use, all with high importance
    // and public lock-screen visibility. Android accepts repeat creation of an existing id and
    // keeps the user's own choices for it, which lets sendToWanida call this on every registration
    // attempt.
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createChannels(Context context) {
        try {
            String appPackage = context.getPackageName();
            NotificationChannel channel;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannelGroup ligaGroup = new NotificationChannelGroup("group_liga", context.getString(R.string.txtPrefLiveNotifyTit));
                mNotificationManager.createNotificationChannelGroup(ligaGroup);

                //GOAL
                String channel_name = context.getString(R.string.txtNotificationGoals).toLowerCase();
                // Lower-cases the goals label and then upper-cases only its first character, so a
                // label "GOALS" becomes "Goals".
                channel_name = channel_name.substring(0, 1).toUpperCase() + channel_name.substring(1);
                channel = new NotificationChannel(appPackage + NOTIFICATION_CHANNEL_TYPE.GOAL, channel_name, NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup("group_liga");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);

                //START-STOP
                channel = new NotificationChannel(appPackage + NOTIFICATION_CHANNEL_TYPE.STARTSTOP, context.getString(R.string.txtNotificationStart) + "/" + context.getString(R.string.txtNotificationEnd), NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup("group_liga");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);

                //HALF TIME
                channel = new NotificationChannel(appPackage + NOTIFICATION_CHANNEL_TYPE.HALFTIME, context.getString(R.string.statusId8), NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup("group_liga");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);

                //RED CARD / SECOND YELLOW
                channel = new NotificationChannel(appPackage + NOTIFICATION_CHANNEL_TYPE.REDCARD, context.getString(R.string.txtNotificationRedCard), NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup("group_liga");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);

                //LINEUP
                if (Globals.HasSettingForPushLineup) {
                    channel = new NotificationChannel(appPackage + NOTIFICATION_CHANNEL_TYPE.LINEUP, context.getString(R.string.txtLiveLineupTitle), NotificationManager.IMPORTANCE_HIGH);
                    channel.setGroup("group_liga");
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(channel);
                }

                //CUP
                if(Globals.UseCup) {
                    channel = new NotificationChannel(appPackage + NOTIFICATION_CHANNEL_TYPE.CUP, context.getString(R.string.txtCupMM), NotificationManager.IMPORTANCE_HIGH);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(channel);
                }

                //CL-EL-UECL
                if(Globals.UseEuro) {
                    channel = new NotificationChannel(appPackage + NOTIFICATION_CHANNEL_TYPE.CLEL, context.getString(R.string.txtUefa), NotificationManager.IMPORTANCE_HIGH);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(channel);
                }

                if(Globals.UseInternational) {
                    channel = new NotificationChannel(appPackage + NOTIFICATION_CHANNEL_TYPE.INTERNATIONAL, context.getString(R.string.txtInternational), NotificationManager.IMPORTANCE_HIGH);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception ignored) { }
    }

    // Decides whether to re-register: when no token was ever stored ("not-found"), when a
    // non-empty url differs from the stored token, or when more than three days passed since
    // PUSH_LAST_TIME. After a 510 reply PUSH_URL is "" and the time is 0, so the age test succeeds
    // on the next call and registration is retried.
    public static void registerPush(Context context, String activeTeams, String url) {
        try {
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String web_url = app_preferences.getString("PUSH_URL", "not-found");
            long lastTime = app_preferences.getLong("PUSH_LAST_TIME", 0);

            boolean sendToWanida = web_url.equals("not-found");

            // The stored PUSH_URL holds the messaging token written after a 200 reply, so url is
            // compared with that token; an empty url never counts as a change.
            if (!sendToWanida && url != null && !url.isEmpty() && !url.equals(web_url))
                sendToWanida = true;

            // Re-register when the last registration is older than three days
            if (!sendToWanida && System.currentTimeMillis() - lastTime > 259200000L)
                sendToWanida = true;

            if (sendToWanida) {
                sendToWanida(context, activeTeams);
            }
        }
        catch (Exception e) { }
    }

    // Passing "" means only a missing or stale registration triggers a send, never a token change.
    public static void registerPush(Context context, String activeTeams) {
        try {
            registerPush(context, activeTeams, "");
        }
        catch (Exception e) { }
    }

    // Fetches the messaging token asynchronously and then posts the registration JSON on a new
    // thread, since the completion listener runs on the main thread, where network calls are not
    // allowed on Android. On O and later the channels are created first, so they exist before any
    // push arrives.
    @SuppressLint("CommitPrefEdits")
    public static void sendToWanida(final Context context, final String teams) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannels(context);
            }

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {

                try {
                    // A failed token task ends in the catch below, which logs it; an empty token
                    // sends nothing.
                    if (task.getResult() != null && task.isSuccessful()) {
                        final String token = task.getResult();
                        Globals.log("stw -> " + token);

                        if (!token.isEmpty()) {
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        String app_version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                                        // Fills the request object from the app version code, the
                                        // token, the teams string, the preference bitmask from
                                        // getPushType, the pro flag as "true" or "false", and "1"
                                        // or "0" for a rooted device, plus language and UTC
                                        // offset.
                                        PushAndroid pushItem = new PushAndroid();
                                        pushItem.a = app_version;
                                        pushItem.b = token;
                                        pushItem.c = teams;
                                        pushItem.d = Notifier.getPushType(context);
                                        pushItem.f = String.valueOf(Globals.IsPro);
                                        pushItem.g = Globals.isDeviceRooted() ? "1" : "0";
                                        pushItem.setLanguage(Globals.getLanguage());
                                        pushItem.setTimeZone(Globals.getOffsetFromUTC());
                                        Gson gson = new Gson();
                                        String message = gson.toJson(pushItem);

                                        URL url = new URL("https://push.example/Android/AndroidPush.ashx?myCheck=YOUR_CHECK_KEY");
                                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                        // Only the connect step is bounded at five seconds; the
                                        // body is the Gson JSON of the request object sent as a
                                        // POST.
                                        urlConnection.setConnectTimeout(5000);
                                        urlConnection.setRequestMethod("POST");
                                        urlConnection.setRequestProperty("Accept", "application/json");
                                        urlConnection.setRequestProperty("Content-type", "application/json");
                                        urlConnection.setDoOutput(true);
                                        DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                                        dos.writeBytes(message);
                                        dos.flush();
                                        dos.close();

                                        // On 200 the token is stored as PUSH_URL and
                                        // PUSH_LAST_TIME is set to now plus a random 0 to
                                        // 86,399,999 ms, so the three-day re-registration falls
                                        // between three and four days later, spread across
                                        // devices.
                                        if (urlConnection.getResponseCode() == 200) {
                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                            editor.putString("PUSH_APP_VERSION", app_version);
                                            editor.putString("PUSH_URL", token);
                                            editor.putLong("PUSH_LAST_TIME", System.currentTimeMillis() + new Random().nextInt(86400000));
                                            editor.commit();
                                        } else if (urlConnection.getResponseCode() == 510) {
                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                            editor.putString("PUSH_APP_VERSION", "1");
                                            editor.putString("PUSH_URL", "");
                                            editor.putLong("PUSH_LAST_TIME", 0L);
                                            editor.commit();
                                        }

                                        urlConnection.disconnect();
                                    } catch (Exception e) { }
                                }
                            }.start();
                        }
                    }
                } catch (Exception e) { Globals.log(e); }

            });

        } catch (Exception e) { }
    }

    // On O and later the result is always "31", the sum of all five flags below, because per-event
    // control moves to channels there. Below O it is a bitmask: LIVE_NOTIFY adds 1, cup 2, euro 4,
    // start/end 8, half-time 16; with only LIVE_NOTIFY, euro and start/end on it is "13". Any
    // exception yields "1".
    private static String getPushType(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return "31";
            }

            int pushType = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true) ? 1 : 0;
            boolean euroCup = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_CUP", true);
            boolean euroChampionsLeague = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_EURO", true);
            boolean startStop = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_START_END", true);
            boolean halfTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_HALFTIME", true);

            if (euroCup) pushType += 2;
            if (euroChampionsLeague) pushType += 4;
            if (startStop) pushType += 8;
            if (halfTime) pushType += 16;
            return String.valueOf(pushType);
        } catch (Exception e) {
            return "1";
        }
    }

    // Increments the stored counter and wraps after 1000, giving 1, 2, ..., 1000, then 0, 1, and
    // so on; a notification that reuses an id still on screen replaces it. The id also serves as
    // the PendingIntent request code, so each notification keeps its own extras.
    private static int getNewNotificationId(Context context) {
        int newId = 0;
        try {
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            newId = (app_preferences.getInt("NOTIFICATION_ID", 0) + 1);

            // Without the wrap the counter would grow without bound; with it at most 1001 distinct
            // ids are in use.
            if (newId > 1000) {
                newId = 0;
            }

            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putInt("NOTIFICATION_ID", newId);
            editor.commit();
        } catch (Exception e) { }
        return newId;
    }

    // Builds the tap intent and base builder, then either loads a player image first or goes
    // straight to showNotificationFurther. The options value passes through unchanged: 0 adds no
    // actions, 1 adds settings, and 2 adds favourite teams plus settings on O and later. urlOwnAd
    // must be non-null; callers pass "" when there is none.
    private static void showNotification(Context context, Class<?> tClass, int resIcon, String title, String description, int goto_liveTab, String cardPlayer, String urlOwnAd, NOTIFICATION_CHANNEL_TYPE notification_channel_type, int options) {
        try {
            int notificationId = getNewNotificationId(context);
            Intent intent = new Intent(context, tClass);
            Bundle b = new Bundle();
            b.putBoolean("FROM_NOTIFICATION", true);
            b.putInt("GOTO_LIVETAB_NO", goto_liveTab);

            // The standings flag is set when the notification is built, not when it is tapped.
            if (goto_liveTab == LIVETAB_LIGA) {
                Globals.PendingStandingsPullLiga = true;
            }

            if(!urlOwnAd.equals("")) {
                b.putString("URL_OWNAD", urlOwnAd);
            }

            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notification id as request code keeps PendingIntents apart, because Android
            // would otherwise reuse one matching PendingIntent and its old extras; FLAG_IMMUTABLE
            // is required from Android 12 onward.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder mBuilder;
            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

            // This is only the prefix; on O and later showNotificationFurther appends the channel
            // type, and below O the channel id is not used.
            String channelId = context.getPackageName();
            mBuilder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(resIcon)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .extend(wearableExtender)
                    .setAllowSystemGeneratedContextualActions(false)
                    .setContentText(description);

            // A non-empty cardPlayer is treated as an id inside the image URL; the notification is
            // posted from whichever image callback runs.
            if(!cardPlayer.isEmpty()) {
                final String playerImageUrl = "http://logos.example/teamlogodarktheme/" + cardPlayer + ".png";
                // The Target is held in PendingImageTargets while it loads; its callbacks finish the
                // notification whichever way the load ends.
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Removing the target in each callback lets the set drop it once the load
                        // has ended, whether or not it succeeded.
                        PendingImageTargets.remove(this);
                        try {
                            showNotificationFurther(context, notification_channel_type, options, bitmap, mBuilder, channelId, notificationId);
                        } catch (Exception e) { Globals.log(e); }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        PendingImageTargets.remove(this);
                        showNotificationFurther(context, notification_channel_type, options, null, mBuilder, channelId, notificationId);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) { }
                };

                // Picasso's into() must be called on the main thread, and the plain HashSet is
                // touched only there too; the callbacks also arrive on the main thread, so the
                // posting happens there in the image case.
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PendingImageTargets.add(target);
                            Team.getPicasso(context).load(playerImageUrl).into(target);
                        } catch (Exception e) {
                            PendingImageTargets.remove(target);
                            Globals.log(e);
                            showNotificationFurther(context, notification_channel_type, options, null, mBuilder, channelId, notificationId);
                        }
                    }
                });
            } else {
                // Without an image the notification is posted on the calling thread immediately.
                showNotificationFurther(context, notification_channel_type, options, null, mBuilder, channelId, notificationId);
            }

        } catch (Exception e) { Globals.log(e); }
    }

    // Finishes and posts the builder: it adds the large icon if one loaded, and hides the
    // timestamp. On O and later it adds actions from options, sets the channel and posts. Below O
    // it applies sound and vibration preferences itself and posts only when POST_NOTIFICATIONS is
    // granted.
    private static void showNotificationFurther(Context context, NOTIFICATION_CHANNEL_TYPE notification_channel_type, int options, Bitmap iconBitmap, NotificationCompat.Builder mBuilder, String channelId, int notificationId) {
        try {
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (iconBitmap != null) {
                mBuilder.setLargeIcon(iconBitmap);
            }

            mBuilder.setShowWhen(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Favourites is added before settings, so with options 2 both buttons show in that
                // order, with 1 only settings, and with 0 none. Fixed request codes are enough
                // here because these intents carry no extras.
                if (options > 1) {
                    Intent intent1 = new Intent(context.getApplicationContext(), FavoriteTeamsActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, -101, intent1, PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Action multiFavoriteAction = new NotificationCompat.Action(android.R.drawable.ic_menu_preferences, context.getString(R.string.txtPrefLiveMultiTit), pendingIntent);
                    mBuilder.addAction(multiFavoriteAction);
                }

                if (options > 0) {
                    Intent intent1 = new Intent(context.getApplicationContext(), SettingsActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, -100, intent1, PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Action settingsAction = new NotificationCompat.Action(android.R.drawable.ic_menu_preferences, context.getString(R.string.txtMenuSettings), pendingIntent);
                    mBuilder.addAction(settingsAction);
                }

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id must match what createChannels built; Android does not show a
                // notification whose channel was never created, for example CUP when
                // Globals.UseCup is off.
                mBuilder.setChannelId(channelId + notification_channel_type);
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                mBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                mNotificationManager.notify(notificationId, mBuilder.build());
            } else {
                // Below O there are no channels, so sound comes from preferences: the default
                // notification sound, replaced by RING_TONE when that is non-empty, or no sound
                // when PLAY_SOUND is off.
                boolean playSound = app_preferences.getBoolean("PLAY_SOUND", true);

                if (playSound) {
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    String ringTone = app_preferences.getString("RING_TONE", "");

                    if (!ringTone.isEmpty()) {
                        Uri alarmSound = Uri.parse(ringTone);
                        mBuilder.setSound(alarmSound);
                    }
                } else {
                    mBuilder.setSound(null);
                }

                boolean vibrate = app_preferences.getBoolean("VIBRATE", true);

                if (vibrate) {
                    // In an Android vibration pattern the first value is the delay and the second
                    // the vibration time, so this waits 300 ms and then vibrates for 300 ms.
                    mBuilder.setVibrate(new long[] { 300, 300 });
                } else {
                    mBuilder.setVibrate(null);
                }

                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                mBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    mNotificationManager.notify(notificationId, mBuilder.build());
                }
            }
        } catch (Exception e) { Globals.log(e); }
    }

    // Handles one message in order. Cached lists are patched first, except for ownad and custom
    // types, so caches reflect the event even when no notification follows. Then the pre-O master
    // switch is checked, favourites are loaded if needed, and the message is sent to a branch by
    // type. Message values are split on "¤"; a message with too few tokens throws and is logged by
    // the outer catch.
    private static <T> void Notify(Context context, String pushMsgType, String pushMsgValue, String activeTeams, Class<T> tClass) {
        try {
            final Downloader downloader = new Downloader();

            if (!pushMsgType.startsWith("ownad") && !pushMsgType.startsWith("custom")) {
                patchCacheFile(context, downloader, pushMsgType, pushMsgValue);
            }

            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // On O and later this switch is not read, because users control notifications through
            // channels instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (!app_preferences.getBoolean("PREF_NOTIFICATIONS_TURNED_ON", true)) return;
            }

            // The maps are loaded lazily once per process; later branches read them directly and
            // assume they are non-null.
            if (NotificationFavorites.LigaExcludedMatches == null
                    || NotificationFavorites.CupIncludedMatches == null
                    || NotificationFavorites.EuroIncludedMatches == null) {
                NotificationFavorites.loadNotificationFavorites(context);
            }

            // An ownad type holds title and subtitle after its first and second separators, and
            // its value is a URL. Nothing shows when no package name can be taken from the URL or
            // that package is already installed; the URL travels as the URL_OWNAD extra.
            if (pushMsgType.startsWith("ownad") && app_preferences.getBoolean("LIVE_NOTIFY", true)) {
                String packageName = Utils.getPackageNameFromUrl(pushMsgValue);

                if (packageName.isEmpty() || Utils.isPackageInstalled(context, packageName)) return;

                String[] tokens = pushMsgType.split("¤");
                String title = tokens[1];
                String subTitle = tokens[2];
                showNotification(context, tClass, R.drawable.ic_soccer_ball, title, subTitle, LIVETAB_LIGA, "", pushMsgValue, NOTIFICATION_CHANNEL_TYPE.GOAL, 0);
            } else if (pushMsgType.startsWith("custom") && app_preferences.getBoolean("LIVE_NOTIFY", true)) {
                String[] tokens = pushMsgType.split("¤");
                String title = tokens[1];
                showNotification(context, tClass, R.drawable.ic_soccer_ball, title, pushMsgValue, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.GOAL, 0);
            } else if (pushMsgType.equals("silent-live-live")) {
                parseSilentLive(pushMsgValue, "live", downloader, context);
            } else if (pushMsgType.equals("silent-live-cup")) {
                parseSilentLive(pushMsgValue, "cup", downloader, context);
            } else if (pushMsgType.equals("silent-live-cl")) {
                parseSilentLive(pushMsgValue, "eurocl", downloader, context);
            } else if (pushMsgType.equals("silent-live-el")) {
                parseSilentLive(pushMsgValue, "euroel", downloader, context);
            } else if (pushMsgType.equals("silent-live-uecl")) {
                parseSilentLive(pushMsgValue, "eurouecl", downloader, context);
            } else if (pushMsgType.equals("gs") || pushMsgType.equals("ge") || pushMsgType.equals("hs") || pushMsgType.equals("he")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !app_preferences.getBoolean("LIVE_NOTIFY", true))
                    return;
                if (!app_preferences.getBoolean("LIVE_NOTIFY_START_END", true)) return;
                String[] tokens = pushMsgValue.split("¤");
                String HomeTeamID = tokens[0];
                String AwayTeamID = tokens[1];
                String GameID = tokens[2];
                String homeTeam = tokens[3];
                String awayTeam = tokens[4];

                // A long team name replaces the short one from the message only when the lookup
                // returns one.
                String homeTeamLongName = Team.getTeamLongNameNew(context, HomeTeamID);

                if (!homeTeamLongName.isEmpty()) {
                    homeTeam = homeTeamLongName;
                }

                String awayTeamLongName = Team.getTeamLongNameNew(context, AwayTeamID);

                if (!awayTeamLongName.isEmpty()) {
                    awayTeam = awayTeamLongName;
                }

                // A match stored as excluded with true is dropped before the favourite check.
                if (NotificationFavorites.LigaExcludedMatches.containsKey(GameID) && NotificationFavorites.LigaExcludedMatches.get(GameID)) return;
                if (!isFavoriteTeam(context, activeTeams, HomeTeamID, AwayTeamID, GameID)) return;

                String CompetitionID = "";

                // Without a competition id the league tab is used.
                if (tokens.length > 7) {
                    CompetitionID = tokens[7];
                }

                int liveTab;

                // Id "2" opens the cup tab; "4" reads the code at position 8, so "el" gives the EL
                // tab after the first line picks LIGA, and a missing or unknown code keeps the
                // league tab.
                if (CompetitionID.equals("2")) {
                    liveTab = LIVETAB_CUP;
                } else if (CompetitionID.equals("4")) {
                    String competitionCode = (tokens.length > 8 ? tokens[8] : "");
                    liveTab = competitionCode.equals("cl") ? LIVETAB_CL : LIVETAB_LIGA;
                    liveTab = competitionCode.equals("el") ? LIVETAB_EL : liveTab;
                    liveTab = competitionCode.equals("uecl") ? LIVETAB_UECL : liveTab;
                } else {
                    liveTab = LIVETAB_LIGA;
                }

                if (pushMsgType.equals("gs")) {
                    showNotification(context, tClass, R.drawable.whistle, (String) context.getText(R.string.txtNotificationStart), homeTeam + " - " + awayTeam, liveTab, "", "", NOTIFICATION_CHANNEL_TYPE.STARTSTOP, 2);
                } else if (pushMsgType.equals("ge")) {
                    String title = (String) context.getText(R.string.txtNotificationEnd);
                    // Pro users get the final score appended to the title, for example "   2 - 1"
                    // from positions 5 and 6.
                    if (Globals.IsPro) title = title + "   " + tokens[5] + " - " + tokens[6];
                    showNotification(context, tClass, R.drawable.whistle, title, homeTeam + " - " + awayTeam, liveTab, "", "", NOTIFICATION_CHANNEL_TYPE.STARTSTOP, 2);
                }

                if (app_preferences.getBoolean("LIVE_NOTIFY_HALFTIME", true)) {
                    if (pushMsgType.equals("hs")) {
                        showNotification(context, tClass, R.drawable.whistle, (String) context.getText(R.string.statusId8), homeTeam + " - " + awayTeam, liveTab, "", "", NOTIFICATION_CHANNEL_TYPE.HALFTIME, 2);
                    } else if (pushMsgType.equals("he")) {
                        showNotification(context, tClass, R.drawable.whistle, (String) context.getText(R.string.statusId9), homeTeam + " - " + awayTeam, liveTab, "", "", NOTIFICATION_CHANNEL_TYPE.HALFTIME, 2);
                    }
                }

                // The widget refreshes for every start, end or half-time message that passed the
                // filters, even when only a half-time message was suppressed by its own
                // preference.
                LiveWidget.performUpdate(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || !pushMsgType.equals("lineup") || app_preferences.getBoolean("LIVE_NOTIFY_LINEUP", true)) {
                String resString;
                String[] tokens = pushMsgValue.split("¤");
                String HomeTeamID = tokens[0];
                String AwayTeamID = tokens[1];
                String GameID = tokens[7];
                String HomeTeam = tokens[5];
                String AwayTeam = tokens[6];
                String EventType = tokens[4];

                // Below O, red-card and second-yellow events are dropped when LIVE_NOTIFY_RED_CARD
                // is false; on O and later the condition is always true.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || !((EventType.equals("red-card") || EventType.equals("second-yellow")) && !app_preferences.getBoolean("LIVE_NOTIFY_RED_CARD", true))) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || !EventType.equals("second-yellow") || app_preferences.getBoolean("LIVE_NOTIFY_RED_CARD", true))) {
                    // These five event types are the league events; they share the LIVE_NOTIFY
                    // check and the widget update further down.
                    boolean goal_or_red_Card = EventType.equals("1") || EventType.equals("1-lineup") || EventType.equals("red-card") || EventType.equals("second-yellow") || EventType.equals("missed-penalty");
                    String cardPlayer = "";
                    boolean removedGoal = false;

                    if (goal_or_red_Card) {
                        if (NotificationFavorites.LigaExcludedMatches.containsKey(GameID) && NotificationFavorites.LigaExcludedMatches.get(GameID))
                            return;
                        String homeTeamLongName = Team.getTeamLongNameNew(context, HomeTeamID);

                        if (!homeTeamLongName.isEmpty()) {
                            HomeTeam = homeTeamLongName;
                        }

                        String awayTeamLongName = Team.getTeamLongNameNew(context, AwayTeamID);

                        if (!awayTeamLongName.isEmpty()) {
                            AwayTeam = awayTeamLongName;
                        }

                        if (!isFavoriteTeam(context, activeTeams, HomeTeamID, AwayTeamID, GameID))
                            return;

                        // Position 8 may hold "del", marking a goal taken back, and the player id
                        // then sits at 9. For example "del","123" gives a removed goal with player
                        // 123; "123" alone gives player 123; "del" alone gives no player.
                        removedGoal = (tokens.length > 8) && tokens[8].equals("del");

                        if (tokens.length > 9) {
                            cardPlayer = tokens[9];
                        } else if (tokens.length > 8 && !tokens[8].equals("del")) {
                            cardPlayer = tokens[8];
                        }
                    } else if (EventType.equals("2")) {
                        Collection<String> activeTeamIds = Team.getActiveTeamIdsAsCollection(context);
                        String homeTeamLongName = Team.getTeamLongNameNew(context, HomeTeamID);

                        if (!homeTeamLongName.isEmpty()) {
                            HomeTeam = homeTeamLongName;
                        }

                        String awayTeamLongName = Team.getTeamLongNameNew(context, AwayTeamID);

                        if (!awayTeamLongName.isEmpty()) {
                            AwayTeam = awayTeamLongName;
                        }

                        if (!((NotificationFavorites.CupIncludedMatches.containsKey(GameID) && NotificationFavorites.CupIncludedMatches.get(GameID)) || (!NotificationFavorites.CupIncludedMatches.containsKey(GameID) && (activeTeamIds.contains(HomeTeamID) || activeTeamIds.contains(AwayTeamID)))))
                            return;
                        Map<String, Boolean> favoriteTeams = NotificationFavorites.getFavoriteTeamsFromSettings(context);
                        if (!(NotificationFavorites.CupIncludedMatches.containsKey(GameID) || (favoriteTeams.get(HomeTeamID) != null && favoriteTeams.get(HomeTeamID)) || (favoriteTeams.get(AwayTeamID) != null && favoriteTeams.get(AwayTeamID))))
                            return;

                        removedGoal = (tokens.length > 8) && tokens[8].equals("del");

                        if (tokens.length > 9) {
                            cardPlayer = tokens[9];
                        } else if (tokens.length > 8 && !tokens[8].equals("del")) {
                            cardPlayer = tokens[8];
                        }
                    } else if (EventType.equals("4")) {
                        Collection<String> activeTeamIds = Team.getActiveTeamIdsAsCollection(context);
                        HomeTeamID = tokens[8];
                        AwayTeamID = tokens[9];
                        String homeTeamLongName = Team.getTeamLongNameNew(context, HomeTeamID);

                        if (!homeTeamLongName.isEmpty()) {
                            HomeTeam = homeTeamLongName;
                        }

                        String awayTeamLongName = Team.getTeamLongNameNew(context, AwayTeamID);

                        if (!awayTeamLongName.isEmpty()) {
                            AwayTeam = awayTeamLongName;
                        }

                        if (!((NotificationFavorites.EuroIncludedMatches.containsKey(GameID) && NotificationFavorites.EuroIncludedMatches.get(GameID)) || (!NotificationFavorites.EuroIncludedMatches.containsKey(GameID) && (activeTeamIds.contains(HomeTeamID) || activeTeamIds.contains(AwayTeamID)))))
                            return;
                        Map<String, Boolean> favoriteTeams = NotificationFavorites.getFavoriteTeamsFromSettings(context);
                        if (!(NotificationFavorites.EuroIncludedMatches.containsKey(GameID) || (favoriteTeams.get(HomeTeamID) != null && favoriteTeams.get(HomeTeamID)) || (favoriteTeams.get(AwayTeamID) != null && favoriteTeams.get(AwayTeamID))))
                            return;

                        removedGoal = (tokens.length > 11) && tokens[11].equals("del");

                        if (tokens.length > 12) {
                            cardPlayer = tokens[12];
                        } else if (tokens.length > 11 && !tokens[11].equals("del")) {
                            cardPlayer = tokens[11];
                        }
                    } else if (EventType.equals("international")) {
                        if (NotificationFavorites.InternationalExcludedMatches.containsKey(GameID) && NotificationFavorites.InternationalExcludedMatches.get(GameID))
                            return;
                        String homeTeamLongName = Team.getTeamLongNameNew(context, HomeTeamID);

                        if (!homeTeamLongName.isEmpty()) {
                            HomeTeam = homeTeamLongName;
                        }

                        String awayTeamLongName = Team.getTeamLongNameNew(context, AwayTeamID);

                        if (!awayTeamLongName.isEmpty()) {
                            AwayTeam = awayTeamLongName;
                        }

                        removedGoal = (tokens.length > 8) && tokens[8].equals("del");

                        if (tokens.length > 9) {
                            cardPlayer = tokens[9];
                        } else if (tokens.length > 8 && !tokens[8].equals("del")) {
                            cardPlayer = tokens[8];
                        }
                    }

                    int resIcon = R.drawable.ic_soccer_ball;
                    String description = HomeTeam + " - " + AwayTeam;

                    // A "lineup" type always gets the lineup title and icon; otherwise the title
                    // is chosen in this order: cancelled goal, red card, second yellow, missed
                    // penalty, goal.
                    if (pushMsgType.equals("lineup")) {
                        resString = context.getResources().getString(R.string.txtLiveLineupTitle);
                        resIcon = R.drawable.ic_live_lineup;
                    } else {
                        if (removedGoal) {
                            resString = (String) context.getText(R.string.txtNotificationGoalCancelled);
                        } else if (EventType.equals("red-card")) {
                            resIcon = R.drawable.card_red_new_notification;
                            resString = (String) context.getText(R.string.txtNotificationRedCard);
                        } else if (EventType.equals("second-yellow")) {
                            resIcon = R.drawable.card_red_new_notification;
                            resString = (String) context.getText(R.string.txtNotificationSecondYellowCard);
                        } else if (EventType.equals("missed-penalty")) {
                            resString = (String) context.getText(R.string.txtMissedPenalty);
                        } else {
                            resString = (String) context.getText(R.string.txtNotificationGoals);
                        }

                        // Pro users see the score appended when the home score at position 2 is
                        // non-empty, for example "   1 - 0".
                        if (Globals.IsPro && !tokens[2].isEmpty()) {
                            resString = resString + "   " + tokens[2] + " - " + tokens[3];
                        }
                    }

                    // League events need LIVE_NOTIFY. A 1-lineup event goes to LINEUP without an
                    // image, cards go to REDCARD, and the rest go to GOAL, all with options 2;
                    // cup, euro and international use options 1, so they show only the settings
                    // action.
                    if (goal_or_red_Card) {
                        if (app_preferences.getBoolean("LIVE_NOTIFY", true)) {
                            if (EventType.equals("1-lineup")) {
                                showNotification(context, tClass, resIcon, resString, description, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.LINEUP, 2);
                            } else if (EventType.equals("red-card") || EventType.equals("second-yellow")) {
                                showNotification(context, tClass, resIcon, resString, description, LIVETAB_LIGA, cardPlayer, "", NOTIFICATION_CHANNEL_TYPE.REDCARD, 2);
                            } else if (EventType.equals("missed-penalty")) {
                                showNotification(context, tClass, resIcon, resString, description, LIVETAB_LIGA, cardPlayer, "", NOTIFICATION_CHANNEL_TYPE.GOAL, 2);
                            } else {
                                showNotification(context, tClass, resIcon, resString, description, LIVETAB_LIGA, cardPlayer, "", NOTIFICATION_CHANNEL_TYPE.GOAL, 2);
                            }
                        }
                    } else if (EventType.equals("2")) {
                        if (app_preferences.getBoolean("LIVE_NOTIFY_CUP", true)) {
                            showNotification(context, tClass, resIcon, resString, description, LIVETAB_CUP, cardPlayer, "", NOTIFICATION_CHANNEL_TYPE.CUP, 1);
                        }
                    } else if (EventType.equals("4")) {
                        if (app_preferences.getBoolean("LIVE_NOTIFY_EURO", true)) {
                            // A missing competition code counts as "cl"; any code other than "el"
                            // or "cl" opens the UECL tab.
                            String msgCompetition = (tokens.length > 10 ? tokens[10] : "cl");

                            if (msgCompetition.equals("el")) {
                                showNotification(context, tClass, resIcon, resString, description, LIVETAB_EL, cardPlayer, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
                            } else if (msgCompetition.equals("cl")) {
                                showNotification(context, tClass, resIcon, resString, description, LIVETAB_CL, cardPlayer, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
                            } else {
                                showNotification(context, tClass, resIcon, resString, description, LIVETAB_UECL, cardPlayer, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
                            }
                        }

                    } else if (EventType.equals("international")) {
                        if (app_preferences.getBoolean("LIVE_NOTIFY_INTERNATIONAL", true)) {
                            // International events open the cup tab but post on their own
                            // INTERNATIONAL channel.
                            showNotification(context, tClass, resIcon, resString, description, LIVETAB_CUP, cardPlayer, "", NOTIFICATION_CHANNEL_TYPE.INTERNATIONAL, 1);
                        }
                    }

                    // Only league events refresh the widget.
                    if (goal_or_red_Card) {
                        LiveWidget.performUpdate(context);
                    }
                }
            }
        } catch (Exception e) { Globals.log(e); }
    }

    // Edits the cached live list to match a push before any notification logic runs. Start, end
    // and half-time types set a status code and always target the "live" cache with the game id at
    // position 2. Other types take the score and event type from the value and choose the cache by
    // event type. Only the first entry whose j equals the game id is changed, and the list is
    // written back whole.
    private static void patchCacheFile(Context context, Downloader downloader, String pushMsgType, String pushMsgValue) {
        try {
            String jsonResult;
            String[] tokens = pushMsgValue.split("¤");
            String status = "";
            String cacheKey = "";
            String GameID = "";
            String HomeGoals = "";
            String AwayGoals = "";
            String EventType = "";

            switch (pushMsgType) {
                case "gs":
                    status = "7";
                    break;
                case "hs":
                    status = "8";
                    break;
                case "he":
                    status = "9";
                    break;
                case "ge":
                    status = "6";
                    break;
            }

            // Start and end messages are patched into "live" whatever their competition id says.
            if (!status.isEmpty()) {
                cacheKey = "live";
                GameID = tokens[2];
            } else {
                GameID = tokens[7];
                HomeGoals = tokens[2];
                AwayGoals = tokens[3];
                EventType = tokens[4];

                if (EventType.equals("1") || EventType.equals("1-lineup")) {
                    cacheKey = "live";
                } else if (EventType.equals("2")) {
                    cacheKey = "cup";
                } else if (EventType.equals("4")) {
                    // A euro event without a competition code leaves cacheKey empty, so no cache
                    // is patched, although the display path in Notify defaults to "cl".
                    if (tokens.length > 10) {
                        String msgCompetition = tokens[10];

                        if (msgCompetition.equals("el")) {
                            cacheKey = "euroel";
                        } else if (msgCompetition.equals("cl")) {
                            cacheKey = "eurocl";
                        } else {
                            cacheKey = "eurouecl";
                        }
                    }
                } else if (EventType.equals("international")) {
                    cacheKey = "cup";
                }
            }

            if (!cacheKey.isEmpty()) {
                Gson gson = new Gson();
                java.lang.reflect.Type liveList = new TypeToken<ArrayList<Live>>() { }.getType();
                ArrayList<Live> livePartialList = gson.fromJson(new StringReader(downloader.readFromCacheFile(context, cacheKey)), liveList);

                // A null or empty list leaves the cache file untouched; otherwise it is rewritten
                // even when no game matched.
                if (livePartialList != null && !livePartialList.isEmpty()) {
                    for (int g = 0; g < livePartialList.size(); g++) {
                        if (livePartialList.get(g).j.equals(GameID)) {
                            if (!status.isEmpty()) livePartialList.get(g).l = status;
                            if (!HomeGoals.isEmpty()) livePartialList.get(g).f = HomeGoals;
                            if (!AwayGoals.isEmpty()) livePartialList.get(g).g = AwayGoals;
                            // A "1-lineup" event or a game start sets the lineup flag.
                            if (Globals.HasSettingForPushLineup && (EventType.equals("1-lineup") || pushMsgType.equals("gs"))) livePartialList.get(g).w = "1";
                            // The first start and second-half times are recorded only when still
                            // empty, so a repeated gs or he keeps the first recorded time.
                            if (livePartialList.get(g).getM().isEmpty() && pushMsgType.equals("gs")) livePartialList.get(g).m = Globals.getUtcTimeAsShortString();
                            else if (livePartialList.get(g).getN().isEmpty() && pushMsgType.equals("he")) livePartialList.get(g).n = Globals.getUtcTimeAsShortString();
                            break;
                        }
                    }
                    jsonResult = new Gson().toJson(livePartialList);
                    downloader.writeToCacheFile(context, cacheKey, jsonResult);
                }
            }
        } catch (Exception e) { Globals.log(e); }
    }

    // A match stored with false in LigaExcludedMatches counts as included and returns true without
    // checking teams. Otherwise the MY_FAVORITE preference, defaulting to activeTeams, is parsed,
    // and true is returned if either team id appears. A null parse result or any exception gives
    // false, so the message is dropped.
    private static boolean isFavoriteTeam(Context context, String activeTeams, String HomeTeamID, String AwayTeamID, String GameID) {
        String my_favorite;

        try {
            if (NotificationFavorites.LigaExcludedMatches.containsKey(GameID)
                    && !NotificationFavorites.LigaExcludedMatches.get(GameID)) {
                return true;
            }

            my_favorite = PreferenceManager.getDefaultSharedPreferences(context).getString("MY_FAVORITE", activeTeams);

            String[] parts = FavoriteTeamsActivity.parseStoredValue(my_favorite);

            if (parts == null) return false;

            for (int i = 0; i < parts.length; i++) {
                if (HomeTeamID.equals(parts[i]) || AwayTeamID.equals(parts[i])) return true;
            }
        } catch (Exception e) { }
        return false;
    }

    // Decodes the Base64 value with default flags into one Live object and merges it into the
    // cached list named by kind. Each non-null field among f, g, l, m, n and k overwrites the
    // entry, and every entry with the same j is changed, since there is no break. A null list
    // writes nothing; any failure is ignored without logging.
    private static void parseSilentLive(String pushMsgValue, String kind, Downloader downloader, Context context) {
        try {
            byte[] base64 = Base64.decode(pushMsgValue, 0);
            String json = new String(base64);
            Gson gson = new Gson();
            java.lang.reflect.Type liveType = new TypeToken<Live>() { }.getType();
            Live liveItem = gson.fromJson(json, liveType);
            java.lang.reflect.Type liveList = new TypeToken<ArrayList<Live>>() { }.getType();
            ArrayList<Live> livePartialList = gson.fromJson(new StringReader(downloader.readFromCacheFile(context, kind)), liveList);

            if (livePartialList != null) {
                for (int g = 0; g < livePartialList.size(); g++) {
                    if (livePartialList.get(g).j.equals(liveItem.j)) {
                        if (liveItem.f != null) livePartialList.get(g).f = liveItem.f;
                        if (liveItem.g != null) livePartialList.get(g).g = liveItem.g;
                        if (liveItem.l != null) livePartialList.get(g).l = liveItem.l;
                        if (liveItem.m != null) livePartialList.get(g).m = liveItem.m;
                        if (liveItem.n != null) livePartialList.get(g).n = liveItem.n;
                        if (liveItem.k != null) livePartialList.get(g).k = liveItem.k;
                    }
                }
                downloader.writeToCacheFile(context, kind, gson.toJson(livePartialList));
            }
        } catch (Exception e) { }
    }
}
