/*
 * Describes an upload entry point read from JSON: texts, three image sizes, a schedule window, the
 * allowed file extensions with their MIME types, size and duration limits, and two ContentRequest
 * values for a precheck call and the next upload call. parse reads every key first and only then
 * builds the object, passing part of the values to the constructor and the rest through setters
 * for images, upload parameters, files, template mode and the second description. A missing
 * required key throws JSONException out of parse before an instance exists.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;
import java.util.List;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.StringPair;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMenu extends Item {

	private String title;
	private String description;
	private String programSchedule;
	private String imageSmall;
	private String imageMedium;
	private String imageLarge;
	private boolean onScheduleNow;
	private long scheduleStart;
	private long scheduleEnd;
	private String uploadId;
	private String uploadCategoryId;
	/**
	 * uploadType comes from parameter_upload.upload_type, while typeUpload comes from the
	 * top-level type_upload key; they are separate values.
	 */
	private String uploadType;
	private String typeUpload;
	private String whiteLabelId;
	private List<StringPair> files;
	private ContentRequest nextUpload;
	private int sizeMaxKb;
	private int durationMaxSeconds;
	private ContentRequest precheck;
	private String shareUrl;
	private String description2;
	private String templateMode;
	private boolean allowDirectRecord;
	
	/**
	 * Does not set images, upload info, files, template mode or description2; an instance made
	 * only with this constructor returns null for them, and templateMode can only be filled by
	 * parse since its setter is private.
	 */
	public UploadMenu(String title, String description, String programSchedule, long scheduleStart, 
			long scheduleEnd, boolean onScheduleNow, String typeUpload,
			int sizeMaxKb, int durationMaxSeconds, ContentRequest precheck,
			ContentRequest nextUpload, String shareUrl, boolean allowDirectRecord) {
		this.title = title;
		this.description = description;
		this.programSchedule = programSchedule;
		this.scheduleStart = scheduleStart;
		this.scheduleEnd = scheduleEnd;
		this.onScheduleNow = onScheduleNow;
		this.nextUpload = nextUpload;
		this.typeUpload = typeUpload;
		this.sizeMaxKb = sizeMaxKb;
		this.durationMaxSeconds = durationMaxSeconds;
		this.precheck = precheck;
		this.shareUrl = shareUrl;
		this.allowDirectRecord = allowDirectRecord;
	}
	
	/**
	 * Required keys are next_upload, type_upload, title, description, the three image keys,
	 * onschedule_now, parameter_upload with its four strings, file_extension and next_precheck;
	 * every other key falls back to a default.
	 */
	public static UploadMenu parse(JSONObject json) throws JSONException {
		if ( json == null ) {
			throw new JSONException("null object");
		}
		
		JSONObject nextUploadJson = json.getJSONObject("next_upload");
		
		String typeUpload = json.getString("type_upload");
		String title = json.getString("title");
		String description = json.getString("description");
		String description2 = null;
		if ( json.has("description2") && !json.isNull("description2") ) {
			description2 = json.getString("description2");
		}
		String imageSmall = json.getString("image_small");
		String imageMedium = json.getString("image_medium");
		String imageLarge = json.getString("image_large");
		String programSchedule = null;
		// isNull also covers a missing key, so program_schedule may be absent or null and then
		// stays null.
		if ( !json.isNull("program_schedule") ) {
			programSchedule = json.getString("program_schedule");
		}
		boolean isOnScheduleNow = json.getBoolean("onschedule_now");
		// Defaults to true when the key is absent or JSON null, so only an explicit false turns it
		// off.
		boolean allowDirectRecord = true;
		if ( json.has("allow_direct_record") && !json.isNull("allow_direct_record") ) {
			allowDirectRecord = json.getBoolean("allow_direct_record");
		}
		final ContentRequest next = ContentRequest.fromJson(nextUploadJson);
		
		JSONObject parameterJson = json.getJSONObject("parameter_upload");
		String uploadId = parameterJson.getString("upload_id");
		String uploadCategoryId = parameterJson.getString("upload_category_id");
		String uploadType = parameterJson.getString("upload_type");
		String whiteLabelId = parameterJson.getString("white_label_id");
		
		JSONArray filesJson = json.getJSONArray("file_extension");
		List<StringPair> extensions = new ArrayList<StringPair>();
		// Each element needs both extension and mime_type; one incomplete element throws and
		// aborts the whole parse. The order of the JSON array is kept, and an empty array gives an
		// empty list, not null.
		if ( filesJson.length() != 0 ) {
			for(int index = 0; index < filesJson.length(); index++) {
				JSONObject file = filesJson.getJSONObject(index);
				String extension = file.getString("extension");
				String mime = file.getString("mime_type");
				
				extensions.add(new StringPair(extension, mime));
			}
		}
		// has is true even for a JSON null value, which getInt cannot read, so unlike the checks
		// above these limits only tolerate an absent key; absent means 0.
		int sizeMax = 0;
		if ( json.has("size_max_kb") ) {
			sizeMax = json.getInt("size_max_kb");
		}
		
		int durationMax = 0;
		if ( json.has("duration_max_seconds") ) {
			durationMax = json.getInt("duration_max_seconds");
		}
		
		JSONObject precheckJson = json.getJSONObject("next_precheck");
		ContentRequest precheck = ContentRequest.fromJson(precheckJson);
		
		String shareUrl = null;
		if ( json.has("share_url") && !json.isNull("share_url") ) {
			shareUrl = json.getString("share_url");
		}
		
		String templateMode = ViewTypes.defaultType;
		if ( json.has("template_mode")) {
			templateMode = json.getString("template_mode");
		}
		
		// Schedule bounds are read as raw longs, each defaulting to 0 when its key is absent; e.g.
		// only schedule_datetime_start present gives an end of 0.
		long start = 0;
		if ( json.has("schedule_datetime_start") ) {
			start = json.getLong("schedule_datetime_start");
		}
		long end = 0;
		if ( json.has("schedule_datetime_end") ) {
			end = json.getLong("schedule_datetime_end");
		}
		
		UploadMenu uploadMenu = new UploadMenu(title, description, programSchedule, 
				start, end, isOnScheduleNow, typeUpload, 
				sizeMax, durationMax, precheck, 
				next, shareUrl, allowDirectRecord);
		uploadMenu.setImages(imageSmall, imageMedium, imageLarge);
		uploadMenu.setUploadInfo(uploadId, uploadCategoryId, uploadType, whiteLabelId);
		uploadMenu.setFiles(extensions);
		uploadMenu.setTemplateMode(templateMode);
		// The null check keeps description2 unset when the key was absent or JSON null, leaving
		// getDescription2 null.
		if ( description2 != null ) {
			uploadMenu.setDescription2(description2);
		}
		return uploadMenu;
	}

	private void setTemplateMode(String templateMode) {
		this.templateMode = templateMode;
	}
	
	public String getTemplateMode() {
		return templateMode;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public void setImages(String imageSmall, String imageMedium, String imageLarge) {
		this.imageLarge = imageLarge;
		this.imageMedium = imageMedium;
		this.imageSmall = imageSmall;
	}
	
	public void setUploadInfo(String uploadId, String uploadCategoryId, String uploadType, String whiteLabelId) {
		this.uploadId = uploadId;
		this.uploadCategoryId = uploadCategoryId;
		this.uploadType = uploadType;
		this.whiteLabelId = whiteLabelId;
	}
	
	public void setFiles(List<StringPair> files) {
		this.files = files;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getProgramSchedule() {
		return programSchedule;
	}

	public String getImageSmall() {
		return imageSmall;
	}

	public String getImageMedium() {
		return imageMedium;
	}

	public String getImageLarge() {
		return imageLarge;
	}
	
	public boolean isOnScheduleNow() {
		return onScheduleNow;
	}

	public String getUploadId() {
		return uploadId;
	}

	public String getUploadCategoryId() {
		return uploadCategoryId;
	}

	public String getUploadType() {
		return uploadType;
	}

	public String getWhiteLabelId() {
		return whiteLabelId;
	}

	public ContentRequest getPrecheck() {
		return precheck;
	}

	public int getSizeMaxKb() {
		return sizeMaxKb;
	}

	public int getDurationMaxSeconds() {
		return durationMaxSeconds;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getDescription2() {
		return description2;
	}
	
	public boolean isAllowDirectRecord() {
		return allowDirectRecord;
	}
}
