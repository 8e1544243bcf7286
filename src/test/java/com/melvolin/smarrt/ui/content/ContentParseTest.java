/*
 * Tests that the content parsers turn server JSON into screen models, run under Robolectric. Each
 * test writes JSON with single quotes through json(), hands it to a static fromJson or parse
 * factory, and checks getters, defaults, and which bad input throws JSONException or yields null.
 * The VIDEO field list is shared so tests can append fields to it or knock one out by renaming its
 * key. AD_NATIVE is also shared, and assertThrows covers ContentItem rejections.
 */
package com.melvolin.smarrt.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parse rules of the server objects the screens read (feed, video, article, quiz, tabs, cards). */
@RunWith(RobolectricTestRunner.class)
public class ContentParseTest {

    /**
     * Swaps every single quote for a double quote so fixtures need no escapes; as a result no
     * fixture value may contain an apostrophe, since it would become a quote and break the JSON.
     */
    static JSONObject json(String singleQuoted) throws JSONException {
        return new JSONObject(singleQuoted.replace('\'', '"'));
    }

    /**
     * Fields of a video_streaming item without the outer braces, so tests write "{" + VIDEO + more
     * fields + "}" or drop a field by renaming its key with replace; private_id is JSON null on
     * purpose.
     */
    static final String VIDEO = "'item_id':1,'type_item':'video_streaming','title':'T','description':'D',"
            + "'image_small':'s','image_medium':'m','image_large':'l','content_source_id':'1',"
            + "'content_source_name':'url','channel':'c','file_content_type':'mp4','file_content_url':'f',"
            + "'content_id':'9','private_status':false,'private_id':null";
    /**
     * A complete native-ad object; the multitab and cardview tests put it in a child list and
     * expect it to be kept.
     */
    static final String AD_NATIVE = "{'item_id':'n1','type_item':'ad_native_feed','title':'A','template_mode':'adsmedium'}";

