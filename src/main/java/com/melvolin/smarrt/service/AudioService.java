/*
 * Runs one stream player inside a bound service and mirrors its state in a single notification
 * with play, pause and stop buttons. Callers bind through AudioBinder, set a PlaybackListener and
 * call play. Player state callbacks then pick the buffering, playing or paused notification and
 * tell the listener. The buttons send package-scoped broadcasts that the receiver registered in
 * onCreate turns into handleAction calls, so buttons and bound callers share one path. The time
 * between a playing notification and the next pause or stop is sent to AnalyticsTracker as a
 * partial-play duration.
 */
package com.melvolin.smarrt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.util.Logger;
import com.google.android.exoplayer2.ad;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f.h_2;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.i.r;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.f_2;
import com.google.android.exoplayer2.k.h;
import com.google.android.exoplayer2.l.d_2;
import com.google.android.exoplayer2.l.g;
import com.google.android.exoplayer2.l.l;
import com.google.android.exoplayer2.l.n;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.y;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class AudioService extends Service {
    private static String TAG = AudioService.class.getSimpleName();

    /**
     * Action codes accepted by handleAction; the notification receiver maps each button broadcast
     * to one of them.
     */
    public static int ACTION_PLAY = 1;
    public static int ACTION_PAUSE = 2;
    public static int ACTION_STOP = 3;

    /**
     * Called from player state changes and from stopPlayback. Every call site checks for null, so
     * having no listener is allowed.
     */
    public interface PlaybackListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        void onBuffering();
        void onError();
    }

    public static Intent getStartIntent(Context context)
    {
        return new Intent(context, AudioService.class);
    }

    /**
     * URL from the last play call that built a player. play compares against it, ignoring case, to
     * choose between resuming and rebuilding.
     */
    private String streamUrl;
    private PlaybackListener listener;
    private af player;
    private Handler handler;
    private r mediaSource;
    private Context appContext;
    private Method stopForegroundMethod;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private h_2 extractorsFactory;
    private g.a_2 defaultDataSourceFactory;
    /**
     * When set, tapping the notification opens the details screen for this item; when null, the
     * notification has no content intent.
     */
    private ContentItem video;
    private String title;
    private ad renderersFactory;
    private d_2 bandwidthMeter;
    private f_2.a_2 httpDataSourceFactory;
    private h loadControl;
    private q trackSelector;

    /**
     * All three use request code 200 yet stay distinct, because their intents differ in action.
     * FLAG_CANCEL_CURRENT in onCreate replaces any earlier ones.
     */
    private PendingIntent playIntent, pauseIntent, stopIntent;
    private BroadcastReceiver actionReceiver;

    /**
     * Whole seconds since the epoch when playback last showed as playing. 0 means no span is open,
     * and reportElapsedTime resets it to 0 after reporting.
     */
    private long playStartSeconds = 0L;
    private long playEndSeconds = 0L;

    /**
     * Adds the toggle button (Pause while animate is true, Play otherwise) and a Stop button to
     * the given builder, then posts the notification. Every caller passes a freshly created
     * builder, so actions never pile up across updates.
     */
    private void updateNotification(NotificationCompat.Builder builder, boolean animate)
    {
        Logger.debug(TAG, "startNotificationUpdate " + animate);
        notificationBuilder = builder;

        String actionTitle;
        int actionIcon;
        PendingIntent action;

        if(animate)
        {
            actionTitle = "Pause";
            actionIcon = R.drawable.ic_player_pause;
            action = pauseIntent;
        }
        else
        {
            actionTitle = "Play";
            actionIcon = R.drawable.ic_player_play;
            action = playIntent;
        }

        builder.addAction(actionIcon, actionTitle, action);
        builder.addAction(R.drawable.ic_player_stop, "Stop", stopIntent);

        if(video != null) {
            // set intent to start video detail when user clicks notification
            Intent intent = VODDetailsActivity.createVideoIntent(this, video);

            // Request code 1 with FLAG_UPDATE_CURRENT keeps one pending intent, whose extras are
            // refreshed with the current video on every update.
            PendingIntent resultIntent = PendingIntent.getActivity(this, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultIntent);
        }

        // Dismissing the notification fires the same stop broadcast as the Stop button.
        builder.setStyle(new android.support.v4.media.a.a_2.a_3().a(new int[]{0}).a(true).a(stopIntent))
                .setDeleteIntent(stopIntent).setVisibility(1).setChannelId("bimbel_smarrt_01").setOngoing(true);
        Notification notification = builder.build();

        int importance = NotificationManager.IMPORTANCE_HIGH;

        // On API 26 and above the channel is created before notify, with the same id the builder
        // was given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("bimbel_smarrt_01", "Study Buddy Notification", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 5555 makes each update replace the previous notification, and the
        // receiver's stop case cancels this same id.
        notificationManager.notify(5555, notification);
    }

    /**
     * Only this method opens an elapsed-time span, and it restarts the span on every call. For
     * example, playing at second 1000, buffering at 1050 and playing again at 1060 moves the start
     * to 1060, so a pause at 1100 reports 40.
     */
    private void showPlayingNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder
                .setSmallIcon(getSmallIconRes())
                .setColor(ContextCompat.getColor(appContext, R.color.tvone_red_btn_dark_2))
                .setContentTitle((CharSequence) getNotificationTitle())
                .setContentText(getString(R.string.playing));

        updateNotification(builder, true);

        if(listener != null) {
            listener.onPlaying();
        }

        playStartSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }


    /**
     * Used for the ready-but-not-playing and ended states; it closes any open span through
     * reportElapsedTime.
     */
    private void showPausedNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder
                .setSmallIcon(getSmallIconRes())
                .setColor(ContextCompat.getColor(appContext, R.color.tvone_red_btn_dark_2))
                .setContentTitle((CharSequence) getNotificationTitle())
                .setContentText(getString(R.string.paused));

        updateNotification(builder, false);

        if(listener != null) {
            listener.onPaused();
        }

        reportElapsedTime();
    }

    /**
     * Returns the title from the latest rebuilding play call, or the audio streaming string before
     * any play call has set one.
     */
    private String getNotificationTitle()
    {
        String videoTitle = getString(R.string.audio_streaming_title);
        if(title != null) {
            return title;
        }
        else
        {
            return videoTitle;
        }
    }

    /**
     * Does nothing when there is no player, so repeated stop requests report once and stop the
     * service once. Otherwise the listener hears onStopped, the open span is reported, and the
     * service leaves the foreground and asks to stop.
     */
    private void stopPlayback()
    {
        if(player != null) {
            player.j();
            mediaSource = null;
            player = null;

            if (listener != null) {
                listener.onStopped();
            }
            reportElapsedTime();

            stopForegroundCompat();
            stopSelf();
        }


    }

    /**
     * Sends the seconds since playStartSeconds and then zeroes it, so only the first of several
     * pause or stop reports counts. Example: a start of 1000 and a report at 1090 sends 90, and a
     * stop right after sends nothing.
     */
    private void reportElapsedTime()
    {
        try {
            if (playStartSeconds != 0L) {
                playEndSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                long partialDuration = playEndSeconds - playStartSeconds;
                playStartSeconds = 0L;

                Logger.debug(TAG, "partial-stop : " + partialDuration);
                AnalyticsTracker.getInstance().sendEventWithExtraValue(
                        AnalyticsTracker.videos,
                        AnalyticsTracker.durationPartialPlayAudio,
                        AnalyticsTracker.playOnSec,
                        getNotificationTitle(),
                        (int) partialDuration
                );
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the Pause toggle like the playing state, but leaves the timing span as it is.
     */
    private void showBufferingNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder
                .setSmallIcon(getSmallIconRes())
                .setColor(ContextCompat.getColor(appContext, R.color.tvone_red_btn_dark_2))
                .setContentTitle((CharSequence) getNotificationTitle())
                .setContentText(getString(R.string.buffering));

        updateNotification(builder, true);

        if(listener != null) {
            listener.onBuffering();
        }
    }

    private int getSmallIconRes() {

        return R.drawable.ic_suara_tvone;
    }

    /**
     * Calls stopForeground(true) through the Method looked up in onCreate. If that lookup failed,
     * the field is null and this does nothing.
     */
    private void stopForegroundCompat()
    {
        if(stopForegroundMethod != null) {
            try {
                stopForegroundMethod.invoke(this, true);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Logger.warn(TAG, "Unable to invoke stopForeground" + e);
            }
        }
    }

    /**
     * Stop goes through stopPlayback, while pause and play pass false or true to player.a. Any
     * exception thrown by an action is printed and the action is dropped.
     */
    public void handleAction(int action) {
        Logger.debug(TAG, "update - action: "+action);

        try {
            if (action == ACTION_STOP) {
                stopPlayback();
            } else if (action == ACTION_PAUSE) {
                player.a(false);
            } else if (action == ACTION_PLAY) {
                player.a(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returned by onBind, so a bound caller can reach this instance directly and call play,
     * setListener or handleAction.
     */
    public class AudioBinder extends Binder {

        public AudioService getService() {
            return AudioService.this;
        }

    }

    public void setListener(PlaybackListener listener)
    {
        this.listener = listener;
    }

    public void setVideo(ContentItem video){
        this.video = video;
    }


    /**
     * Same URL (case-insensitive) with a live player, playing or paused, only resumes; anything
     * else rebuilds the whole pipeline.
     */
    public void play(String aTitle, String aStreamUrl)
    {
        if(streamUrl != null && streamUrl.equalsIgnoreCase(aStreamUrl) && player!= null) {
            handleAction(ACTION_PLAY);
        }
        else {
            this.streamUrl = aStreamUrl;
            this.title = aTitle;

            // Each rebuild creates fresh helper objects rather than reusing earlier ones, and the
            // new player is built from the ones made here.
            renderersFactory = new g_2(getApplicationContext());

            bandwidthMeter = new l();
            httpDataSourceFactory = new com.google.android.exoplayer2.k.a_2.a_3(
                    bandwidthMeter);

            loadControl =new com.google.android.exoplayer2.k.c_2(httpDataSourceFactory);

            trackSelector =  new e_2();

            // Any earlier player gets the same j() call that stopPlayback uses and is then
            // dropped, so the service holds one player at a time. Unlike stopPlayback, this step
            // does not notify the listener or analytics.
            if(player != null) {
                player.j();
                mediaSource = null;
                player = null;
            }
            player = j_2.a(renderersFactory, loadControl, trackSelector);


            // Only the state and error callbacks act; the others just log.
            player.a(new y.b_2() {
                @Override
                public void a(
                        ag timeline,
                        Object manifest, int reason) {
                    Logger.debug(TAG, "onTimelineChanged");
                }

                @Override
                public void onTracksChanged(
                        com.google.android.exoplayer2.i.aa trackGroups,
                        com.google.android.exoplayer2.k.g trackSelections) {

                    Logger.debug(TAG, "onTracksChanged");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                    Logger.debug(TAG, "onLoadingChanged");
                }

                @Override
                public void onPlayerStateChanged(
                        boolean playWhenReady,
                        int playbackState) {

                    Logger.debug(TAG, "onPlayerStateChanged - playWhenReady: " + playWhenReady + " playbackState: " + playbackState);

                    // Any playbackState other than 2, 3 or 4 leaves the notification as it is.
                    switch (playbackState) {
                        case 2: { // buffering
                            showBufferingNotification();
                            break;
                        }
                        case 3: { // ready
                            // Ready splits on playWhenReady, so a pause reaches the paused
                            // notification through this callback and not from handleAction.
                            if(playWhenReady) {
                                showPlayingNotification();
                            }
                            else {
                                showPausedNotification();
                            }
                            break;
                        }
                        case 4: { // ended
                            // Ending is shown as paused, which also reports the open span.
                            showPausedNotification();
                            break;
                        }
                    }
                }

                @Override
                public void b_(boolean shuffleModeEnabled) {

                    Logger.debug(TAG, "onShuffleModeEnabledChanged");
                }

                @Override
                public void a_(int reason) {

                    Logger.debug(TAG, "onPositionDiscontinuity");
                }

                @Override
                public void onPlaybackParametersChanged(w playbackParameters) {

                }

                @Override
                public void b(int repeatMode) {

                }

                @Override
                public void onPlayerError(com.google.android.exoplayer2.h_2 error) {

                    // Errors only reach the listener; the notification keeps whatever state it
                    // last showed.
                    Logger.debug(TAG, "onPlayerError - error: " + error.toString());
                    if(listener != null) {
                        listener.onError();
                    }
                }

                @Override
                public void d_() {

                    Logger.debug(TAG, "onSeekProcessed");
                }
            });

            // Produces DataSource instances through which media data is loaded.
            defaultDataSourceFactory = new n(getApplicationContext(),
                    "AudioPlayer");

            extractorsFactory = new com.google.android.exoplayer2.f.c_2();
            // The handler is created on the thread that calls play, and the media source below is
            // built with it.
            handler = new Handler();
            // This is the MediaSource representing the media to be played.
            mediaSource = new com.google.android.exoplayer2.i.n(Uri.parse(aStreamUrl),
                    defaultDataSourceFactory, extractorsFactory, handler, null);

            // Prepare the player with the source.
            player.a(mediaSource);
            player.a(true);
        }
    }

    /**
     * Returns false whenever no player exists, for example after a stop.
     */
    public boolean isPlaying() {
        return player != null ? player.e() : false;
    }

    /**
     * Posts the notification with the Play toggle and no content text. onCreate calls this, so a
     * notification exists before any play call.
     */
    public void showIdleNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder
                .setSmallIcon(getSmallIconRes())
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), getSmallIconRes()))
                .setColor(ContextCompat.getColor(appContext, R.color.tvone_red_btn_dark_2))
                .setContentTitle((CharSequence) getNotificationTitle());

        updateNotification(builder, false);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new AudioBinder();
    }

    /**
     * Looks up stopForeground by reflection, builds the three button intents, registers their
     * receiver and posts the idle notification. onDestroy must unregister the receiver registered
     * here.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = Application.getInstance().getApplicationContext();

        try {
            // If the lookup fails, the field stays null and stopForegroundCompat does nothing.
            this.stopForegroundMethod = this.getClass().getMethod("stopForeground", boolean.class);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String packageName = getPackageName();

        // setPackage limits delivery to this app, so the button broadcasts reach only receivers in
        // this package, such as actionReceiver.
        playIntent = PendingIntent.getBroadcast(this, 200, new Intent("com.melvolin.smarrt.service.play").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        pauseIntent = PendingIntent.getBroadcast(this, 200, new Intent("com.melvolin.smarrt.service.pause").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        stopIntent = PendingIntent.getBroadcast(this, 200, new Intent("com.melvolin.smarrt.service.stop").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);

        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                Logger.debug(TAG,"BroadcastReceiver action - "+action);
                switch (action) {
                    case "com.melvolin.smarrt.service.play":
                        handleAction(ACTION_PLAY);
                    break;
                    case "com.melvolin.smarrt.service.pause":
                        handleAction(ACTION_PAUSE);
                    break;
                    case "com.melvolin.smarrt.service.stop":
                        handleAction(ACTION_STOP);
                        // Stop also removes notification 5555, which stopPlayback on its own
                        // leaves in place.
                        notificationManager.cancel(5555);
                    break;
                    default:
                        Logger.debug(TAG,"unknown intent ignored. action=" + action);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melvolin.smarrt.service.pause");
        filter.addAction("com.melvolin.smarrt.service.play");
        filter.addAction("com.melvolin.smarrt.service.stop");
        registerReceiver(actionReceiver, filter);

        showIdleNotification();
    }

    @Override
    public void onDestroy()
    {
        // Must pair with the registerReceiver call in onCreate. Any player gets its j() call here
        // without listener or analytics updates.
        unregisterReceiver(actionReceiver);
        if (player != null) {
            player.j();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }
}
