/*
 * Routes an incoming deep-link URL to a native screen by looking for a keyword among its path
 * segments. If no keyword matches, it falls back to a web view that shows the whole URL. onCreate
 * builds the target intent from fixed segment positions and an API base URL, starts it and then
 * finishes itself. Any exception on the way, including a missing data URI or too few segments, is
 * caught and turns the screen into an info panel whose button closes the activity.
 */
package com.melvolin.smarrt.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.util.Logger;
import java.util.List;

import tr.xip.errorview.ErrorView;
import tr.xip.errorview.c_2;

public class DeepLinkHTTPActivity extends SingleInstanceActivity {
	
	private static final String logTag = DeepLinkHTTPActivity.class.getSimpleName();
	private ErrorView errorView;
	
	// Shows an info screen that closes the activity when confirmed
	private void showUnsupportedUrlError() {
		errorView.setErrorTitle("Info");
		errorView.setErrorSubtitle("URL ini tidak dapat dibuka pada aplikasi Media Hub");
		errorView.setRetryButtonText("OK");
		// The anonymous listener's a() only calls finish(), so the user can only leave this
		// screen, not retry.
		errorView.setOnRetryListener(new c_2() {
			@Override
			public void a() {
				finish();
			}
		});
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deeplink);
		errorView = (ErrorView) findViewById(R.id.error_view);
		
		try {
			Application.getInstance().showProgress(this, null);
			Intent nextPage = null;
			Uri data = this.getIntent().getData();
			List<String> segments = data.getPathSegments();
			Logger.debug(logTag,"segments - "+segments.size());
				
				
				// Keywords are checked in this order, so a path containing both video and quiz
				// opens the video screen. With segments [a, b, c, d, e], deeplink is d and
				// contentId is e. A path with fewer than five segments throws
				// IndexOutOfBoundsException and lands in the catch block.
				if (segments.contains("video")){
					String deeplink = segments.get(3);
					String contentId = segments.get(4);
					String url = ApiManager.getInstance().getVersionedUrl()+"/sdk/video-detail/"+deeplink+"/"+contentId;
					Logger.debug(logTag,"url - "+url);
					nextPage = VODDetailsActivity.createEndpointIntent(this, 
							new ContentRequest(ContentType.video_streaming, url, 
									1, 
									false));
				}else if(segments.contains("quiz")){
					String id = segments.get(4);
					String url = ApiManager.getInstance().getVersionedUrl()+"/sdk/quiz-question/"+id+"/1";
					Logger.debug(logTag,"url - "+url);
					nextPage = QuizDetailsActivity.createIntent(this,  new ContentRequest(ContentType.list_question_quiz, url, 1, false), null);
				}else if(segments.contains("voting")){
					String id = segments.get(4);
					String url = ApiManager.getInstance().getVersionedUrl()+"/sdk/voting-question/"+id+"/1";
					Logger.debug(logTag,"url - "+url);
					nextPage = VotingDetailsActivity.createIntent(this, 
							new ContentRequest(ContentType.list_question_voting, url, 
									1, 
									false), null);
				}else if(segments.contains("upload")){
					// Unlike the other branches, the id comes from index 3 and the URL is built
					// from pushOpenMenuUrl, with the index-4 segment prefixed by upload-.
					String id = segments.get(3);
					String channelId = "upload-"+segments.get(4);
					String url = ApiManager.getInstance().pushOpenMenuUrl + "/"+id+"/"+channelId;
					nextPage = VideoUpload.createEndpointIntent(this, 
							new ContentRequest(ContentType.upload_menu, url, 
									1, 
									false));
				}
				// Progress is dismissed before navigating on both the matched and fallback paths.
				// The catch block does the same when anything above throws.
				Application.getInstance().dismissProgress(this);
				if (nextPage != null){
					this.startActivity(nextPage);
				}else{
					// No keyword matched, so the full original URL is opened in the in-app web
					// view.
					this.startActivity(WebviewActivity.createIntent(this, "Media Hub", data.toString()));
				}
				// The router closes itself, so Back from the target screen does not return to this
				// layout.
				finish();
				
		} catch (Exception e) {
			e.printStackTrace();
			Application.getInstance().dismissProgress(this);
			showUnsupportedUrlError();
		}
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
