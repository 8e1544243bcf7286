/*
 * Runs a video upload screen with two content views that switchView swaps as horizontal slides,
 * and that is driven by upload settings held in an UploadMenu. The settings come either directly
 * from the launch intent or from a server response fetched in onCreate, and later steps read
 * duration limits and ids from them, so they must be set before recording or picking. Recorded,
 * edited and picked videos all return through onActivityResult: recordings go to VideoEditor,
 * edited results are converted by VideoConverter, and picked files are probed for duration before
 * the editor or the second view. Upload progress from the app-wide ProgressListener registry
 * reaches the second view between onCreate and onDestroy.
 */
package com.melvolin.smarrt.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.a.a.n;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ProgressListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.MediaStorage;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentView;
import com.melvolin.smarrt.ui.content2.UploadTask;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;
import com.melvolin.smarrt.util.video.VideoConverter;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.MediaHeaderBox;
import com.coremedia.iso.boxes.TrackBox;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Upload a video file from a device: record or pick a video, edit it and set its metadata.
 */
public class VideoUpload extends BaseStackActivity implements ProgressListener, ContentView.ContentViewListener {
    private static final String TAG = "VideoUpload";

    /**
     * Slots in uploaderViews. showPreparedVideo and onProgress use secondViewIndex, while the
     * sign-in result and onDestroy cast slot 0 directly.
     */
    public static int firstViewIndex = 0;
    public static int secondViewIndex = 1;

    /**
     * Request codes matched in onActivityResult. The camera and storage permission requests use
     * the separate codes 20 and 1.
     */
    private final int requestCodeEditVideo = 111;
    private final int requestCodeRecordVideo = 112;
    private final int requestCodePickVideo = 113;
    private final int requestCodeSignIn = 100;

    /**
     * Filled in onCreate. After setup, only the view at currentViewIndex is visible, and
     * switchView stores the one it leaves in previousViewIndex.
     */
    private ContentView[] uploaderViews = new ContentView[2];
    private int previousViewIndex = 0;
    private int currentViewIndex = 0;
    /**
     * Set by pickVideo and onRequestPermissionsResult. pickVideo opens the picker only while it is
     * true.
     */
    private boolean hasStoragePermission = false;

    private UploadMenu fileUpload;
    private MenuItem saveMenuItem;
    private Toolbar toolbar;

    /**
     * Absolute path of the file the camera was asked to write. It is set in recordVideo only when
     * MediaStorage returns a file, and onActivityResult clears it once it has been used.
     */
    private String recordedVideoPath;

    /**
     * Builds a launch intent that carries the upload settings, so onCreate can fill the current
     * view without a network call.
     */
    public static Intent createFileUploadIntent(Context context, UploadMenu fileUpload) {
        Intent intent = new Intent(context, VideoUpload.class);
        intent.putExtra("file_upload_extra", fileUpload);
        return intent;
    }

    /**
     * Builds a launch intent that carries only a ContentRequest. onCreate then loads the upload
     * settings from its URL before filling the current view.
     */
    public static Intent createEndpointIntent(Context context, ContentRequest endpoint) {
        Intent intent = new Intent(context, VideoUpload.class);
        intent.putExtra("endpoint_extra", endpoint);
        return intent;
    }

