/*
 * Runs file uploads through the shared InterfaceClass uploader and tracks each one in a map from
 * the transfer id it returns to its UploadTask. Bound callers use UploadBinder to call
 * createUpload and controlUpload. Progress and connectivity callbacks arrive through listeners
 * registered with Application in onCreate. onProgress copies status and progress into the task and
 * updates notification 2222, which every transfer shares, while onResponse pauses or resumes
 * transfers by network type. Stop requests and terminal statuses remove the task, and once the map
 * is empty the service leaves the foreground and stops.
 */
package com.melvolin.smarrt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.InterfaceClass;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ProgressListener;
import com.melvolin.smarrt.network.ResponseListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.Availability;
import com.melvolin.smarrt.service2.Prefs;
import com.melvolin.smarrt.ui.UploaderControlActivity;
import com.melvolin.smarrt.ui.content2.UploadTask;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadService extends Service implements ResponseListener, ProgressListener {

    /**
     * Codes for controlUpload; only ACTION_STOP also drops the task from the map.
     */
    public static int ACTION_START = 1;
    public static int ACTION_PAUSE = 2;
    public static int ACTION_STOP = 3;

    private static String TAG = FileUploadService.class.getSimpleName();

    public static Intent getStartIntent(Context context)
    {
        return new Intent(context, FileUploadService.class);
    }


    private Context appContext;
    private Method stopForegroundMethod;
    private Method startForegroundMethod;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set in onCreate through InterfaceClass.getInstance and init; every upload command goes
     * through it along with the session id.
     */
    private InterfaceClass uploader;
    /**
     * Keyed by transfer id. Entries are added only in createUpload and are removed on a stop
     * request or a completed, quota or schedule status.
     */
    private Map<Integer, UploadTask> uploadTasks;
    /**
     * Uses the startForeground Method found in onCreate with id 2222, the same id every upload
     * notification uses, so onProgress updates the foreground notification itself. Without that
     * method it only posts the notification.
     */
    private void startForegroundCompat(Notification notification)
    {
        // If we have the new startForeground API, then use it.

        if(startForegroundMethod != null) {

            Object[] mStartForegroundArgs = new Object[2];
            mStartForegroundArgs[0] = 2222;

            mStartForegroundArgs[1] = notification;
            try {
                startForegroundMethod.invoke(this, mStartForegroundArgs);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Logger.warn(TAG, "Unable to invoke startForeground" + e);
            }
        }
        else {
            try {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(2222, notification);
            }
            catch(SecurityException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void showNotification(NotificationCompat.Builder builder)
    {

        notificationBuilder = builder;
        // A new upload starts with a full bar, which the first onProgress call replaces with the
        // real percentage.
        builder.setProgress(100, 100, false);

        Notification notification = builder.build();

        notificationManager.notify(2222, notification);
        startForegroundCompat(notification);

    }

    private int getSmallIconRes()
    {
        // Both branches give the launcher icon, so every SDK level gets the same icon.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                R.mipmap.ic_launcher : R.mipmap.ic_launcher;
    }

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
     * Once no upload remains, leaves the foreground and stops the service it started in
     * createUpload; bound screens keep it alive until they unbind.
     */
    private void stopWhenIdle()
    {
        if (uploadTasks.size() == 0) {
            stopForegroundCompat();
            stopSelf();
        }
    }

    /**
     * @return The transfer id of the new upload
     */
    public int createUpload(UploadTask task) throws JSONException {

        // A missing session id becomes the empty string and is passed on as is.
        String accountSessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                Application.getInstance().getString(R.string.account_session_id_prop), "");

        String filePath;

        // When an output path is set, it is uploaded in place of the source path.
        if(task.outputPath != null) {
            filePath = task.outputPath;
        }
        else {
            filePath = task.path;
        }

        String uploadParams;
        JSONObject params = new JSONObject();

        // Only non-null task fields become keys. Example: a task with only uploadType set yields
        // upload_type plus user_agent, platform and content_type, the last always video/mp4.
        if(task.categoryId != null) {
            params.put("upload_category_id", task.categoryId);
        }

        if(task.uploadId != null) {
            params.put("upload_id", task.uploadId);
        }

        if(task.uploadType != null) {
            params.put("upload_type", task.uploadType);
        }

        if(task.whiteLabelId != null) {
            params.put("white_label_id", task.whiteLabelId);
        }

        if(task.userComment != null) {
            params.put("user_comment", task.userComment);
        }

        String userAgent = AppUtils.getUserAgent();
        String platformId = getString(R.string.platform);

        params.put("user_agent", userAgent);
        params.put("platform", platformId);
        params.put("content_type","video/mp4");
        uploadParams = params.toString();

        Logger.debug(TAG, "Video upload: " + filePath);
        Logger.debug(TAG, "Param upload: " + uploadParams);

        // The uploader assigns the id, and a repeated id replaces the older task in the map.
        int transferId = uploader.NativeUpCommandCreate(filePath, accountSessionId, uploadParams);

        uploadTasks.put(transferId, task);
        // Started as well as bound, so an upload goes on after its screens unbind; it stops itself
        // once no upload remains.
        startService(getStartIntent(this));

        // Builds the notification for this id, so notificationBuilder is set before any progress
        // for a tracked transfer can be handled.
        showUploadNotification(transferId);

        return transferId;
    }

    public UploadTask getUploadTask(int transferId)
    {
        // Returns null for ids that were never created or have already been removed.
        if(uploadTasks.get(transferId) != null){
            return uploadTasks.get(transferId);
        }

        return null;
    }


    /**
     * @param action Value from among the 3 ACTION_XXXX, e.g. ACTION_PAUSE
     */
    public void controlUpload(int transferId, int action)
    {
        String accountSessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                Application.getInstance().getString(R.string.account_session_id_prop), "");


        // Id 0 is ignored silently, and other unknown ids are only logged. Pause and start leave
        // task.status alone; only onProgress updates it.
        if (transferId != 0) {
            if (uploadTasks.containsKey(transferId)) {
                if (action == ACTION_PAUSE) {
                    uploader.NativeUpCommandPause(transferId, accountSessionId);
                } else if (action == ACTION_START) {
                    uploader.NativeUpCommandStart(transferId, accountSessionId);
                } else if (action == ACTION_STOP) {
                    uploader.NativeUpCommandStop(transferId, accountSessionId);
                    uploadTasks.remove(transferId);
                    stopWhenIdle();
                }
            } else {
                Logger.debug(TAG, "No transfer ID process");
            }
        }
    }


    /**
     * Progress for an id not in the map returns before touching the notification, which means
     * notificationBuilder was already set by createUpload. The bar moves first, so the created and
     * server-error statuses update only the bar and keep the previous text. Example: RUNNING_STATE
     * with 42 shows a 42% bar and the text 42%.
     */
    @Override
    public void onProgress(int aTransferId, int aProgress, int aStatus) {

        Logger.debug(TAG, "progress -- "+aTransferId+" "+aProgress +" "+aStatus);
        if(uploadTasks.get(aTransferId) != null){
            UploadTask task = uploadTasks.get(aTransferId);
            task.status = aStatus;
            task.progress = aProgress;
        }
        else {
            return;
        }

        String message = "";

        notificationBuilder.setProgress (100, aProgress, false);

        Notification notification;

        notification = notificationBuilder.build();

        notificationManager.notify(2222, notification);

        switch (aStatus)
        {
            case InterfaceClass.RUNNING_STATE:
                message = String.valueOf(aProgress) + "%";
            break;
            case InterfaceClass.PAUSED_STATE:
                message = getString(R.string.upload_paused_msg);
            break;
            // These error statuses keep the task in the map, so the transfer can still be
            // controlled.
            case InterfaceClass.SESSION_ERROR_STATE:
            case InterfaceClass.ERROR_INVALID_SESSION: // session error
                message = getString(R.string.upload_session_error_msg);
            break;
            case InterfaceClass.CRC_ERROR_STATE: // CRC error
                message = getString(R.string.upload_crc_error_msg);
            break;
            case InterfaceClass.INTERNAL_ERROR_STATE: // internal error
                message =  getString(R.string.upload_internal_error_msg);
            break;

            case InterfaceClass.CREATED_STATE:
            case InterfaceClass.SERVER_ERROR_STATE:
                return;

            // These terminal statuses remove the transfer, leave foreground once no upload remains
            // and then show the final text without a bar.
            case InterfaceClass.ERROR_FILE_UPLOAD_QUOTA_EXCEEDED:  // quota exceeded
                message = getString(R.string.upload_quota_exceeded_msg);
                uploadTasks.remove(aTransferId);
                notificationBuilder.setContentText(message).setProgress(0, 0, false);
                notification = notificationBuilder.build();
                stopWhenIdle();
                notificationManager.notify(2222, notification);
                return;
            case InterfaceClass.ERROR_FILE_UPLOAD_OUTSIDE_SCHEDULE:  // outside the upload schedule
                message = getString(R.string.upload_outside_schedule_msg);
                uploadTasks.remove(aTransferId);
                notificationBuilder.setContentText(message).setProgress(0, 0, false);
                notification = notificationBuilder.build();
                stopWhenIdle();
                notificationManager.notify(2222, notification);
                return;
            case InterfaceClass.COMPLETED_STATE: // upload complete
                message = getString(R.string.upload_completed_msg);
                uploadTasks.remove(aTransferId);
                notificationBuilder.setContentText(message).setProgress(0, 0, false);
                notification = notificationBuilder.build();
                // leave the foreground first: stopForeground(true) removes notification 2222
                stopWhenIdle();
                notificationManager.notify(2222, notification);
                return; // return here so we don't change the notification content text below.
            // Any unlisted status is shown as "Error: " followed by its number.
            default:
                message = "Error: " + aStatus;
            break;
        }

        notificationBuilder.setContentText(message);
        notification = notificationBuilder.build();
        notificationManager.notify(2222, notification);
    }

    /**
     * Inside the loops only PAUSE and START are issued, so the map is not changed while its key
     * iterator runs.
     */
    @Override
    public void onResponse(Availability aIsConnected) {

        if (aIsConnected == Availability.available) {

            Iterator it = uploadTasks.keySet().iterator();
            while (it.hasNext()) {

                // The network type is read again for each transfer: 1 when Wi-Fi is up, else 2 for
                // mobile, else 0, so Wi-Fi wins when both are connected.
                ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo_W = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo networkInfo_M = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                int type = 0; // not connected
                if(networkInfo_W != null && networkInfo_W.isConnectedOrConnecting()){
                    type = 1;
                }
                else if(networkInfo_M != null && networkInfo_M.isConnectedOrConnecting()){
                    type = 2;
                }
                boolean uploadOverGPRS = Prefs.getBoolean("video_upload", false);
                int transferId =  (int) it.next();

                UploadTask task = uploadTasks.get(transferId);
                // When the video_upload preference is on and only mobile data is up, running
                // transfers pause; in every other available case, paused ones resume.
                if(uploadOverGPRS && type == 2 ){
                    if(task.status == InterfaceClass.RUNNING_STATE) {
                        controlUpload(transferId, FileUploadService.ACTION_PAUSE);
                    }
                }
                else if(task.status == InterfaceClass.PAUSED_STATE) {
                    controlUpload(transferId, FileUploadService.ACTION_START);
                }
            }
        } else if (aIsConnected == Availability.unavailable) {
            // pause running transfers
            Iterator it = uploadTasks.keySet().iterator();
            // Lost connectivity pauses every running transfer and leaves paused or erroring ones
            // alone.
            while (it.hasNext()) {
                int transferId = (int) it.next();

                UploadTask task = uploadTasks.get(transferId);
                if(task.status == InterfaceClass.RUNNING_STATE) {
                    controlUpload(transferId, FileUploadService.ACTION_PAUSE);
                }
            }
        }
    }

    public boolean hasUploads()
    {
        return uploadTasks.size() != 0;
    }

    public void showUploadNotification(int transferId)
    {
        // Request code 0 with FLAG_CANCEL_CURRENT keeps one pending intent, so tapping the
        // notification opens UploaderControlActivity for the most recently created transfer.
        PendingIntent resultIntent = PendingIntent.getActivity(this, 0, UploaderControlActivity.createIntent(this, transferId), PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Bimbel SMARRT");
        builder
                .setSmallIcon(getSmallIconRes())
                .setColor(ContextCompat.getColor(appContext, R.color.colorPrimary))
                .setContentTitle((CharSequence) getString(R.string.video_upload_notification));

        // The channel id matches the builder's, and it is created with IMPORTANCE_LOW.
        if (26 <= Build.VERSION.SDK_INT) {
            // The channel is created before showNotification posts, so it exists for the first
            // notify.
            NotificationChannel channel = new NotificationChannel("Bimbel SMARRT", "Belajar dengan Study Buddy", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(("Pintar Bersama Study Buddy"));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        if(resultIntent != null) {
            builder.setContentIntent(resultIntent);
        }

        showNotification(builder);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new UploadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = Application.getInstance().getApplicationContext();

        // If either lookup fails, both fields become null, so starting falls back to a plain
        // notify and stopping does nothing.
        try {
            this.startForegroundMethod = this.getClass().getMethod("startForeground", int.class, Notification.class);
            this.stopForegroundMethod = this.getClass().getMethod("stopForeground", boolean.class);
        }
        catch (NoSuchMethodException e)
        {
            stopForegroundMethod = startForegroundMethod = null;
        }

        uploadTasks = new HashMap<>();


        uploader = InterfaceClass.getInstance();
        uploader.init();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Registers this service for response and progress callbacks. onDestroy removes both, so a
        // destroyed service is no longer called.
        Application.getInstance().addListener(ResponseListener.class, this);
        Application.getInstance().addListener(ProgressListener.class, this);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Application.getInstance().removeListener(ResponseListener.class, this);
        Application.getInstance().removeListener(ProgressListener.class, this);
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // Returns START_STICKY, so the system recreates the service if it is killed. The recreated
        // instance starts with the empty task map that onCreate builds.
        return START_STICKY;
    }

    /**
     * Returned by onBind; bound callers use the instance it exposes to call createUpload,
     * controlUpload and getUploadTask.
     */
    public class UploadBinder extends Binder {

        public FileUploadService getService() {
            return FileUploadService.this;
        }

    }

}
