/*
 * Parses one quiz listing entry from JSON: its title, description, three image sizes, schedule
 * text and times, an on-schedule flag, the question type, a template mode and an optional request
 * for the next question's content. fromJson builds the object through the constructor and then
 * sets the images and the template mode, since the constructor does not take them.
 */
package com.melvolin.smarrt.ui.content;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import org.json.JSONException;
import org.json.JSONObject;

public class NextQuestion extends Item {

    private String title;
    private String description;
    private String imageSmall;
    private String imageMedium;
    private String imageLarge;
    private String programSchedule;
    private long scheduleStart;
    private long scheduleEnd;
    private boolean onScheduleNow;
    /**
     * Built by ContentRequest.fromJson from the next_question object; null when that key is absent
     * or holds JSON null.
     */
    private ContentRequest nextQuestion;
    private String questionType;
    private String templateMode;

    public NextQuestion(String title, String description, String programSchedule, long scheduleStart, long scheduleEnd, boolean onScheduleNow, String questionType, ContentRequest nextQuestion) {
        this.title = title;
        this.description = description;
        this.programSchedule = programSchedule;
        this.scheduleStart = scheduleStart;
        this.scheduleEnd = scheduleEnd;
        this.onScheduleNow = onScheduleNow;
        this.nextQuestion = nextQuestion;
        this.questionType = questionType;
    }

    /**
     * A null object throws JSONException. Any failure after that, such as a missing title or image
     * key or a non-boolean onschedule_now, is printed and yields null, so callers must check the
     * result for null.
     */
    public static NextQuestion fromJson(JSONObject json) throws JSONException {
        if (json == null){
            throw new JSONException("null object");
        }
        JSONObject jNextContent = null;
        try {
            // Both checks are needed because getJSONObject would throw on an absent key or on JSON
            // null, and that exception would make the whole entry null.
            if (json.has("next_question") && !json.isNull("next_question")) {
                jNextContent = json.getJSONObject("next_question");
            }

            final String type_question = json.getString("type_question");
            final String title = json.getString("title");
            final String description = json.getString("description");
            final String image_small = json.getString("image_small");
            final String image_medium = json.getString("image_medium");
            final String image_large = json.getString("image_large");
            final String program_schedule = json.getString("program_schedule");
            // When the template_mode key is absent, ViewTypes.defaultType is used.
            final String template_mode = json.has("template_mode") ? json.getString("template_mode") : ViewTypes.defaultType;

            final boolean onSchedule = json.getBoolean("onschedule_now");

            final ContentRequest nextContent = jNextContent != null ? ContentRequest.fromJson(jNextContent) : null;

            // Argument order is title, description, schedule text, start, end, on-schedule flag,
            // question type, next request; the question type comes before the next request. Absent
            // schedule times become 0.
            final NextQuestion quizQuestion = new NextQuestion (title,
                    description,
                    program_schedule,
                    json.has("schedule_datetime_start") ? json.getLong("schedule_datetime_start") : 0,
                    json.has("schedule_datetime_end") ? json.getLong("schedule_datetime_end") : 0,
                    onSchedule,
                    type_question,
                    nextContent);
            // Images and template mode are not constructor arguments, so skipping these two calls
            // would leave them null.
            quizQuestion.setImages(image_small, image_medium, image_large);
            quizQuestion.setTemplateMode(template_mode);

            return quizQuestion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setTemplateMode(String template_mode) {
        this.templateMode = template_mode;
    }

    public String getTitle() {
        return title;
    }

    public void setImages(String image_small, String image_medium, String image_large) {
        this.imageLarge = image_large;
        this.imageMedium = image_medium;
        this.imageSmall = image_small;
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

    public boolean getOnScheduleNow() {
        return onScheduleNow;
    }

    public ContentRequest getNextQuestion() {
        return nextQuestion;
    }

    public String getTemplateMode() {
        return templateMode;
    }
}
