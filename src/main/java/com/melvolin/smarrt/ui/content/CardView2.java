/*
 * Parses a card view: a JSON object of type cardview with one of four card templates, a list of
 * child items and an optional next-menu request. fromJson validates the type and template, then
 * sends each child to the parser that matches its "type_item", including native feed ads through
 * AdItem2. Children of unhandled types or whose parser returns null are dropped. Any exception is
 * printed and makes the whole card null. Callers read the parsed title, template, items and next
 * menu through the getters.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

public class CardView2 extends Item {

    public static final String[] SUPPORTED_TEMPLATES = {
            ViewTypes.cardViewThumbnailDetail,
            ViewTypes.cardViewIconDetail,
            ViewTypes.cardViewGridDetail,
            ViewTypes.cardViewGridSingle
    };

    private int itemId;
    private String title;
    private String templateMode;

    private List<Item> items;
    private ContentRequest nextMenu;

    public CardView2(int itemId, String title,String templateMode) {
        this.itemId = itemId;
        this.title = title;
        this.templateMode = templateMode;
    }

    /**
     * Returns null rather than throwing when the type is not cardview, the template is not
     * supported, or item_id, title or list is missing. Only a null argument throws.
     */
    public static CardView2 fromJson(JSONObject json) throws JSONException {
        if (json == null)
            throw new JSONException("null object");

        try {
            ContentType type = ContentType.getTypeContent(json.getString("type_item"));
            if(type != ContentType.cardview)
                return null;

            // A missing key defaults to cardViewIconDetail, which is in SUPPORTED_TEMPLATES; a
            // present but unknown value rejects the card. The comparison ignores case, so the
            // stored mode keeps the server's casing.
            String  templateMode = json.has("template_mode") ? json.getString("template_mode") : ViewTypes.cardViewIconDetail;
            if(!AppUtils.containsIgnoreCase(SUPPORTED_TEMPLATES,templateMode)){
                Logger.error(CardView2.class.getSimpleName(),"[error] card template not supported");
                return null;
            }

            CardView2 card = new CardView2(json.getInt("item_id"),json.getString("title"),templateMode);
            JSONArray array = json.getJSONArray("list");
            List<Item> items = new ArrayList<>();
            // An empty "list" array still gives an empty, non-null items list.
            if (array.length() != 0)
                for (int i = 0 ; i < array.length() ; i++) {

                    JSONObject content = array.getJSONObject(i);
                    ContentType contentType = ContentType.getTypeContent(content.getString("type_item"));

                    Item item = null;
                    if (contentType == ContentType.deeplink) {
                        // Deeplink.fromJson throws on a missing key, which reaches the outer catch
                        // and discards the whole card.
                        item = Deeplink.fromJson(content);
                    } else if (contentType == ContentType.video_streaming || contentType == ContentType.video_category) {
                        // both streaming and category are parsed as a content item
                        item = ContentItem.fromJson(content);
                    } else if (contentType == ContentType.list_menu) {
                        item = MenuCard.parse(content);
                    } else if (contentType == ContentType.list_question_voting) {
                        item = QuestionSummary.fromJson(content);
                    } else if (contentType == ContentType.list_question_quiz) {
                        item = NextQuestion.fromJson(content);
                    } else if (contentType == ContentType.upload_menu) {
                        item = UploadMenu.parse(content);
                    } else if (contentType == ContentType.ad_native_feed) {
                        // AdItem2.fromJson catches its own errors and returns null, so a malformed
                        // ad drops only this child, not the card.
                        item = AdItem2.fromJson(content);
                    }

                    if (item != null)
                        items.add(item);
                }


            card.setItems(items);

            // optional next menu
            if (json.has("next_menu") && !json.isNull("next_menu"))
                card.setNextMenu(ContentRequest.fromJson(json.getJSONObject("next_menu")));

            return card;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setNextMenu(ContentRequest nextMenu) {
        this.nextMenu = nextMenu;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getTemplateMode() {
        return templateMode;
    }

    /**
     * Null when the JSON had no next_menu or its value was JSON null.
     */
    public ContentRequest getNextMenu() {
        return nextMenu;
    }

    public List<Item> getItems() {
        return items;
    }
}
