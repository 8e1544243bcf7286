package com.melvolin.smarrt.ui.content2;

/**
 * The kinds of item and screen a server object names in its "type_item". Each constant's name is
 * the wire string.
 */
public enum ContentType {
    ad,
    ad_banner,
    ad_native_feed,
    api_viva,
    cardview,
    content_mix,
    deeplink,
    list_menu,
    list_question_quiz,
    list_question_voting,
    list_quiz,
    list_text,
    list_video,
    list_voting,
    multitab,
    open_browser,
    question_quiz,
    question_voting,
    redeem_point,
    rich_media,
    tabmenu,
    text_display,
    upload_menu,
    video_category,
    video_streaming;

    /**
     * Letter case is ignored. Returns null for null or an unknown string, so callers can skip
     * items of types they do not know.
     */
    public static ContentType getTypeContent(String typeItem) {
        for (ContentType type : values()) {
            if (type.name().equalsIgnoreCase(typeItem)) {
                return type;
            }
        }
        return null;
    }
}