    /**
     * Reads the file size and the mp4 track duration into a new UploadTask. The duration is in
     * milliseconds, and 0 means it could not be read, which makes the pick flow ask
     * MediaMetadataRetriever instead.
     */
    private UploadTask probeVideo(String path) {
        long size = new File(path).length();
        float duration = 0;
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(path);
            List<Box> moovBoxes = com.c.a.c.h.b(isoFile, "/moov/trak/");
            Box mp4a = com.c.a.c.h.a(isoFile, "/moov/trak/mdia/minf/stbl/stsd/mp4a/");
            // With no mp4a entry, the task keeps the file size but has duration 0. The finally
            // block still closes the IsoFile.
            if (mp4a == null) {
                Logger.error(TAG, "Not .mp4a video format");
                UploadTask video = new UploadTask();
                video.path = path;
                video.size = size;
                video.duration = 0;
                return video;
            }
            // Each track overwrites duration, so the last readable track wins. A track whose
            // header throws is skipped and keeps the earlier value. Example: a duration of 2700000
            // with a timescale of 30000 gives 90.0.
            Iterator iterator = moovBoxes.iterator();
            while (iterator.hasNext()) {
                TrackBox trackBox = (TrackBox) iterator.next();
                try {
                    MediaHeaderBox mediaHeaderBox = trackBox.getMediaBox().getMediaHeaderBox();
                    float trackDuration = ((float) mediaHeaderBox.getDuration()) / mediaHeaderBox.getTimescale();
                    duration = trackDuration;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Seconds to milliseconds: 90.0 becomes 90000.
            duration *= 1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isoFile != null) {
                try { isoFile.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        }

        // Parse errors are only printed, so a task is always returned. If the IsoFile cannot be
        // opened, its duration is 0.
        UploadTask video = new UploadTask();
        video.path = path;
        video.size = size;
        video.duration = duration;
        return video;
    }

    /**
     * Copies each non-null id and type from fileUpload onto the task, leaving the others as they
     * are, then slides to the second view with the task under "video_edit". fileUpload must
     * already be set.
     */
    private void showPreparedVideo(UploadTask video) {
        if(fileUpload.getUploadCategoryId() != null) {
            video.categoryId = fileUpload.getUploadCategoryId();
        }
        if(fileUpload.getUploadId() != null) {
            video.uploadId = fileUpload.getUploadId();
        }
        if(fileUpload.getUploadType() != null) {
            video.uploadType = fileUpload.getUploadType();
        }
        if(fileUpload.getWhiteLabelId() != null) {
            video.whiteLabelId = fileUpload.getWhiteLabelId();
        }

        Bundle params = new Bundle();
        params.putSerializable("video_edit", video);
        switchView(secondViewIndex, true, params, true);
    }

    private boolean checkLoggedIn() {
        // Upload needs the stored account state to equal ACCOUNT_SIGNED_IN, ignoring case. An unset value
        // defaults to ACCOUNT_GUEST and so shows the sign-in prompt.
        String accountType = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
        if (!accountType.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
            // The OK button opens sign-in for a result under requestCodeSignIn, which
            // onActivityResult handles.
            final Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                @Override
                public void onClick(Dialog2 dialog) {
                    startActivityForResult(SignInActivity.createIntentForResult(VideoUpload.this, true), requestCodeSignIn);
                    dialog.dismiss();
                }
            };
            MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_alert), getString(R.string.login_first_upload));
            Application.getInstance().showDialog(this, dialog, getString(R.string.dialog_ok_btn), listener);
            // False makes recordVideo and pickVideo stop before any permission check or intent, so
            // the user must start again after signing in.
            return false;
        }
        return true;
    }

    /**
     * Closes the screen.
     */
    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void onProgress(int transferId, int progress, int status) {
        ((VideoUploadSecond)uploaderViews[secondViewIndex]).onUploadProgress(transferId, progress, status);
    }

    /**
     * Slides from the current view to the target view. nextTransIn true brings the target in from
     * the left and pushes the current view off to the right, and false does the reverse. Example:
     * on a 1080 px wide display with nextTransIn false, the target starts at x 1080 and moves to 0
     * while the current view moves to -1080, both over 300 ms.
     */
    public void switchView(int targetViewIndex, boolean animate, Bundle params, boolean nextTransIn) {
        // Above API 13, ViewPropertyAnimator is used. Older devices swap visibility at once.
        if (Build.VERSION.SDK_INT > 13) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            final ContentView currentView = uploaderViews[currentViewIndex];
            final ContentView nextView = uploaderViews[targetViewIndex];
            // The indices change before the slide starts, so a call made during the 300 ms
            // animation starts from the new view.
            previousViewIndex = currentViewIndex;
            currentViewIndex = targetViewIndex;
            // Params are set and the view refreshed before it moves, so it slides in already
            // showing the new data.
            nextView.setParams(params);
            nextView.refresh();
            nextView.setX(nextTransIn ? -size.x : size.x);
            //hidden
            currentView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Once hidden, the old view's x is reset so a later slide-in starts from a
                    // known spot.
                    currentView.setVisibility(View.GONE);
                    currentView.setX(0);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            }).setDuration(300).translationX(nextTransIn ? size.x : -size.x).start();
            //show
            nextView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    // Made visible only when its slide begins, while it is still off-screen.
                    nextView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            }).setDuration(300).translationX(0).start();
        } else {
            // Same index bookkeeping as above, with no animation.
            ContentView currentView = uploaderViews[currentViewIndex];
            currentView.setVisibility(View.GONE);
            previousViewIndex = currentViewIndex;
            currentViewIndex = targetViewIndex;
            uploaderViews[targetViewIndex].setParams(params);
            uploaderViews[targetViewIndex].setVisibility(View.VISIBLE);
            uploaderViews[targetViewIndex].refresh();
        }
    }

    @Override
    public void showDialog(MessageDialog dialog, Dialog2.DialogButtonListener listener) {
        // A null dialog is ignored. With a listener, the OK button calls it. Without one, the
        // dialog only closes.
        if (dialog == null) {
            return;
        }
        if (listener != null) {
            Application.getInstance().showDialog(this, dialog, Application.getInstance().getString(R.string.dialog_ok_btn), listener);
        } else {
            Application.getInstance().showDialog(this, dialog, Application.getInstance().getString(R.string.dialog_ok_btn));
        }
    }

    /**
     * Only the path reaches VideoEditor, whose result comes back under requestCodeEditVideo
     * carrying an UploadTask in "video_edit". Always returns true.
     */
    public boolean launchVideoEditor(String videoPath, boolean enableFilter, boolean enableTimeTrimmer) {
        Intent intent = new Intent(this, VideoEditor.class);
        intent.putExtra("video_path", videoPath);
        startActivityForResult(intent, requestCodeEditVideo);
        return true;
    }

    /**
     * Shows the loading progress, which hideProgress dismisses.
     */
    @Override
    public void showProgress() {
        Application.getInstance().showProgress(this, getResources().getString(R.string.loading_txt));
    }

    @Override
    public void hideProgress() {
        Application.getInstance().dismissProgress(this);
    }

    public void recordVideo() {
        if(!checkLoggedIn()) {
            return;
        }

        // On Android 6.0 and above, a missing camera grant sends a request with code 20 and
        // returns. Nothing relaunches recording after the grant, so the user must start again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 20);
                return;
            }
        }

        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // A positive limit becomes the camera's duration cap in seconds. Zero or less adds no
            // cap.
            if (fileUpload.getDurationMaxSeconds() > 0) {
                Logger.debug(TAG, "max duration video - " + fileUpload.getDurationMaxSeconds());
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, fileUpload.getDurationMaxSeconds());
            }
            File videoFile = MediaStorage.getInstance().getNewVideoFile();
            if (videoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileUri = FileProvider.getUriForFile(this, "com.melvolin.smarrt.provider", videoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else if (Build.VERSION.SDK_INT >= 18) {
                    Uri fileUri = Uri.fromFile(videoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                }
                // Size cap: 1024 × 1024 × 1024 × 3 / 2 = 1610612736 bytes, which is 1.5 GiB. The
                // long literals keep the product from overflowing int.
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024L * 1024L * 1024L * 3 / 2L);
                // Stored even below API 18, where no output file was requested. The result handler
                // then uses it only if the file exists.
                recordedVideoPath = videoFile.getAbsolutePath();
            }
            startActivityForResult(intent, requestCodeRecordVideo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pickVideo() {
        if(!checkLoggedIn()) {
            return;
        }

        // On Android 6.0 and above, the read grant is checked and requested with code 1 if
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasStoragePermission = Application.getInstance().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!hasStoragePermission) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } else {
            hasStoragePermission = true;
        }
        Logger.debug(TAG, "permission: " + hasStoragePermission);
        // The request runs asynchronously, so this call returns and the picker opens only on a
        // later call made after the grant.
        if (!hasStoragePermission) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Only mp4 files that can be opened as streams are offered. Multiple selection is allowed
        // from API 18, but only the first item is used.
        intent.setType("video/mp4");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= 18) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        startActivityForResult(intent, requestCodePickVideo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String errorMessage = null;
        if (resultCode == RESULT_OK) {
            if(requestCode == requestCodeRecordVideo) {
                try {
                    Logger.debug(TAG, "video path " + recordedVideoPath);
                    String videoPath = null;
                    if(data != null && recordedVideoPath != null && new File(recordedVideoPath).exists()) {
                        // The recorder wrote to the requested output file, so ignore the returned data
                        data = null;
                    }
                    // The returned URI is resolved to a path. If that path does not exist on disk,
                    // the requested output file is used instead.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            Logger.debug(TAG, "video record uri " + uri.toString());
                            videoPath = MediaStorage.getInstance().getPathFromUri(uri);
                            Logger.debug(TAG, "resolved path = " + videoPath);
                            File file = new File(videoPath);
                            if (!file.exists()) {
                                videoPath = recordedVideoPath;
                            }
                        } else {
                            videoPath = recordedVideoPath;
                        }
                        // The requested output file is sent to the media scanner and then
                        // forgotten, whichever path was chosen.
                        MediaStorage.getInstance().scanFilePath(recordedVideoPath);
                        recordedVideoPath = null;
                    }
                    // Reached only when data was null or was dropped above. The requested file is
                    // used only if it exists.
                    if (videoPath == null && recordedVideoPath != null) {
                        File f = new File(recordedVideoPath);
                        if (f.exists()) {
                            videoPath = recordedVideoPath;
                        }
                        recordedVideoPath = null;
                    }
                    // VideoEditor is started only on API 16 and above. Older devices just log the
                    // recording.
                    if (Build.VERSION.SDK_INT >= 16) {
                        launchVideoEditor(videoPath, false, false);
                    } else {
                        Logger.debug(TAG, "Not supported yet for android less than 16");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == requestCodeEditVideo) {
                // The edited task gets a new output file in MediaStorage directory 4, named after
                // the current time in milliseconds with an .mp4 suffix.
                final UploadTask video = (UploadTask) data.getSerializableExtra("video_edit");
                video.outputPath = MediaStorage.getInstance().getDirectory(4) + "/" + System.currentTimeMillis() + ".mp4";
                Application.getInstance().showProgress(this, getString(R.string.converting_video));
                // The progress dialog stays up until a callback reports an error or reports that
                // the conversion has finished. Calls that report neither change nothing.
                VideoConverter.getInstance().convert(video, new VideoConverter.ConvertListener() {
                    @Override
                    public void onConvertResult(File file, boolean finished, boolean error) {
                        if (error) {
                            Application.getInstance().dismissProgress(VideoUpload.this);
                            MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_alert), "Error while converting video");
                            Application.getInstance().showDialog(VideoUpload.this, dialog, getString(R.string.dialog_ok_btn));
                        } else if (finished) {
                            // The second view receives the converted task before the progress
                            // dialog is dismissed.
                            showPreparedVideo(video);
                            Application.getInstance().dismissProgress(VideoUpload.this);
                        }
                    }
                });
            } else if (requestCode == requestCodePickVideo) {
                // With multiple selection the URI arrives in clip data, so the first item is taken
                // when getData is null.
                Uri uri = data.getData();
                if (uri == null && Build.VERSION.SDK_INT >= 18 && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    uri = data.getClipData().getItemAt(0).getUri();
                }
                String path = MediaStorage.getInstance().getPathFromUri(uri);
                Logger.debug(TAG, "path: "+path);
                UploadTask video = probeVideo(path);
                if (video != null) {
                    // Logs duration and size in readable units. Example: size 2048000 bytes logs
                    // as 2000.0kb.
                    Logger.debug(TAG, "browse: " + video.path + " " + video.duration + "("+(video.duration/1000f)+"s) " + video.size + "("+(video.size/1024f)+"kb)");
                    Logger.debug(TAG, "max size: " + fileUpload.getSizeMaxKb() + " max duration: " + fileUpload.getDurationMaxSeconds());
                    // Duration is in milliseconds and the limit is in seconds. 95000 ms gives 95.0
                    // s, which fails a 90 s limit. A limit of 0 means no cap, as when recording.
                    float durationSeconds = video.duration/1000;
                    if(video.duration == 0) {
                        // Duration could not be read from the mp4 boxes, ask the platform instead
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(this, uri);
                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // A missing duration key counts as 0 ms, which passes any limit.
                        long timeInmillisec = time != null ? Long.parseLong( time ) : 0;
                        durationSeconds = (float)timeInmillisec / 1000;
                        try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }

                        File file = new File(path);
                        Logger.debug(TAG, "get duration video - "+file.getName()+" "+(timeInmillisec / 1000)+"s, "+file.length()+"B");

                        // Within the limit, the task goes straight to the second view with the
                        // platform duration and a fresh file size, skipping the editor.
                        if(fileUpload.getDurationMaxSeconds() <= 0 || durationSeconds <= fileUpload.getDurationMaxSeconds()) {
                            video.duration = (float) timeInmillisec;
                            video.size = file.length();
                            showPreparedVideo(video);
                        } else {
                            errorMessage = "Durasi video anda melebihi batas maksimal " + fileUpload.getDurationMaxSeconds() + " detik. Silakan untuk edit terlebih dahulu";
                        }
                    } else {
                        // A duration read from the mp4 boxes sends the file to the editor when it
                        // is within the limit. The edited result then returns through
                        // requestCodeEditVideo.
                        if(fileUpload.getDurationMaxSeconds() <= 0 || durationSeconds <= fileUpload.getDurationMaxSeconds()) {
                            launchVideoEditor(video.path, false, false);
                        } else {
                            errorMessage = "Durasi video anda melebihi batas maksimal " + fileUpload.getDurationMaxSeconds() + " detik. Silakan untuk edit terlebih dahulu";
                        }
                    }
                } else {
                    errorMessage = "Sorry, we are currently supporting mp4 video only";
                }
                // All rejection paths share this one alert dialog.
                if(errorMessage != null) {
                    MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_alert), errorMessage);
                    Application.getInstance().showDialog(this, dialog, getString(R.string.dialog_ok_btn));
                }
            }
        }

        // After a successful sign-in, the first view rechecks whether upload is allowed. A
        // cancelled sign-in calls goToMainIfLoggedIn and closes this screen.
        if (requestCode == requestCodeSignIn) {
            if (resultCode == RESULT_OK) {
                ((VideoUploadFirst)uploaderViews[0]).checkUploadAllowed();
            }
            if (resultCode == RESULT_CANCELED) {
                Application.getInstance().goToMainIfLoggedIn();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_uploader_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(toolbar);
        // Applied after setSupportActionBar so that it acts on the installed toolbar.
        Application.getInstance().applyTransparentWindow(this);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        uploaderViews[0] = (ContentView)findViewById(R.id.video_uploader_first);
        uploaderViews[1] = (ContentView)findViewById(R.id.video_uploader_second);

        // Restores the visible view index after recreation. Otherwise the first view is shown.
        if (savedInstanceState != null) {
            currentViewIndex = savedInstanceState.getInt("currentViewNum", 0);
        }
        // Every found view reports to this activity, and only the current one starts visible.
        for (int i = 0; i < uploaderViews.length; i++) {
            ContentView contentView = uploaderViews[i];
            if (contentView != null) {
                contentView.listener = this;
                contentView.setVisibility(currentViewIndex == i ? View.VISIBLE : View.GONE);
            }
        }

        // With settings in the intent, the visible view is filled at once. switchView is given the
        // current index, so no other view is brought in.
        if(getIntent().hasExtra("file_upload_extra")) {
            fileUpload = (UploadMenu) getIntent().getSerializableExtra("file_upload_extra");
            Bundle params = new Bundle();
            params.putSerializable("file_upload_extra", fileUpload);
            switchView(currentViewIndex, false, params, false);
        } else if(getIntent().hasExtra("endpoint_extra")) {
            ContentRequest endpoint = (ContentRequest) getIntent().getSerializableExtra("endpoint_extra");

            // Only a response whose status is "ok", in any case, is parsed into fileUpload and
            // sent to the current view. Any exception is printed, and the finally block always
            // dismisses the progress dialog.
            n.b_2<JSONObject> onSuccess = new n.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    Logger.debug(TAG, response.toString());
                    try {
                        if (response.getString("status").equalsIgnoreCase("ok")) {
                            JSONObject results = response.getJSONObject("results");
                            fileUpload = UploadMenu.parse(results);

                            // The menu may be created before or after the response arrives, so
                            // share visibility is set here as well as in onCreateOptionsMenu.
                            if(fileUpload != null && saveMenuItem != null) {
                                if(fileUpload.getShareUrl() != null) {
                                    saveMenuItem.setVisible(true);
                                } else {
                                    saveMenuItem.setVisible(false);
                                }
                            }

                            Bundle params = new Bundle();
                            params.putSerializable("file_upload_extra", fileUpload);
                            switchView(currentViewIndex, false, params, false);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Application.getInstance().dismissProgress(VideoUpload.this);
                    }
                }
            };

            // A failed request dismisses the progress dialog and shows a generic server error
            // alert.
            n.a_2 onError = new n.a_2() {
                @Override
                public void a(s error) {
                    Logger.error(TAG, error.toString());
                    Application.getInstance().dismissProgress(VideoUpload.this);
                    MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_alert), "Sorry, something error in our server");
                    Application.getInstance().showDialog(VideoUpload.this, dialog, getString(R.string.dialog_ok_btn));
                }
            };

            String accountType = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                    Application.getInstance().getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
            // Accounts in state ACCOUNT_SIGNED_IN POST their stored username, user id and session id.
            // Others send a GET with two empty maps.
            if (accountType.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
                String userName = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_username_prop), "");
                String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_user_id_prop), "");
                String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_session_id_prop), "");
                com.google.a.b.n params = com.google.a.b.n.i().b("username", userName)
                        .b("user_id", userId).b("session_id", sessionId).b();

                // Posts the three stored account values to the endpoint URL. Both callbacks above
                // handle the reply.
                ApiManager.getInstance().postForm(TAG, endpoint.getUrl(), onSuccess, onError, params);
            } else {
                ApiManager.getInstance().getForm(TAG, endpoint.getUrl(), onSuccess, onError,
                        Collections.EMPTY_MAP, Collections.EMPTY_MAP);
            }
        }
        // Registers for upload progress until onDestroy removes the registration.
        Application.getInstance().addListener(ProgressListener.class, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu_screen, menu);

        saveMenuItem = menu.findItem(R.id.menu_text);
        saveMenuItem.setIcon(R.drawable.ic_share_menu);
        saveMenuItem.setTitle("");

        // Share is offered only when the upload settings include a share URL.
        if(fileUpload != null && fileUpload.getShareUrl() != null) {
            saveMenuItem.setVisible(true);
        } else {
            saveMenuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if(uploaderViews != null) {
            ((VideoUploadFirst)uploaderViews[0]).showInterstitial();
        }
        super.onDestroy();
        // Pairs with the registration made in onCreate, so onProgress stops after destruction.
        Application.getInstance().removeListener(ProgressListener.class, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_text:
                // Safe to read fileUpload here, because this item is visible only when fileUpload
                // has a share URL.
                Application.getInstance().shareText(fileUpload.getTitle(), fileUpload.getShareUrl(), null);
                // Each share is recorded twice, once as a tracker event and once as a Firebase
                // event with content "video-upload".
                AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.events,
                        AnalyticsTracker.shareVideo, "video-upload", -1);

                Bundle bundle = new Bundle();
                bundle.putString("content", "video-upload");
                AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.shareVideo, bundle);
                break;
        }

        // Returns true for every item, so any id is treated as consumed.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts as true. Only a denied result under code 1 sets it false, so other request codes,
        // and an empty grantResults, leave it true.
        hasStoragePermission = true;
        Logger.debug(TAG, "onRequestPermissionsResult");
        if (requestCode == 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasStoragePermission = false;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
