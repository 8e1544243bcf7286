package com.melvolin.smarrt.ui.content2;

/**
 * Server strings for layout templates ("template_mode"), question and answer modes
 * ("type_question", "type_answer") and data part types ("data_type"). Callers compare them
 * ignoring case.
 */
public class ViewTypes {

    // template_mode
    public static final String defaultType = "default";
    public static final String thumbnailCenter = "thumbnail_center";
    public static final String thumbnailFull = "thumbnail_full";
    public static final String carouselLarge = "carousel_large";
    public static final String carouselSmall = "carousel_small";
    public static final String cardViewThumbnailDetail = "cardview_thumbnail_detail";
    public static final String cardViewIconDetail = "cardview_icon_detail";
    public static final String cardViewGridDetail = "cardview_grid_detail";
    public static final String cardViewGridSingle = "cardview_grid_single";

    // type_question and type_answer
    public static final String singleQuestionType = "single_question";
    public static final String multipleQuestionType = "multiple_question";
    public static final String singleChoiceType = "single_choice";
    public static final String multipleChoiceType = "multiple_choice";

    // data_type of a question or answer part
    public static final String textType = "text";
    public static final String imageType = "image";
}
