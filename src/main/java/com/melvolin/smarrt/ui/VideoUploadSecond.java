/*
 * Shows the file name, duration and size of one UploadTask passed to setParams, and drives its
 * upload through FileUploadService, which is bound while the view is attached to a window and
 * reached through uploadService. The start/stop button creates the upload on its first press and
 * keeps the returned uploadId, then alternates start and pause through controlUpload; the cancel
 * and stop buttons send ACTION_STOP and close the screen. onUploadProgress accepts only reports
 * for uploadId and updates the bar, the button and the panels, opening a message dialog for
 * completion and for error statuses. The click handlers rely on onServiceConnected having set
 * uploadService, which is null before that and after detaching.
 */
package com.melvolin.smarrt.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f_2;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.InterfaceClass;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.service.FileUploadService;
import com.melvolin.smarrt.ui.content2.ContentView;
import com.melvolin.smarrt.ui.content2.UploadTask;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.io.File;

/**
 * Upload screen for one UploadTask. It binds to FileUploadService while attached, then controls the
 * upload by uploadId and shows the statuses reported through onUploadProgress.
 */
public class VideoUploadSecond extends ContentView implements ServiceConnection, View.OnClickListener {
	private final String tag = VideoUploadSecond.class.getSimpleName();
	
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
	 * Stays -1 until the first start press receives an id from createUpload, so onUploadProgress
	 * drops every report that arrives before then.
	 */
	private int uploadId = -1;
	
	/**
	 * True after a start or resume press, while the button shows the pause label, so the next
	 * press pauses; false means the next press creates or resumes the upload.
	 */
	private boolean paused = false;
	
	/**
	 * Last status code passed to onUploadProgress, read by the cancel button to choose between
	 * closing at once and asking first.
	 */
	int uploadStatus = -1;
	
	public VideoUploadSecond(Context context) {
		super(context);
	}
	