    /**
     * Passes only when ContentItem.fromJson rejects the text with JSONException; if parsing
     * succeeds, fail() raises an AssertionError, which this catch does not swallow, and any other
     * exception also escapes and fails the test.
     */
    private static void assertThrows(String what, String json) {
        try {
            ContentItem.fromJson(json(json));
            fail(what + " should throw");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void contentRequestRoundTripsAndTypeNamesResolveIgnoringCase() throws Exception {
        // Type name in mixed case and method in lower case: the type must still resolve to
        // multitab and toJson must write the method upper-cased.
        ContentRequest r = ContentRequest.fromJson(json("{'type_item':'MultiTab','url':'http://h/m','method':'post','use_session':true}"));
        assertEquals(ContentType.multitab, r.getType());
        assertEquals("http://h/m", r.getUrl());
        JSONObject out = ContentRequest.toJson(r);
        assertEquals("POST", out.getString("method"));
        assertEquals(true, out.getBoolean("use_session"));
        // Serialising, parsing back and serialising again must give the same string, so toJson
        // output is valid fromJson input with nothing lost.
        assertEquals(out.toString(), ContentRequest.toJson(ContentRequest.fromJson(out)).toString());

        // Only url is given: the type stays null, and toJson fills in method GET and use_session
        // false.
        ContentRequest bare = ContentRequest.fromJson(json("{'url':'http://h/x'}"));
        assertNull(bare.getType());
        JSONObject bareOut = ContentRequest.toJson(bare);
        assertEquals("GET", bareOut.getString("method"));
        assertEquals(false, bareOut.getBoolean("use_session"));
        try {
            ContentRequest.fromJson(json("{'type_item':'list_video'}"));
            fail("url is required");
        } catch (JSONException expected) {
        }

        // Lookup matches enum names ignoring case and returns null, not an exception, for an
        // unknown name or null.
        assertEquals(ContentType.video_streaming, ContentType.getTypeContent("VIDEO_STREAMING"));
        assertNull(ContentType.getTypeContent("podcast"));
        assertNull(ContentType.getTypeContent(null));
    }

    @Test
    public void videoEarnPointGivesTheWatchSecondsAndPointsUrlAndBadAdsDoNotLoseTheItem() throws Exception {
        ContentItem v = ContentItem.fromJson(json("{" + VIDEO + ",'total_related_content':{'quiz':1,'voting':2,'other':9},"
                + "'earn_point':{'after_play_seconds':30,'start_utc':5,'expiry_utc':6,"
                + "'next_request':{'type_item':'video_streaming','url':'http://h/earn-point/1','method':'POST','use_session':true}},"
                + "'ads':{'position':'BOTTOM'},'detail_url':null}"));
        // getPriority carries earn_point.after_play_seconds (30 here) and getBannerUrl the url of
        // earn_point.next_request, so these getters hold the earn-point data on a video.
        assertEquals(30, v.getPriority());
        assertEquals("http://h/earn-point/1", v.getBannerUrl());
        // Related points add the quiz and voting counts, 1 + 2 = 3; the 'other' count of 9 is not
        // included.
        assertEquals(3, v.getRelatedPoints());
        assertNull("ads without data is dropped", v.getAds());
        assertNull(v.getPrivateId());
        // detail_url given as JSON null reads as an empty string, whereas private_id null stays
        // null; the absent template_mode reads as "default".
        assertEquals("", v.getDetailUrl());
        assertEquals("default", v.getTemplateMode());

        // once next_request is there, its use_session is required
        assertThrows("earn_point without use_session", "{" + VIDEO
                + ",'earn_point':{'next_request':{'url':'http://h/earn-point/1'}}}");
        // The renamed key removes file_content_url, which a video item cannot be read without.
        assertThrows("video without file_content_url", "{" + VIDEO.replace("'file_content_url'", "'x'") + "}");
    }

    @Test
    public void categoryAndOtherTypesNeedTheCategoryFields() throws Exception {
        // Category layout: category_id, tags, sort_by and content_url; the empty tags string reads
        // as an empty tag list.
        String category = "{'item_id':2,'type_item':'video_category','title':'C','description':'D','image_small':'s',"
                + "'image_medium':'m','image_large':'l','category_id':'7','content_source_id':'1','content_source_name':'url',"
                + "'tags':'','sort_by':'new','content_url':'http://h/video-list/7'}";
        ContentItem c = ContentItem.fromJson(json(category));
        assertEquals(ContentType.video_category, c.getContentType());
        assertEquals("7", c.getCategoryId());
        assertEquals("http://h/video-list/7", c.getContentUrl());
        assertTrue(c.getTags().isEmpty());
        // Removing sort_by makes the category parse throw, so it is a required category key.
        assertThrows("category without sort_by", category.replace("'sort_by'", "'x'"));
        // a type ContentItem has no branch for is read with the category layout
        assertEquals(ContentType.list_text,
                ContentItem.fromJson(json(category.replace("video_category", "list_text"))).getContentType());
    }

    @Test
    public void articleDefaultsMissingImagesAndContentIdButNeedsItsSource() throws Exception {
        // Article read by ContentItem2: image_small is JSON null and image_large, content_id and
        // detail_url are absent, which read as null, null, "0" and "" respectively.
        String article = "{'item_id':3,'type_item':'rich_media','title':'A','description':'D','content_source_id':'1',"
                + "'content_source_name':'text','image_small':null,'rich_content_data':{'url_html':'u','writer':'w',"
                + "'location':'l','content_type':'markdown','content_data':'# Hi'}}";
        ContentItem2 a = ContentItem2.fromJson(json(article));
        assertNull(a.getImageSmall());
        assertNull(a.getImageLarge());
        assertEquals("0", a.getContentId());
        assertEquals("", a.getDetailUrl());
        assertEquals("# Hi", a.getRichContent().getContentData());
        try {
            // The article's source name is required even though its images and content id are not.
            ContentItem2.fromJson(json(article.replace("'content_source_name'", "'x'")));
            fail("content_source_name is required");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void quizPageDefaultsToNoSubmitFollowsNextPageAndFailsOnABadQuestion() throws Exception {
        // One single-choice question with one text part, one answer and its own submit action.
        String question = "{'title':'Q1','type_datapart_question':'text','type_answer':'single_choice',"
                + "'list_datapart_question':[{'data_type':'text','data_format':'plain','data_content_type':'text','data_value':'2+2?'}],"
                + "'list_answer':[{'answer_id':'a1','answer_no':'A','type_datapart_answer':'text','list_datapart_answer':"
                + "[{'data_type':'text','data_format':'plain','data_content_type':'text','data_value':'4'}]}],"
                + "'next_submit_answer':{'url':'http://h/submit','method':'POST'}}";
        // No allowed-submit flag is sent, so getAllowedSubmit is false. The interstitial's
        // data_primary lacks its fields, so it is dropped. next_page has no type_item yet is read
        // as question_quiz, and its lower-case method is written back as POST.
        String page = "{'list':[" + question + "],'item_id':5,'title':'Quiz','program_schedule':'now','page':1,"
                + "'onschedule_now':true,'use_timer':false,'session_valid':true,'max_timer':0,'type_question':'single_question',"
                + "'answer_ticket_id':'t1','ads_interstitial':{'data_primary':{'item_id':'x'}},"
                + "'next_page':{'url':'http://h/quiz/5/2','method':'post'}}";
        QuizPage p = QuizPage.fromJson(json(page));
        assertEquals(false, p.getAllowedSubmit());
        assertEquals(1, p.getQuestions().size());
        assertEquals("http://h/submit", p.getQuestions().get(0).getNextAction().getUrl());
        assertEquals(1, p.getQuestions().get(0).getMaxChoices());
        assertEquals("a1", p.getQuestions().get(0).getAnswers().get(0).getAnswerId());
        assertNull("a bad interstitial is left out", p.getInterstitialPrimary());
        assertEquals(ContentType.question_quiz, p.getNextPage().getType());
        assertEquals("POST", ContentRequest.toJson(p.getNextPage()).getString("method"));
        try {
            // Removing list_answer from the only question makes QuizPage.fromJson throw, so a
            // question error is not skipped but fails the whole page.
            QuizPage.fromJson(json(page.replace("'list_answer'", "'x'")));
            fail("one bad question loses the page");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void multiTabKeepsOnlyTabMenusThatParseAndSkipsUnknownChildren() throws Exception {
        // The valid tab: its list holds a video, an unknown 'podcast' child and a native ad; the
        // podcast entry is skipped, leaving 2 children.
        String tab = "{'type_menu':'tabmenu','item_id':1,'type_item':'list_video','title':'Videos','page':1,'category_id':'7',"
                + "'list':[{" + VIDEO + "},{'type_item':'podcast'}," + AD_NATIVE + "],'next_page':{'url':'http://h/p2','method':'GET'}}";
        // A tab whose only child is a video lacking its required fields; this whole tab is
        // expected to be dropped from getTabs.
        String broken = "{'type_menu':'TABMENU','item_id':2,'type_item':'list_video','title':'Bad','page':1,"
                + "'list':[{'type_item':'video_streaming','item_id':2}]}";
        // type_menu 'list' is not a tab menu, so this entry is left out.
        String notATab = "{'type_menu':'list','item_id':3,'type_item':'list_video','title':'No','page':1,'list':[]}";
        MultiTab m = MultiTab.parse(json("{'type_item':'multitab','title':'M','default_tab_number':2,'list':["
                + notATab + "," + broken + "," + tab + "]}"));
        // default_tab_number is kept as sent (2) even though only one tab survives, so it is not
        // clamped to the tab count.
        assertEquals(2, m.getDefaultTab());
        assertEquals(1, m.getTabs().size());
        MultiTab.Tab t = m.getTabs().get(0);
        assertEquals("Videos", t.getTitle());
        assertEquals("7", t.getCategoryId());
        assertEquals(2, t.getChildren().size());
        assertTrue(t.getChildren().get(0) instanceof ContentItem);
        assertTrue(t.getChildren().get(1) instanceof AdItem2);
        assertEquals("http://h/p2", t.getNextPage().getUrl());
        assertNull(t.getFirstPage());

        // With type_item tabmenu and an empty list, parse returns null instead of throwing.
        assertNull(MultiTab.parse(json("{'type_item':'tabmenu','title':'M','default_tab_number':1,'list':[]}")));
    }

    @Test
    public void cardViewNeedsASupportedTemplateAndEveryChildTyped() throws Exception {
        // No template_mode is given; of the three children, the video and the ad are kept and
        // redeem_point is skipped, and next_menu takes its type from its type_item.
        String card = "{'type_item':'cardview','item_id':4,'title':'Cards','list':[{" + VIDEO + "},"
                + AD_NATIVE + ",{'type_item':'redeem_point'}],'next_menu':{'url':'http://h/more','type_item':'list_video'}}";
        CardView2 c = CardView2.fromJson(json(card));
        // A missing template_mode defaults to cardview_icon_detail.
        assertEquals("cardview_icon_detail", c.getTemplateMode());
        assertEquals(2, c.getItems().size());
        assertEquals(ContentType.list_video, c.getNextMenu().getType());

        // A supported template is kept in the case it was sent, while an unsupported one makes
        // fromJson return null.
        assertEquals("CARDVIEW_GRID_SINGLE", CardView2.fromJson(json(card.replace("'title':'Cards'",
                "'title':'Cards','template_mode':'CARDVIEW_GRID_SINGLE'"))).getTemplateMode());
        assertNull(CardView2.fromJson(json(card.replace("'title':'Cards'", "'title':'Cards','template_mode':'carousel_large'"))));
        // A child with no type_item at all nulls the whole card, unlike an unknown type, which is
        // only skipped.
        assertNull(CardView2.fromJson(json(card.replace("{'type_item':'redeem_point'}", "{'title':'untyped'}"))));
    }
}
