/*
 * Parses a carousel card: a JSON object of type cardview with one of the two carousel templates, a
 * list of child items and an optional next-menu request. fromJson checks the type and template
 * first, then sends each child to the parser that matches its "type_item" and keeps only the
 * non-null results. Any exception along the way is printed and turns the whole card into null. Ad
 * children (ad_native_feed) have no branch here and are dropped.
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

public class CardCarousel extends Item {

    public static final String[] SUPPORTED_TEMPLATES = {
            ViewTypes.carouselLarge,
            ViewTypes.carouselSmall
    };

    private int itemId;
    private String title;
    private String templateMode;

    private List<Item> items;
    private ContentRequest nextMenu;

    public CardCarousel(int itemId, String title,String templateMode) {
        this.itemId = itemId;
        this.title = title;
        this.templateMode = templateMode;
    }

    /**
     * Returns null rather than throwing when the type is not cardview, the template is not
     * supported, or item_id, title or list is missing. Only a null argument throws.
     */
    public static CardCarousel fromJson(JSONObject json) throws JSONException {
        if (json == null)
            throw new JSONException("null object");

        try {
            ContentType type = ContentType.getTypeContent(json.getString("type_item"));
            if(type != ContentType.cardview)
                return null;

            // A missing key defaults to carouselSmall, which passes the check below; a value that
            // is present but not in SUPPORTED_TEMPLATES rejects the whole card.
            String  templateMode = json.has("template_mode") ? json.getString("template_mode") : ViewTypes.carouselSmall;
            if(!AppUtils.containsIgnoreCase(SUPPORTED_TEMPLATES,templateMode)){
                Logger.error(CardCarousel.class.getSimpleName(),"[error] card template not supported");
                return null;
            }

            CardCarousel card = new CardCarousel(json.getInt("item_id"),json.getString("title"),templateMode);
            JSONArray array = json.getJSONArray("list");
            List<Item> items = new ArrayList<>();
            // An empty "list" array still gives an empty, non-null items list.
            if (array.length() != 0)
                for (int i = 0 ; i < array.length() ; i++) {

                    JSONObject content = array.getJSONObject(i);
                    ContentType contentType = ContentType.getTypeContent(content.getString("type_item"));

                    Item item = null;
                    if (contentType == ContentType.deeplink) {
                        // Deeplink.fromJson throws when a key is missing. That exception reaches
                        // the outer catch and drops the whole card, not just this child.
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
                    }

                    // Children whose type has no branch above, or whose parser returned null, are
                    // skipped, so items can be shorter than the JSON array.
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

    public String getTemplateMode() {
        return templateMode;
    }

    public void setNextMenu(ContentRequest nextMenu) {
        this.nextMenu = nextMenu;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }
}
