/*
 * Parses one page of a quiz session from JSON. A page holds its questions, timer and session
 * settings, a submission permission with its reason, share and related-content links, optional
 * primary and secondary interstitial ads, and a request for the following page. fromJson reads the
 * required fields first and passes them to the constructor, then attaches the interstitials and
 * the next-page request through setters. Each question is parsed by QuizQuestion.fromJson, so one
 * bad question aborts the whole page.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;
import java.util.List;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizPage extends Item {

    /**
     * Questions in the order of the list array; empty when that array is empty.
     */
    private List<QuizQuestion> questions;
    private ContentRequest nextPage;
    private AdItem2 interstitialPrimary;
    private AdItem2 interstitialSecondary;
    private int itemId;
    private int maxTimer;
    private int page;
    private String title;
    private String programSchedule;
    private long scheduleStart;
    private long scheduleEnd;
    private boolean onScheduleNow;
    private boolean useTimer;
    private boolean sessionValid;
    private String questionType;
    private String answerTicketId;
    private String relatedContentUrl;
    /**
     * allowedSubmit, reasonCode and reasonNotAllowed say whether answers may be sent and, if not,
     * why.
     */
    private boolean allowedSubmit;
    private int reasonCode;
    private String reasonNotAllowed;
    private String shareUrl;

    public QuizPage(int itemId, String title, String programSchedule, long scheduleStart, long scheduleEnd, int page, boolean onScheduleNow, boolean useTimer, boolean sessionValid, int maxTimer, String questionType, String answerTicketId, List<QuizQuestion> questions, String relatedContentUrl, boolean allowedSubmit, int reasonCode, String reasonNotAllowed, String shareUrl) {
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
        this.questionType = questionType;
        this.answerTicketId = answerTicketId;
        this.questions = questions;
        this.relatedContentUrl = relatedContentUrl;
        this.allowedSubmit = allowedSubmit;
        this.reasonCode = reasonCode;
        this.reasonNotAllowed = reasonNotAllowed;
        this.shareUrl = shareUrl;
    }

    /**
     * A null object throws JSONException, and so does any missing required key: list, item_id,
     * title, program_schedule, page, onschedule_now, use_timer, session_valid, max_timer,
     * type_question or answer_ticket_id. Optional keys fall back to defaults instead.
     */
    public static QuizPage fromJson(JSONObject json) throws JSONException {
        if (json == null){
            throw new JSONException("null object");
        }

        final JSONArray arrQuestions = json.getJSONArray("list");
        final List<QuizQuestion> questions = new ArrayList<>();

        if(arrQuestions.length() != 0) {
            for (int i = 0; i < arrQuestions.length(); i++) {
                // Exceptions from QuizQuestion.fromJson are not caught here, so they propagate and
                // no page is returned.
                questions.add(QuizQuestion.fromJson(arrQuestions.getJSONObject(i)));
            }
        }

        // The has plus isNull checks give a key sent as JSON null the same default as an absent
        // key: false, 0, an empty string and null for these four. The schedule times and
        // related_content_url check only has.
        final boolean allowed_submit = (json.has("allowed_submit_answer") && !json.isNull("allowed_submit_answer")) ? json.getBoolean("allowed_submit_answer") : false;
        final int reason_code = (json.has("reason_code") && !json.isNull("reason_code")) ? json.getInt("reason_code") : 0;
        final String reason_not_allowed = (json.has("reason_not_allowed") && !json.isNull("reason_not_allowed")) ? json.getString("reason_not_allowed") : "";
        final String share_url = (json.has("share_url") && !json.isNull("share_url")) ? json.getString("share_url") : null;
        final QuizPage quizPage = new QuizPage(json.getInt("item_id"),
                json.getString("title"),
                json.getString("program_schedule"),
                json.has("schedule_datetime_start") ? json.getLong("schedule_datetime_start") : 0L,
                json.has("schedule_datetime_end") ? json.getLong("schedule_datetime_end") : 0L,
                json.getInt("page"),
                json.getBoolean("onschedule_now"),
                json.getBoolean("use_timer"),
                json.getBoolean("session_valid"),
                json.getInt("max_timer"),
                json.getString("type_question"),
                json.getString("answer_ticket_id"),
                questions,
                json.has("related_content_url") ? json.getString("related_content_url") : null,
                allowed_submit,
                reason_code,
                reason_not_allowed,
                share_url);

        // Interstitial ads are optional. Any exception here is printed and swallowed so the page
        // still parses, and a primary ad set before a failure on the secondary stays set.
        if (json.has("ads_interstitial") && !json.isNull("ads_interstitial")) {
            try {
                final JSONObject jAdsInterstitial = json.getJSONObject("ads_interstitial");
                if (jAdsInterstitial.has("data_primary") && !jAdsInterstitial.isNull("data_primary")) {
                    final AdItem2 adInterstitialPrimary = AdItem2.fromJson(jAdsInterstitial.getJSONObject("data_primary"));
                    quizPage.setInterstitialPrimary(adInterstitialPrimary);
                }
                if (jAdsInterstitial.has("data_secondary") && !jAdsInterstitial.isNull("data_secondary")) {
                    final AdItem2 adInterstitialSecondary = AdItem2.fromJson(jAdsInterstitial.getJSONObject("data_secondary"));
                    quizPage.setInterstitialSecondary(adInterstitialSecondary);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // next_page is used only when it is a JSON object; JSON null or any other value leaves
        // nextPage null. Inside it, url and method are required, and a missing one throws out of
        // fromJson.
        final JSONObject jNextPage = (json.has("next_page") && json.get("next_page") instanceof JSONObject) ? json.getJSONObject("next_page") : null;
        if (jNextPage != null) {
            final String url = jNextPage.getString("url");
            // 2 = POST, 1 = GET
            final int method = jNextPage.getString("method").equalsIgnoreCase("post") ? 2 : 1;
            // The next page is always requested as question_quiz content, whatever the page holds.
            quizPage.setNextPage(new ContentRequest(ContentType.question_quiz, url, method, false));
        }

        return quizPage;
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

    public boolean getOnScheduleNow() {
        return onScheduleNow;
    }

    public boolean getUseTimer() {
        return useTimer;
    }

    public boolean getSessionValid() {
        return sessionValid;
    }

    public int getMaxTimer() {
        return maxTimer;
    }

    public String getQuestionType() {
        return questionType;
    }

    public int getPage() {
        return page;
    }

    public List<QuizQuestion> getQuestions() {
        return questions;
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

    public boolean getAllowedSubmit() {
        return allowedSubmit;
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

    /**
     * Null when ads_interstitial or data_primary was absent, or when parsing the interstitials
     * threw.
     */
    public AdItem2 getInterstitialPrimary() {
        return interstitialPrimary;
    }

    public AdItem2 getInterstitialSecondary() {
        return interstitialSecondary;
    }
}
