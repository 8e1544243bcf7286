/*
 * Holds one page of a scheduled question set parsed from JSON: its questions, timer and schedule
 * settings, whether an answer may be submitted, optional interstitial ads and a request for the
 * next page. fromJson turns the required list into QuizQuestion objects and reads the
 * submit-permission fields with defaults. It then builds the item through the constructor and
 * attaches interstitials and next_page with setters. A missing required key throws JSONException
 * out of fromJson, while errors inside ads_interstitial are only printed.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;
import java.util.List;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionItem extends Item{
    private int itemId;
    private String title;

    private String programSchedule;
    private String relatedContentUrl;
    /**
     * Both are 0 when the schedule keys are absent.
     */
    private long scheduleStart, scheduleEnd;
    private boolean onScheduleNow, useTimer, sessionValid;
    private int maxTimer;
    private int page;
    private String typeQuestion;
    private String answerTicketId;
    /**
     * QuizQuestion objects in the order of the list array; empty, never null, after fromJson.
     */
    private List<QuizQuestion> answers;

    private AdItem2 interstitialPrimary;
    private AdItem2 interstitialSecondary;

    /**
     * Null when next_page is absent or not a JSON object.
     */
    private ContentRequest nextPage;

    /**
     * allowedSubmitAnswer defaults to false, reasonCode to 0 and reasonNotAllowed to an empty
     * string when the key is missing or JSON null.
     */
    private boolean allowedSubmitAnswer;
    private String reasonNotAllowed;
    private int reasonCode;

    private String shareUrl;

    public QuestionItem(int itemId, String title, String programSchedule,
                        long scheduleStart, long scheduleEnd,
                        int page, boolean onScheduleNow, boolean useTimer,
                        boolean sessionValid, int maxTimer, String typeQuestion,
                        String answerTicketId, List<QuizQuestion> answers, String relatedContentUrl,
                        boolean allowedSubmitAnswer, int reasonCode, String reasonNotAllowed, String shareUrl) {

        this.itemId = itemId;
        this.title = title;
        this.programSchedule = programSchedule;
        this.scheduleStart = scheduleStart;
        this.scheduleEnd = scheduleEnd;
        this.onScheduleNow = onScheduleNow;
        this.useTimer = useTimer;
        this.sessionValid = sessionValid;
        this.maxTimer = maxTimer;
        this.page = page;
        this.typeQuestion = typeQuestion;
        this.answerTicketId = answerTicketId;
        this.answers = answers;
        this.relatedContentUrl = relatedContentUrl;
        this.allowedSubmitAnswer = allowedSubmitAnswer;
        this.reasonCode = reasonCode;
        this.reasonNotAllowed = reasonNotAllowed;
        this.shareUrl = shareUrl;
    }

    public static QuestionItem fromJson(JSONObject obj) throws JSONException {
        if (obj == null) throw new JSONException("null object");

        // list is required, so getJSONArray throws when it is missing or not an array. An empty
        // array leaves the list empty, and a failing element throws out of the method.
        JSONArray objList = obj.getJSONArray("list");
        List<QuizQuestion> jsonObjects = new ArrayList<>();
        if (objList.length()==0) {

        } else {
            for (int i = 0; i < objList.length(); i++) {
                QuizQuestion quizQuestion = QuizQuestion.fromJson(objList.getJSONObject(i));
                jsonObjects.add(quizQuestion);
            }
        }
        boolean allowedSubmitAnswer = obj.has("allowed_submit_answer") && !obj.isNull("allowed_submit_answer") ? obj.getBoolean("allowed_submit_answer") : false;

        int reasonCode = obj.has("reason_code") && !obj.isNull("reason_code") ? obj.getInt("reason_code")  : 0;

        String reasonNotAllowed = obj.has("reason_not_allowed") && !obj.isNull("reason_not_allowed") ? obj.getString("reason_not_allowed") : "";

        // shareUrl is null, not empty, when share_url is missing or JSON null.
        String shareUrl = obj.has("share_url") && !obj.isNull("share_url") ? obj.getString("share_url") : null;

        // Required keys here include program_schedule, page, the three flags, max_timer,
        // type_question and answer_ticket_id. related_content_url becomes null only when it is
        // absent.
        QuestionItem questionItem = new QuestionItem(
                obj.getInt("item_id"),
                obj.getString("title"),
                obj.getString("program_schedule"),
                obj.has("schedule_datetime_start")?obj.getLong("schedule_datetime_start"):0L,
                obj.has("schedule_datetime_end")?obj.getLong("schedule_datetime_end"):0L,
                obj.getInt("page"),
                obj.getBoolean("onschedule_now"),
                obj.getBoolean("use_timer"),
                obj.getBoolean("session_valid"),
                obj.getInt("max_timer"),
                obj.getString("type_question"),
                obj.getString("answer_ticket_id"),
                jsonObjects,
                obj.has("related_content_url")? obj.getString("related_content_url"): null,
                allowedSubmitAnswer,
                reasonCode,
                reasonNotAllowed,
                shareUrl
                );

        // One try covers both interstitials, so a failing data_primary leaves data_secondary
        // unread while the item is still returned.
        if (obj.has("ads_interstitial") && !obj.isNull("ads_interstitial")) {

            try{
                JSONObject jsonObject_ads = obj.getJSONObject("ads_interstitial");
                if (jsonObject_ads.has("data_primary") && !jsonObject_ads.isNull("data_primary")) {
                    questionItem.setInterstitialPrimary(AdItem2.fromJson(jsonObject_ads.getJSONObject("data_primary")));
                }

                if (jsonObject_ads.has("data_secondary") && !jsonObject_ads.isNull("data_secondary")) {
                    questionItem.setInterstitialSecondary(AdItem2.fromJson(jsonObject_ads.getJSONObject("data_secondary")));
                }

            }catch (Exception e){e.printStackTrace();}
        }
        // Once next_page is an object, url and method are required, and their errors are not
        // caught, so a malformed next_page makes the whole parse throw.
        if (obj.has("next_page") && obj.get("next_page") instanceof JSONObject){
            JSONObject nextPage = obj.getJSONObject("next_page");
            String url = nextPage.getString("url");
            // request method: 2 for POST, 1 otherwise
            int method = nextPage.getString("method").equalsIgnoreCase("post") ? 2 : 1;
            // The request is always typed question_voting, whatever type_question says.
            ContentRequest nextPageRequest = new ContentRequest(ContentType.question_voting, url, method, false);
            questionItem.setNextPage(nextPageRequest);
        }

        return questionItem;
    }

    public int getItemId() {
        return itemId;
    }

    public void setInterstitialPrimary(AdItem2 interstitialPrimary) {
        this.interstitialPrimary = interstitialPrimary;
    }

    public void setNextPage(ContentRequest nextPage) {
        this.nextPage = nextPage;
    }

    public String getTitle() {
        return title;
    }

    public void setInterstitialSecondary(AdItem2 interstitialSecondary) {
        this.interstitialSecondary = interstitialSecondary;
    }

    public String getProgramSchedule() {
        return programSchedule;
    }

    public boolean isOnScheduleNow() {
        return onScheduleNow;
    }

    public boolean isUseTimer() {
        return useTimer;
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    public int getMaxTimer() {
        return maxTimer;
    }

    public int getPage() {
        return page;
    }

    public String getTypeQuestion() {
        return typeQuestion;
    }


    /**
     * Returns the stored list itself, not a copy.
     */
    public List<QuizQuestion> getAnswers() {
        return answers;
    }

    /**
     * Null when the response had no next_page object.
     */
    public ContentRequest getNextPage() {
        return nextPage;
    }
    public String getRelatedContentUrl() {
        return relatedContentUrl;
    }

    public boolean isAllowedSubmitAnswer() {
        return allowedSubmitAnswer;
    }

    public String getReasonNotAllowed() {
        return reasonNotAllowed;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public AdItem2 getInterstitialPrimary() {
        return interstitialPrimary;
    }

    public AdItem2 getInterstitialSecondary() {
        return interstitialSecondary;
    }
}
