/*
 * Holds the summary for a question set together with the request that loads its next question.
 * fromJson treats every key except the schedule times and template_mode as required, so a missing
 * one throws JSONException. It parses next_question with ContentRequest.fromJson and creates the
 * object through the constructor. It then fills the images and template mode with setters, since
 * the constructor takes neither.
 */
package com.melvolin.smarrt.ui.content;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ViewTypes;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionSummary extends Item{
    private String title, description, programSchedule;
    /**
     * Both are 0 when the schedule keys are absent.
     */
    private long scheduleStart, scheduleEnd;
    private boolean onScheduleNow;
    private ContentRequest nextQuestion;
    private String typeQuestion;
    private String imageSmall;
    private String imageMedium;
    private String imageLarge;
    private String templateMode;

    /**
     * Images and templateMode stay null until setImages and setTemplateMode run.
     */
    public QuestionSummary(String title, String description, String programSchedule,
                            long scheduleStart, long scheduleEnd,
                            boolean onScheduleNow, String typeQuestion,
                            ContentRequest nextQuestion) {
        this.title = title;
        this.description = description;
        this.programSchedule = programSchedule;
        this.scheduleStart = scheduleStart;
        this.scheduleEnd = scheduleEnd;
        this.onScheduleNow = onScheduleNow;
        this.nextQuestion = nextQuestion;
        this.typeQuestion = typeQuestion;
    }

    public static QuestionSummary fromJson(JSONObject obj) throws JSONException {
        if (obj == null) throw new JSONException("null object");
        // next_question must be a JSON object, but it is only turned into a request after the
        // other required keys have been read.
        JSONObject nextQuestion = obj.getJSONObject("next_question");
        String typeQuestion = obj.getString("type_question");
        String title = obj.getString("title");
        String description = obj.getString("description");
        String imageSmall = obj.getString("image_small");
        String imageMedium = obj.getString("image_medium");
        String imageLarge = obj.getString("image_large");
        String programSchedule = obj.getString("program_schedule");
        // Falls back to ViewTypes.defaultType only when template_mode is absent.
        String templateMode = obj.has("template_mode")?obj.getString("template_mode"):ViewTypes.defaultType;
        // onschedule_now must be a boolean, or a string getBoolean accepts, or the parse throws.
        boolean onSchedulNow = obj.getBoolean("onschedule_now");
        ContentRequest nextQuestionRequest = ContentRequest.fromJson(nextQuestion);
        QuestionSummary questionSummary= new QuestionSummary(
                title,
                description,
                programSchedule,
                obj.has("schedule_datetime_start")?obj.getLong("schedule_datetime_start"):0,
                obj.has("schedule_datetime_end")?obj.getLong("schedule_datetime_end"):0,
                onSchedulNow,
                typeQuestion,
                nextQuestionRequest
        );
        questionSummary.setImages(imageSmall,imageMedium,imageLarge);
        questionSummary.setTemplateMode(templateMode);
        return questionSummary;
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
    public boolean isOnScheduleNow() {
        return onScheduleNow;
    }

    public ContentRequest getNextQuestion() {
        return nextQuestion;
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

    /**
     * Replaces all three image sizes at once.
     */
    public void setImages(String imageSmall, String imageMedium, String imageLarge) {
        this.imageLarge = imageLarge;
        this.imageMedium = imageMedium;
        this.imageSmall = imageSmall;
    }

    public String getTemplateMode() {
        return templateMode;
    }

    /**
     * Private, so only fromJson sets templateMode.
     */
    private void setTemplateMode(String templateMode) {
        this.templateMode = templateMode;
    }
}
