/*
 * Parses one quiz question from JSON. A question holds a title, answer and data part types, the
 * data parts, the answers, an optional next-submit request and a maximum choice count, plus a
 * chart image when voting statistics are present. fromJson first indexes the statistics by answer
 * id. It then builds each answer, copies that answer's vote count and percentage from the index,
 * and finally constructs the question and applies the optional values through setters.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizQuestion {

    private String title;
    private String answerType;
    private String dataPartType;
    private List<DataPart2> dataParts;
    private List<Answer> answers;
    private ContentRequest nextAction;
    private String imageUrl;
    private int maxChoices;

    /**
     * The data part type comes before the answer type; swapping the two arguments would silently
     * swap the fields.
     */
    public QuizQuestion(String title, String dataPartType, String answerType, List<DataPart2> dataParts, List<Answer> answers) {
        this.title = title;
        this.dataPartType = dataPartType;
        this.answerType = answerType;
        this.dataParts = dataParts;
        this.answers = answers;
    }

    /**
     * list_answer, list_datapart_question, title, type_datapart_question and type_answer are
     * required. A missing one, or a failure in Answer.fromJson or DataPart2.fromJson, throws
     * JSONException to the caller.
     */
    public static QuizQuestion fromJson(JSONObject json) throws JSONException {
        if (json == null){
            throw new JSONException("null object");
        }

        final JSONArray arrayAnswers = json.getJSONArray("list_answer");
        final JSONArray arrayDataParts =  json.getJSONArray("list_datapart_question");
        final JSONObject statistic_result = json.has("statistic_result") ? json.getJSONObject("statistic_result") : null;
        final HashMap<String, JSONObject> mapStatisticResult = new HashMap<>();

        String strImage = null;
        // When statistic_result exists, pie_chart.image_svg.image_medium and data_raw are required
        // inside it. data_raw entries are keyed by answer_id, so a repeated id keeps the last
        // entry.
        if (statistic_result != null) {
            final JSONObject pie_chart = statistic_result.getJSONObject("pie_chart");
            final JSONObject image_svg = pie_chart.getJSONObject("image_svg");
            strImage = image_svg.getString("image_medium");

            final JSONArray data_raw = statistic_result.getJSONArray("data_raw");
            if (data_raw != null) {
                for (int i = 0; i < data_raw.length(); i++) {
                    final JSONObject data_raw_item = data_raw.getJSONObject(i);
                    mapStatisticResult.put(data_raw_item.getString("answer_id"), data_raw_item);
                }
            }
        }

        // The next-submit request is used only when the value is a JSON object; JSON null or any
        // other value leaves nextAction null.
        final JSONObject jNextAction = json.has("next_submit_answer") && json.get("next_submit_answer") instanceof JSONObject ? json.getJSONObject("next_submit_answer") : null;
        // Only a value held as an Integer counts; an absent key, the string "3" or the decimal 3.5
        // all give 1.
        final int max_choices = json.has("answer_multiplechoice_max") && json.get("answer_multiplechoice_max") instanceof Integer ? json.getInt("answer_multiplechoice_max") : 1;
        final List<Answer> answers = new ArrayList<>();
        final List<DataPart2> dataParts = new ArrayList<>();

        if (arrayAnswers.length() != 0){
            for (int i = 0; i < arrayAnswers.length(); i++){
                Answer answer = Answer.fromJson(arrayAnswers.getJSONObject(i));
                // Example: a data_raw entry with answer_id a1, counter_vote 12 and percentage 40
                // gives answer a1 a score of 12 and a rank of 40. Answers with no entry keep what
                // Answer.fromJson set.
                if (mapStatisticResult.get(answer.getAnswerId()) != null) {
                    final JSONObject statistic_answer = mapStatisticResult.get(answer.getAnswerId());
                    final int counter_vote = statistic_answer.getInt("counter_vote");
                    final int percentage = statistic_answer.getInt("percentage");
                    answer.setAnswerScore(counter_vote);
                    answer.setAnswerRank(percentage);
                }
                answers.add(answer);
            }
        }

        if (arrayDataParts.length() != 0){
            for (int i = 0; i < arrayDataParts.length(); i++){
                dataParts.add(DataPart2.fromJson(arrayDataParts.getJSONObject(i)));
            }
        }
        QuizQuestion quizQuestion = new QuizQuestion (json.getString("title"),
                json.getString("type_datapart_question"),
                json.getString("type_answer"),
                dataParts,
                answers);
        if (jNextAction != null) {
            final ContentRequest nextAction = ContentRequest.fromJson(jNextAction);
            quizQuestion.setNextAction(nextAction);
        }
        // imageUrl stays null when there were no statistics.
        if (strImage != null){
            quizQuestion.setImageUrl(strImage);
        }
        quizQuestion.setMaxChoices(max_choices);
        return quizQuestion;
    }

    public String getTitle() {
        return title;
    }

    public void setMaxChoices(int max_choices) {
        this.maxChoices = max_choices;
    }

    public void setNextAction(ContentRequest nextAction) {
        this.nextAction = nextAction;
    }

    public void setImageUrl(String strImage) {
        this.imageUrl = strImage;
    }

    public String getAnswerType() {
        return answerType;
    }

    public List<DataPart2> getDataParts() {
        return dataParts;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public ContentRequest getNextAction() {
        return nextAction;
    }

    public int getMaxChoices() {
        return maxChoices;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
