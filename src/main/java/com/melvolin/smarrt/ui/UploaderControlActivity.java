/*
 * Shows one upload transfer and lets the user start, pause, resume or cancel it through a bound
 * FileUploadService. onCreate wires the views, registers the activity as a ProgressListener with
 * the Application and binds the service. onServiceConnected then reads the transfer id from the
 * launching intent, fetches its UploadTask and fills the screen through showTaskDetails. Service
 * callbacks arrive in onProgress, which updates the bar, the button label and the shared paused
 * and completed flags, and may show an info or alert dialog. Button clicks read those same flags
 * to pick the service action, and onDestroy removes the listener and unbinds, undoing onCreate.
 */
package com.melvolin.smarrt.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.InterfaceClass;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ProgressListener;
import com.melvolin.smarrt.service.FileUploadService;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.ui.content2.UploadTask;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.io.File;

public class UploaderControlActivity extends SingleInstanceActivity
        implements ServiceConnection, View.OnClickListener, ProgressListener {
    public static String TAG = UploaderControlActivity.class.getSimpleName();
    public static String EXTRA_TRANSFER_ID = "transfer_id_extra";

    private Toolbar toolbar;
    private TextView nameText;
    private TextView durationText;
    private TextView sizeText;
    private TextView commentText;
    private EditText commentEdit;
    private TextView percentText;
    private ProgressBar progressBar;
    private Button cancelButton;
    private Button startStopButton;
    private View thanksPanel;
    private View controlPanel;
    private UploadTask uploadTask;
    private FileUploadService uploadService;

    /**
     * Id of the transfer being controlled; -1 means none, and the first start click then creates
     * an upload and stores the id the service returns.
     */
    private int transferId = -1;
    /**
     * True while the start/stop button offers Pause, that is after a start was sent or the task
     * was found in the running state; onClick flips it on each press.
     */
    private boolean paused = false;
    /**
     * Once set, the cancel button closes the screen directly instead of asking whether to stop the
     * upload.
     */
    private boolean completed = false;
    int statusCode = -1;

    /**
     * The id put here is read back in onServiceConnected and used in onProgress to drop callbacks
     * for other transfers.
     */
    public static Intent createIntent(final Context context, int transferId) {
        Intent intent = new Intent(context, UploaderControlActivity.class);
        intent.putExtra(EXTRA_TRANSFER_ID, transferId);
        return intent;
    }

    /**
     * Requires uploadTask to be non-null, so it is only called from onServiceConnected after the
     * null check.
     */
    private void showTaskDetails() {
        File file = new File(uploadTask.path);

        nameText.setText(file.getName());

        String durationStr = "Unknown";
        String sizeStr = "";
        // With metadata the duration is divided by the integer 1000 before rounding; without it
        // the division is by 1000f, so 1499 gives round(1.499) = 1 and shows "1 seconds".
        if (uploadTask.metadata != null) {
            durationStr = String.format("%s seconds",
                    String.valueOf(Math.round(uploadTask.duration / 1000)));
            sizeStr = String.format("~%s",
                    AppUtils.formatFileSize(uploadTask.size));
        } else {
            // A duration under 500, such as 400, rounds to 0 here and leaves the text as
            // "Unknown".
            if (Math.round(uploadTask.duration / 1000f) != 0) {
                durationStr = String.format("%s seconds",
                        String.valueOf(Math.round(uploadTask.duration / 1000f)));
            }
            sizeStr = String.format("~%s",
                    AppUtils.formatFileSize(uploadTask.size));
        }

        durationText.setText(durationStr);
        sizeText.setText(sizeStr);

        commentText.setVisibility(View.VISIBLE);
        commentEdit.setVisibility(View.INVISIBLE);

        // A missing comment is shown as "-" so the field never appears blank.
        commentText.setText(uploadTask.userComment != null ? uploadTask.userComment : "-");

        progressBar.setProgress(0);
        percentText.setText("0%");
        // A progress of -1 means nothing has been recorded yet, and the bar keeps the 0% set just
        // above.
        if (uploadTask.progress != -1) {
            progressBar.setProgress(uploadTask.progress);
            percentText.setText(uploadTask.progress + "%");
        }

        // Sets the button label and the paused flag from the stored status: 0 offers Pause, 2
        // offers Resume, 3 marks the task completed, and any other value offers Start.
        if (uploadTask.status == 0) {
            paused = true;
            startStopButton.setText(getString(R.string.upload_pause_btn));
        } else if (uploadTask.status == 2) {
            paused = false;
            startStopButton.setText(getString(R.string.upload_resume_btn));
        } else if (uploadTask.status == 3) {
            paused = false;
            completed = true;
            startStopButton.setText(R.string.upload_complete_btn);
            startStopButton.setEnabled(false);
            // Returning here skips the re-enable below, so a completed task keeps its button
            // disabled.
            return;
        } else {
            startStopButton.setText(getString(R.string.upload_start_btn));
        }

        startStopButton.setEnabled(true);
    }

    @Override
    public void onProgress(int transferId, int progress, int statusCode) {
        Logger.debug(TAG, "progress -- " + transferId + " " + progress + " " + statusCode);
        if (transferId != getIntent().getIntExtra(EXTRA_TRANSFER_ID, -1)) {
            return;
        }
        this.statusCode = statusCode;
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");

        boolean finish = false;
        String alertMsg = null;
        String infoMsg = null;

        switch (statusCode) {
            // Running sets paused to true, so the next click on the start/stop button sends a
            // pause.
            case InterfaceClass.RUNNING_STATE:
                paused = true;
                break;
            case InterfaceClass.CREATED_STATE:
            case InterfaceClass.SERVER_ERROR_STATE:
                break;
            case InterfaceClass.INTERNAL_ERROR_STATE:
                infoMsg = getString(R.string.upload_internal_error_msg);
                paused = false;
                startStopButton.setText(getString(R.string.upload_resume_btn));
                break;
            case InterfaceClass.PAUSED_STATE:
                paused = false;
                startStopButton.setText(getString(R.string.upload_resume_btn));
                break;
            case InterfaceClass.COMPLETED_STATE:
                infoMsg = getString(R.string.upload_completed_msg);
                startStopButton.setText(getString(R.string.upload_completed_msg2));
                startStopButton.setEnabled(false);
                paused = false;
                completed = true;
                controlPanel.setVisibility(View.GONE);
                thanksPanel.setVisibility(View.VISIBLE);
                break;
            case InterfaceClass.SESSION_ERROR_STATE:
                alertMsg = getString(R.string.upload_session_error_msg);
                break;
            case InterfaceClass.ERROR_FILE_UPLOAD_QUOTA_EXCEEDED:
                alertMsg = getString(R.string.upload_quota_exceeded_msg);
                paused = false;
                finish = true;
                break;
            case InterfaceClass.ERROR_FILE_UPLOAD_OUTSIDE_SCHEDULE:
                alertMsg = getString(R.string.upload_outside_schedule_msg);
                paused = false;
                finish = true;
                break;
            case InterfaceClass.CRC_ERROR_STATE:
                alertMsg = getString(R.string.upload_crc_error_msg);
                break;
            case InterfaceClass.ERROR_INVALID_SESSION:
                paused = false;
                finish = true;
                alertMsg = getString(R.string.upload_session_error_msg);
                break;
            default:
                alertMsg = "Error: " + statusCode;
        }

        // Each case sets at most one of the two messages; an unrecognized code falls to default
        // and shows "Error: " followed by the code as an alert.
        if (infoMsg != null) {
            final MessageDialog messageDialog = new MessageDialog(1,
                    Application.getInstance().getString(R.string.dialog_title_info), infoMsg);
            Application.getInstance().showDialog(UploaderControlActivity.this, messageDialog,
                    getString(R.string.dialog_ok_btn));
        } else if (alertMsg != null) {
            // The anonymous listener can only capture effectively final locals, and finish is
            // reassigned in the switch, so its value is copied into a final variable first.
            final boolean finishFinall = finish;
            Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                @Override
                public void onButtonClick(Dialog2 dialog) {
                    dialog.dismiss();

                    // For quota, schedule and invalid-session errors the screen closes only after
                    // the user dismisses the alert.
                    if (finishFinall) {
                        finish();
                    }
                }
            };
            final MessageDialog messageDialog = new MessageDialog(1,
                    Application.getInstance().getString(R.string.dialog_title_alert), alertMsg);
            Application.getInstance().showDialog(UploaderControlActivity.this, messageDialog,
                    getString(R.string.dialog_ok_btn), listener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_stop_btn:
                // Clicks before the service connects, or after it disconnects, are ignored here.
                if (uploadService == null) {
                    break;
                }
                // The label and the paused flag change before the service call, so if the call
                // throws, the exception is only printed and the UI still shows the new state.
                try {
                    if (!paused) {
                        startStopButton.setText(R.string.upload_pause_btn);
                        paused = true;
                        // On the first start no transfer exists yet, so one is created from the
                        // task; later starts resume the existing id.
                        if (transferId == -1) {
                            transferId = uploadService.createUpload(uploadTask);
                        } else {
                            uploadService.controlUpload(transferId, FileUploadService.ACTION_START);
                        }
                    } else {
                        startStopButton.setText(getString(R.string.upload_resume_btn));
                        paused = false;
                        uploadService.controlUpload(transferId, FileUploadService.ACTION_PAUSE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.stop_btn:
                uploadService.controlUpload(transferId, FileUploadService.ACTION_STOP);
                finish();
                break;

            case R.id.cancel_btn:
                // While the upload is unfinished the user must confirm before a stop is sent and
                // the screen closes; "No" only dismisses the dialog.
                if (!completed) {
                    new MaterialDialog.Builder(UploaderControlActivity.this)
                    .title("Info")
                    .content("Do you want to cancel?")
                    .positiveText("Yes")
                    .negativeText("No")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            uploadService.controlUpload(transferId, FileUploadService.ACTION_STOP);
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    })
                    .show();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploader_control_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameText = (TextView) findViewById(R.id.name_tx);
        durationText = (TextView) findViewById(R.id.duration_tx);
        sizeText = (TextView) findViewById(R.id.size_tx);
        commentText = (TextView) findViewById(R.id.comment_tx);
        commentEdit = (EditText) findViewById(R.id.comment_ed);
        percentText = (TextView) findViewById(R.id.bar_procentase_tx);
        progressBar = (ProgressBar) findViewById(R.id.bar_upload);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        thanksPanel = findViewById(R.id.thanks_panel);
        controlPanel = findViewById(R.id.controll_panel);

        cancelButton.setOnClickListener(this);

        startStopButton = (Button) findViewById(R.id.start_stop_btn);
        startStopButton.setOnClickListener(this);

        (findViewById(R.id.stop_btn)).setOnClickListener(this);

        Application.getInstance().addListener(ProgressListener.class, this);
        Application.getInstance().bindService(FileUploadService.getStartIntent(Application.getInstance()),
                this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Application.getInstance().removeListener(ProgressListener.class, this);
        Application.getInstance().unbindService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes any VideoUpload activity that BaseStackActivity finds when this screen comes to
        // the front.
        Activity activity = BaseStackActivity.findActivity(VideoUpload.class);
        if (activity != null)
            activity.finish();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The transfer id is read here rather than in onCreate, and the task is looked up through
        // the newly bound service.
        this.transferId = getIntent().getIntExtra(EXTRA_TRANSFER_ID, -1);
        uploadService = ((FileUploadService.UploadBinder) service).getService();
        uploadTask = uploadService.getUploadTask(transferId);

        // With no task for this id there is nothing to show, and showTaskDetails would dereference
        // null, so the screen closes.
        if (uploadTask == null) {
            finish();
            return;
        }

        Logger.debug(TAG, uploadTask.describe());

        showTaskDetails();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the reference makes later start/stop clicks return early.
        uploadService = null;
    }
}
