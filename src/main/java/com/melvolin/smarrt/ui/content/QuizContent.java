/*
 * Parses a quiz home screen from JSON into six lists of items: quiz questions, voting questions,
 * upload menus, videos, deeplinks and text content. fromJson walks each named array in turn and
 * reads every element's type_item. It sends the element to the parser for that type and drops
 * elements whose type is not handled or whose parser returns null. Banner and native feed ads may
 * sit in any section and keep their place there. A further list, allItems, gathers the quiz,
 * voting, upload and deeplink entries across sections and leaves out ads, videos and text content.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;
import java.util.List;

import com.melvolin.smarrt.ui.content2.ContentType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizContent extends Item {

    /**
     * Each section list keeps the element order of its JSON array, with ads interleaved where the
     * JSON placed them.
     */
    private List<Item> quizItems;
    private List<Item> votingItems;
    private List<Item> uploadItems;
    private List<Item> videoItems;
    private List<Item> deeplinkItems;
    private List<Item> textItems;

    //special for keeping all items
    private List<Item> allItems;

    /**
     * Every section starts as an empty list, so a missing or empty section reads as empty, never
     * null. allItems likewise starts as an empty list of its own for each instance.
     */
    public QuizContent() {
        quizItems = new ArrayList<>();
        votingItems = new ArrayList<>();
        uploadItems = new ArrayList<>();
        videoItems = new ArrayList<>();
        deeplinkItems = new ArrayList<>();
        textItems = new ArrayList<>();

        allItems = new ArrayList<>();
    }

    /**
     * A null object throws JSONException. Inside a section, a non-array value, a non-object
     * element or an element without type_item also throws and aborts the whole parse, while
     * failures inside NextQuestion.fromJson come back as null instead. An absent, JSON-null or
     * empty array leaves that section as the constructor's empty list.
     */
    public static QuizContent fromJson(JSONObject json) throws JSONException {
        if (json == null){
            throw new JSONException("null object");
        }

        final QuizContent quizContent = new QuizContent();

        if (json.has("list_quiz") && !json.isNull("list_quiz")) {
            final JSONArray arrQuizz = json.getJSONArray("list_quiz");
            // A non-empty array replaces the section list even when every element is skipped, so
            // the section then becomes a new empty list.
            if (arrQuizz.length() > 0) {
                final List<Item> quizItems = new ArrayList<>();
                for (int i = 0; i < arrQuizz.length(); i++) {
                    Item item = null;
                    final JSONObject jItem = arrQuizz.getJSONObject(i);
                    final ContentType type = ContentType.getTypeContent(jItem.getString("type_item"));
                    // Question entries go into both quizItems and allItems; an ad in this array
                    // goes only into quizItems.
                    if (type == ContentType.list_question_quiz) {
                        item = NextQuestion.fromJson(jItem);
                        // Example: list_quiz holding [question, ad_banner, question] gives
                        // quizItems all three in that order, while allItems gains only the two
                        // questions.
                        quizContent.allItems.add(item);
                    } else if (type == ContentType.ad_banner || type == ContentType.ad_native_feed) {
                        item = AdItem2.fromJson(jItem);
                    }

                    if (item != null) {
                        quizItems.add(item);
                    }
                }

                quizContent.setQuizItems(quizItems);
            }
        }

        if (json.has("list_voting") && !json.isNull("list_voting")) {
            final JSONArray arrVoting = json.getJSONArray("list_voting");
            if (arrVoting.length() > 0) {
                final List<Item> votingItems = new ArrayList<>();
                for (int i = 0; i < arrVoting.length(); i++) {
                    Item item = null;
                    final JSONObject jItem = arrVoting.getJSONObject(i);
                    final ContentType type = ContentType.getTypeContent(jItem.getString("type_item"));
                    // Voting entries are parsed by QuestionSummary, not NextQuestion, and they
                    // also join allItems.
                    if (type == ContentType.list_question_voting) {
                        item = QuestionSummary.fromJson(jItem);
                        quizContent.allItems.add(item);
                    } else if (type == ContentType.ad_banner || type == ContentType.ad_native_feed) {
                        item = AdItem2.fromJson(jItem);
                    }

                    if (item != null) {
                        votingItems.add(item);
                    }
                }

                quizContent.setVotingItems(votingItems);
            }
        }

        if (json.has("list_upload") && !json.isNull("list_upload")) {
            final JSONArray arrUploadMenu = json.getJSONArray("list_upload");
            if (arrUploadMenu.length() > 0) {
                final List<Item> uploadMenuItems = new ArrayList<>();
                for (int i = 0; i < arrUploadMenu.length(); i++) {
                    Item item = null;
                    final JSONObject jItem = arrUploadMenu.getJSONObject(i);
                    final ContentType type = ContentType.getTypeContent(jItem.getString("type_item"));
                    // Sections are read in a fixed order, so upload menus enter allItems after
                    // every quiz and voting entry.
                    if (type == ContentType.upload_menu) {
                        item = UploadMenu.parse(jItem);
                        quizContent.allItems.add(item);
                    } else if (type == ContentType.ad_banner || type == ContentType.ad_native_feed) {
                        item = AdItem2.fromJson(jItem);
                    }

                    if (item != null) {
                        uploadMenuItems.add(item);
                    }
                }

                quizContent.setUploadItems(uploadMenuItems);
            }
        }

        if (json.has("list_video") && !json.isNull("list_video")) {
            final JSONArray arrVideo = json.getJSONArray("list_video");
            if (arrVideo.length() > 0) {
                final List<Item> videoItems = new ArrayList<>();
                for (int i = 0; i < arrVideo.length(); i++) {
                    Item item = null;
                    final JSONObject jItem = arrVideo.getJSONObject(i);
                    final ContentType type = ContentType.getTypeContent(jItem.getString("type_item"));
                    // Both video types share ContentItem.fromJson; videos are kept only in
                    // videoItems and are not added to allItems.
                    if (type == ContentType.video_streaming || type == ContentType.video_category) {
                        item = ContentItem.fromJson(jItem);
                    } else if (type == ContentType.ad_banner || type == ContentType.ad_native_feed) {
                        item = AdItem2.fromJson(jItem);
                    }

                    if (item != null) {
                        videoItems.add(item);
                    }
                }

                quizContent.setVideoItems(videoItems);
            }
        }

        if (json.has("list_deeplink") && !json.isNull("list_deeplink")) {
            final JSONArray arrDeeplink = json.getJSONArray("list_deeplink");
            if (arrDeeplink.length() > 0) {
                final List<Item> deeplinkItems = new ArrayList<>();
                for (int i = 0; i < arrDeeplink.length(); i++) {
                    Item item = null;
                    final JSONObject jItem = arrDeeplink.getJSONObject(i);
                    final ContentType type = ContentType.getTypeContent(jItem.getString("type_item"));
                    // Deeplinks from list_deeplink join allItems; a deeplink placed in
                    // list_content_text is kept only in textItems.
                    if (type == ContentType.deeplink) {
                        item = Deeplink.fromJson(jItem);
                        quizContent.allItems.add(item);
                    } else if (type == ContentType.ad_banner || type == ContentType.ad_native_feed) {
                        item = AdItem2.fromJson(jItem);
                    }

                    if (item != null) {
                        deeplinkItems.add(item);
                    }
                }

                quizContent.setDeeplinkItems(deeplinkItems);
            }
        }

        // The text section accepts four kinds, each through its own parser: menu cards, rich
        // media, deeplinks and ads.
        if (json.has("list_content_text") && !json.isNull("list_content_text")) {
            final JSONArray arrMenu = json.getJSONArray("list_content_text");
            if (arrMenu.length() > 0) {
                final List<Item> menuItems = new ArrayList<>();
                for (int i = 0; i < arrMenu.length(); i++) {
                    Item item = null;
                    final JSONObject jItem = arrMenu.getJSONObject(i);
                    final ContentType type = ContentType.getTypeContent(jItem.getString("type_item"));
                    if (type == ContentType.list_menu) {
                        item = MenuCard.parse(jItem);
                    } else if (type == ContentType.rich_media) {
                        item = ContentItem2.fromJson(jItem);
                    } else if (type == ContentType.deeplink) {
                        item = Deeplink.fromJson(jItem);
                    } else if (type == ContentType.ad_banner || type == ContentType.ad_native_feed) {
                        item = AdItem2.fromJson(jItem);
                    }

                    if (item != null) {
                        menuItems.add(item);
                    }
                }

                quizContent.setTextItems(menuItems);
            }
        }

        // allItems ends up ordered as all quiz entries, then voting, then upload, then deeplink
        // entries, each group in its array order.
        return quizContent;
    }

    public List<Item> getQuizItems() {
        return quizItems;
    }

    /**
     * The setters store the given list reference as is, so later changes to that list show through
     * the matching getter.
     */
    public void setQuizItems(List<Item> quizItems) {
        this.quizItems = quizItems;
    }

    public List<Item> getVotingItems() {
        return votingItems;
    }

    public void setVotingItems(List<Item> votingItems) {
        this.votingItems = votingItems;
    }

    public List<Item> getUploadItems() {
        return uploadItems;
    }

    public void setUploadItems(List<Item> uploadItems) {
        this.uploadItems = uploadItems;
    }

    public List<Item> getVideoItems() {
        return videoItems;
    }

    public void setVideoItems(List<Item> videoItems) {
        this.videoItems = videoItems;
    }

    public List<Item> getDeeplinkItems() {
        return deeplinkItems;
    }

    public void setDeeplinkItems(List<Item> deeplinkItems) {
        this.deeplinkItems = deeplinkItems;
    }

    public List<Item> getTextItems() {
        return textItems;
    }

    public void setTextItems(List<Item> textItems) {
        this.textItems = textItems;
    }

    /**
     * Returns the items gathered for this QuizContent.
     */
    public List<Item> getAllItems(){
        // Returns the same list instance that fromJson filled, not a copy, so changes made by the
        // caller alter this object's contents.
        return allItems;
    }
}