	public VideoUploadSecond(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VideoUploadSecond(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void refresh() {
		super.refresh();
	}
	
	public void onUploadProgress(int uploadId, int progress, int statusCode) {
		Logger.debug(tag, "progress -- " + uploadId + " " + progress + " " + statusCode);
		// A report whose id differs from this view's upload changes nothing, not even the progress
		// bar.
		if (uploadId != this.uploadId) {
			return;
		}
		uploadStatus = statusCode;
		progressBar.setProgress(progress);
		percentText.setText(progress + "%");
		
		String alert = null;
		String info = null;
		Dialog2.OnButtonClick dialogListener = null;
		// Running, created and server-error reports only move the bar and percentage set above.
		switch (statusCode) {
		case InterfaceClass.RUNNING_STATE:
		case InterfaceClass.CREATED_STATE:
		case InterfaceClass.SERVER_ERROR_STATE:
			break;
		case InterfaceClass.PAUSED_STATE:
			startStopButton.setText(Application.getInstance().getString(R.string.upload_resume_btn));
			// Cleared so that the next start/stop press takes the resume branch and sends
			// ACTION_START.
			paused = false;
			break;
		case InterfaceClass.COMPLETED_STATE:
			info = Application.getInstance().getString(R.string.upload_completed_msg);
			startStopButton.setText(Application.getInstance().getString(R.string.upload_complete_btn));
			// Disabled so that a finished upload cannot be started or paused again.
			startStopButton.setEnabled(false);
			// Hide control panel, show 'thanks' panel
			controlPanel.setVisibility(View.GONE);
			thanksPanel.setVisibility(View.VISIBLE);
			break;
		case InterfaceClass.CRC_ERROR_STATE:
			alert = Application.getInstance().getString(R.string.upload_crc_error_msg);
			break;
		case InterfaceClass.SESSION_ERROR_STATE:
			alert = Application.getInstance().getString(R.string.upload_session_error_msg);
			break;
		case InterfaceClass.INTERNAL_ERROR_STATE:
			info = Application.getInstance().getString(R.string.upload_internal_error_msg);
			startStopButton.setText(Application.getInstance().getString(R.string.upload_resume_btn));
			paused = false;
			break;
		case InterfaceClass.ERROR_INVALID_SESSION:
			info = Application.getInstance().getString(R.string.upload_session_error_msg);
			// For these three statuses, dismissing the info dialog also closes the screen; the
			// other info cases pass a null dialogListener.
			dialogListener = new Dialog2.OnButtonClick() {
				
				@Override
				public void onButtonClick(Dialog2 dialog) {
					dialog.dismiss();
					listener.closeScreen();
				}
			};
			paused = false;
			break;
		case InterfaceClass.ERROR_FILE_UPLOAD_QUOTA_EXCEEDED:
			info = Application.getInstance().getString(R.string.upload_quota_exceeded_msg); 
			dialogListener = new Dialog2.OnButtonClick() {
				
				@Override
				public void onButtonClick(Dialog2 dialog) {
					dialog.dismiss();
					listener.closeScreen();
				}
			};
			paused = false;
			break;
		case InterfaceClass.ERROR_FILE_UPLOAD_OUTSIDE_SCHEDULE:
			info = Application.getInstance().getString(R.string.upload_outside_schedule_msg); 
			dialogListener = new Dialog2.OnButtonClick() {
				
				@Override
				public void onButtonClick(Dialog2 dialog) {
					dialog.dismiss();
					listener.closeScreen();
				}
			};
			paused = false;
			break;
		default:
			 // Any status without a case, for example 42, becomes the alert text "Error: 42".
			 alert = "Error: " + statusCode;
		}
	
		// Info takes precedence, and an alert is shown only when no info was set; the alert's
		// button always closes the screen.
		if (info != null) {
			MessageDialog dialog = new MessageDialog(1, Application.getInstance().getString(R.string.dialog_title_info), info);
			listener.showMessageDialog(dialog, dialogListener);
		} else if (alert != null) {
			Dialog2.OnButtonClick buttonListener = new Dialog2.OnButtonClick() {
				
				@Override
				public void onButtonClick(Dialog2 dialog) {
					dialog.dismiss();
					listener.closeScreen();
				}
			};
			MessageDialog dialog = new MessageDialog(1, Application.getInstance().getString(R.string.dialog_title_alert), alert);
			listener.showMessageDialog(dialog, buttonListener);
		}
	}
	
	
	@Override
	public String getHeaderName() {
		return getResources().getString(R.string.video_uploader);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// Status 3 closes the screen directly; any other status, including -1 before any
			// report, asks for confirmation first.
			if (uploadStatus == 3) {
				listener.closeScreen();
			} else {
				// The host listener is cast to Activity, so it must be an Activity or this throws
				// ClassCastException; the first callback stops the upload and closes the screen,
				// and the second does nothing.
				new f_2.a_2(((Activity) listener))
				.a(Application.getInstance().getString(R.string.dialog_title_info))
				.b(Application.getInstance().getString(R.string.cancel_confirmation))
				.c(Application.getInstance().getString(R.string.yes_btn))
				.d(Application.getInstance().getString(R.string.no_btn))
				.a(new f_2.j() {
					@Override
					public void a(f_2 materialDialog, b_2 dialogAction) {
						uploadService.controlUpload(uploadId, FileUploadService.ACTION_STOP);
						listener.closeScreen();
					}
				})
				.b(new f_2.j() {
					@Override
					public void a(f_2 materialDialog, b_2 dialogAction) {

					}
				})
				.c();
			}
			break;
		case R.id.start_stop_btn:
			if (!paused) {
				try {
				startStopButton.setText(Application.getInstance().getString(R.string.upload_pause_btn));
				paused = true;
				// The first press freezes the comment: a non-empty text is stored into
				// uploadTask.userComment before createUpload receives the task, while an empty
				// text shows "-" and leaves userComment unchanged.
				if (uploadId == -1) {
					commentText.setText(!commentEdit.getText().toString().isEmpty() ? (uploadTask.userComment = commentEdit.getText().toString()) : "-");
					commentText.setVisibility(View.VISIBLE);
					commentEdit.setVisibility(View.INVISIBLE);
					uploadId = uploadService.createUpload(uploadTask);
				} else {
					uploadService.controlUpload(uploadId, FileUploadService.ACTION_START);
				}
				} catch (Exception e) {
					e.printStackTrace();
					startStopButton.setText(Application.getInstance().getString(uploadId == -1 ? R.string.send_btn : R.string.upload_resume_btn));
					paused = false;
				}
			} else {
				startStopButton.setText(Application.getInstance().getString(R.string.upload_resume_btn));
				paused = false;
				uploadService.controlUpload(uploadId, FileUploadService.ACTION_PAUSE);
			}
			
			break;
		// Unlike cancel, this stops the upload without confirmation.
		case R.id.stop_btn:
			uploadService.controlUpload(uploadId, FileUploadService.ACTION_STOP);
			listener.closeScreen();
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nameText = ((TextView) findViewById(R.id.name_tx));
		durationText = ((TextView) findViewById(R.id.duration_tx));
		sizeText = ((TextView) findViewById(R.id.size_tx));
		commentText = ((TextView) findViewById(R.id.comment_tx));
		commentEdit = ((EditText) findViewById(R.id.comment_ed));
		percentText = ((TextView) findViewById(R.id.bar_procentase_tx));
		progressBar = ((ProgressBar) findViewById(R.id.bar_upload));
		cancelButton = ((Button) findViewById(R.id.cancel_btn));
		startStopButton = ((Button) findViewById(R.id.start_stop_btn));
		thanksPanel = findViewById(R.id.thanks_panel);
		controlPanel = findViewById(R.id.controll_panel);
		
		cancelButton.setOnClickListener(this);
		startStopButton.setOnClickListener(this);
		findViewById(R.id.stop_btn).setOnClickListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
		// onServiceConnected, not during this call.
		Application.getInstance().bindService(FileUploadService.getStartIntent(Application.getInstance()), this, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Unbinding clears the connection, and the reference is then cleared so that later clicks
		// cannot reach a service that was unbound.
		Application.getInstance().unbindService(this);
		uploadService = null;
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder binder) {
		uploadService = ((FileUploadService.UploadBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		uploadService = null;
	}
	
	@Override
	public void setParams(Bundle args) {
		// Reads the task stored under "video_edit"; the views written below must already be found
		// by onFinishInflate.
		uploadTask = (UploadTask) args.getSerializable("video_edit");
		File file = new File(uploadTask.path);
		nameText.setText(file.getName());
		String duration;
		String size;
		if (uploadTask.metadata != null) {
			// With metadata, integer division truncates, so 5999 ms shows "5 seconds".
			duration = String.format("%s seconds", (String.valueOf(Math.round((uploadTask.duration / 1000L)))));
			size = String.format("~%s", AppUtils.formatFileSize(uploadTask.size));
		} else {
			duration = "Unknown";
			// Without metadata, float division is rounded: 5999 ms shows "6 seconds", while
			// anything under 500 ms rounds to 0 and stays "Unknown".
			if (Math.round(uploadTask.duration / 1000F) != 0) {
				duration = String.format("%s seconds", (String.valueOf(Math.round((uploadTask.duration / 1000F)))));
			}
			size = String.format("~%s", AppUtils.formatFileSize(uploadTask.size));
		}
		
		
		durationText.setText(duration);
		sizeText.setText(size);
		
		// Returns the bar and the button to their send state for the new task.
		progressBar.setProgress(0);
		percentText.setText("0%");
		startStopButton.setText(Application.getInstance().getString(R.string.send_btn));
		startStopButton.setEnabled(true);
		Logger.debug(tag, uploadTask.describe());
	}
	
	
}
