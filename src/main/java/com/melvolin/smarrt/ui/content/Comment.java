/*
 * Holds one user comment parsed from JSON: author, text, timestamp, edit and delete follow-up
 * requests, optional attached data and a mutable list of replies. fromJson requires most fields
 * and throws JSONException when one is missing; the optional ones fall back to false, 0 or null.
 * After parsing, the comment changes only through setters and the reply methods. addReply puts a
 * reply at the front, addReplies appends a batch at the end, and expanded starts false and changes
 * only through setExpanded.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvolin.smarrt.ui.content2.ContentRequest;

public class Comment extends Item {

    private long id;
    private String userName;
    private String userPicture;
    private String text;
    private Date date;
    private String dateString;
    private boolean editedByAdmin;
    private boolean mine;
    private boolean hasEdited;

    private boolean hasMoreText;
    private String moreTextUrl;

    /**
     * Filled by fromJson through setters only when the key exists and is not JSON null; otherwise
     * each stays null.
     */
    private String dataUrl = null;
    private String dataScreenshot = null;
    private String dataAdditionalInfo = null;

    private ContentRequest nextEdit;
    private ContentRequest nextDelete;

    /**
     * 0 when "total_comment" is missing or JSON null; setTotalComments can change it later.
     */
    private int totalComments;

    /**
     * Starts as an empty list in the constructor; setReplies can replace it with any list.
     */
    private ArrayList<Comment> replies;
    private boolean expanded;

    public Comment(long id, String userName, String userPicture, String text, Date date, String dateString, boolean mine,
                   boolean hasEdited, boolean hasMoreText, String moreTextUrl, boolean editedByAdmin,
                   ContentRequest nextEdit, ContentRequest nextDelete, int totalComments) {
        this.id = id;
        this.userName = userName;
        this.userPicture = userPicture;
        this.text = text;
        this.date = date;
        this.dateString = dateString;
        this.editedByAdmin = editedByAdmin;
        this.mine = mine;
        this.hasEdited = hasEdited;
        this.hasMoreText = hasMoreText;
        this.moreTextUrl = moreTextUrl;
        this.nextEdit = nextEdit;
        this.nextDelete = nextDelete;
        this.totalComments = totalComments;

        this.replies = new ArrayList<>();
        this.expanded = false;
    }

    /**
     * There is no catch here: any missing required key or bad value goes straight to the caller.
     */
    public static Comment fromJson(JSONObject json) throws JSONException {
        if (json == null)
            throw new JSONException("null object");

        // The timestamp arrives as a string; a non-numeric value throws NumberFormatException,
        // which is not a JSONException.
        long dateMillis = Long.parseLong(json.getString("comment_date_utc"));

        // fix for when timestamp resolution is seconds
        if (dateMillis < 1000000000000L)
            dateMillis = dateMillis * 1000;

        // Example: 86400 is below 1000000000000, so it is treated as seconds and becomes 86400000
        // ms; a value already in milliseconds stays as it is.
        Date date = new Date(dateMillis);
        ContentRequest nextEdit = null;
        ContentRequest nextDelete = null;

        if (json.has("next_edit") && !json.isNull("next_edit"))
            nextEdit = ContentRequest.fromJson(json.getJSONObject("next_edit"));

        if (json.has("next_delete") && !json.isNull("next_delete"))
            nextDelete = ContentRequest.fromJson(json.getJSONObject("next_delete"));

        // These two flags are checked with has only, unlike the fields around them, so an explicit
        // JSON null reaches getBoolean, which throws.
        boolean editedByAdmin = false;
        if (json.has("edited_by_admin"))
            editedByAdmin = json.getBoolean("edited_by_admin");

        boolean hasEdited = false;
        if (json.has("has_edited"))
            hasEdited = json.getBoolean("has_edited");

        int totalComments = 0;
        if (json.has("total_comment") && !json.isNull("total_comment"))
            totalComments = json.getInt("total_comment");

        // Comment id, user name, picture, text, date string, is_me, has_more_text and
        // more_text_url are all required; a missing one throws before any object is built.
        Comment comment = new Comment(
                json.getLong("comment_id"),
                json.getString("user_fullname"),
                json.getString("user_url_picture"),
                json.getString("comment_text"),
                date,
                json.getString("comment_date_string"),
                json.getBoolean("is_me"),
                hasEdited,
                json.getBoolean("has_more_text"),
                json.getString("more_text_url"),
                editedByAdmin,
                nextEdit,
                nextDelete,
                totalComments
        );

        if (json.has("data_url") && !json.isNull("data_url"))
            comment.setDataUrl(json.getString("data_url"));
        if (json.has("data_screenshot") && !json.isNull("data_screenshot"))
            comment.setDataScreenshot(json.getString("data_screenshot"));
        if (json.has("data_additional_info") && !json.isNull("data_additional_info"))
            comment.setDataAdditionalInfo(json.getString("data_additional_info"));

        return comment;
    }

    public long getId() {
        return id;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    /**
     * Inserts at index 0, so the reply added most recently comes first; addReplies appends at the
     * end instead.
     */
    public void addReply(Comment reply) {
        replies.add(0, reply);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReplies(ArrayList<Comment> replies) {
        this.replies = replies;
    }

    public void setHasMoreText(boolean hasMoreText) {
        this.hasMoreText = hasMoreText;
    }

    public String getUserName() {
        return userName;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    /**
     * Appends after any existing replies; it throws NullPointerException if setReplies stored null
     * or the argument is null.
     */
    public void addReplies(ArrayList<Comment> replies) {
        this.replies.addAll(replies);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public void setDataScreenshot(String dataScreenshot) {
        this.dataScreenshot = dataScreenshot;
    }

    public String getText() {
        return text;
    }

    public void setDataAdditionalInfo(String dataAdditionalInfo) {
        this.dataAdditionalInfo = dataAdditionalInfo;
    }

    public String getDateString() {
        return dateString;
    }

    public boolean isMine() {
        return mine;
    }

    public String getMoreTextUrl() {
        return moreTextUrl;
    }

    public ContentRequest getNextEdit() {
        return nextEdit;
    }

    public ContentRequest getNextDelete() {
        return nextDelete;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public String getDataScreenshot() {
        return dataScreenshot;
    }

    public String getDataAdditionalInfo() {
        return dataAdditionalInfo;
    }

    public boolean isEditedByAdmin() {
        return editedByAdmin;
    }

    public boolean hasEdited() {
        return hasEdited;
    }

    public boolean hasMoreText() {
        return hasMoreText;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this comment's replies.
     */
    public ArrayList<Comment> getReplies() {
        return replies;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
