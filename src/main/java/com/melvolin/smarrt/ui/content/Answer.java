/*
 * Parses one answer from JSON: its id, number, data-part type and the DataPart list under
 * "list_datapart_answer". Score and rank do not come from the JSON; they stay -1 until the setters
 * assign them.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Answer {

    private String answerId;
    private String answerNo;
    private String answerType;
    /**
     * Both start at -1 and only change through setAnswerScore and setAnswerRank; fromJson never
     * touches them.
     */
    private int answerScore = -1;
    private int answerRank = -1;
    private List<DataPart> dataParts;

    public Answer(String answerId,String answerNo,String answerType,List<DataPart> dataParts) {
        this.answerId = answerId;
        this.answerNo = answerNo;
        this.answerType = answerType;
        this.dataParts = dataParts;
    }

    /**
     * Unlike most parsers here, there is no null check and no catch: a null json gives a
     * NullPointerException, and a missing key or a bad data part throws JSONException to the
     * caller. An empty array yields an empty list, never null.
     */
    public static Answer fromJson(JSONObject json) throws JSONException {
        JSONArray datapartJsonArray = json.getJSONArray("list_datapart_answer");
        // parse datapart
        List<DataPart> dataParts = new ArrayList<>();
        if (datapartJsonArray.length() != 0) {
            for (int j = 0; j < datapartJsonArray.length(); j++) {
                JSONObject datapartJsonObject = datapartJsonArray.getJSONObject(j);
                DataPart d = DataPart.fromJson(datapartJsonObject);
                dataParts.add(d);
            }
        }

        String answerId = json.getString("answer_id");
        String answerNo = json.getString("answer_no");
        String answerType = json.getString("type_datapart_answer");
        return new Answer(answerId,answerNo,answerType,dataParts);
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerScore(int answerScore) {
        this.answerScore = answerScore;
    }

    public String getAnswerNo() {
        return answerNo;
    }

    public void setAnswerRank(int answerRank) {
        this.answerRank = answerRank;
    }

    public int getAnswerScore() {
        return answerScore;
    }

    public int getAnswerRank() {
        return answerRank;
    }

    public List<DataPart> getDataParts() {
        return dataParts;
    }
}
