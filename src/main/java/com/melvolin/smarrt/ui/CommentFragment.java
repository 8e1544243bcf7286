/*
 * Shows one video's comments in a swipe-refreshable list and posts new comments or replies to
 * them. The list header holds the input box, send button, sort control and the user's photo.
 * onCreate reads the video from the arguments, onCreateView finds the list, error view and refresh
 * layout, and onViewCreated builds the header, adapter and listeners, then loads the first page.
 * loadComments replaces or appends adapter items and stores the next-page request that the scroll
 * listener pages with, while isLoading stops requests from overlapping. The send button posts
 * directly for signed-in users or sends guests to sign-in, and isReplying with replyToId decides
 * whether text goes out as a top-level comment or as a reply.
 */
package com.melvolin.smarrt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.j;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.b.a.g_2;
import com.b.a.h.b.g;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.adapter.CommentAdapter;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.Comment;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;
import com.melvolin.smarrt.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Lists the comments of a video and lets the user post comments and replies.
 */
public class CommentFragment extends android.support.v4.app.i
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Passed both as the Logger tag and as the first argument of each postForm call in this class.
     */
    private static final String LOG_TAG = "d";
    /**
     * Loading row added to the list while a further page is requested and removed by either
     * loadComments listener.
     */
    private View footerView;
    private ListView listView;
    private EditText commentInput;
    private ImageButton sendButton;
    private TextView commentLabel;
    private ImageView photoView;
    private ErrorView errorView;
    private CommentAdapter adapter;
    /**
     * Set true when loadComments starts and cleared by its success or error listener; the scroll
     * listener requests no page while it is true.
     */
    private boolean isLoading = false;
    /**
     * Request for the following page, or null once the server sent no next_page object, which
     * stops scroll paging.
     */
    private ContentRequest nextPage;
    private LayoutInflater inflater;
    /**
     * Read from the arguments in onCreate; its item, content source and content ids go into every
     * request.
     */
    private ContentItem video;
    /**
     * While true, send and sign-in results go to postReply with replyToId instead of postComment.
     */
    private boolean isReplying = false;
    private long replyToId;
    /**
     * Request code for the sign-in activity, matched in onActivityResult.
     */
    private final int REQUEST_SIGN_IN = 100;
    private SwipeRefreshLayout swipeRefresh;
    private TextView noCommentView;
    private View commentSortPanel;
    private TextView commentSortButton;
    /**
     * 0 means newest first and anything else means oldest first; onRefresh reloads with the order
     * it names.
     */
    private int sortMode = 0;
    /**
     * sort_by value reused by the retry button and by scroll paging.
     */
    private String sortOrder = "newest";
    private ImageView cancelButton;

    /**
     * Stores the item under "videoobj", the key onCreate reads, so instances must be made here for
     * onCreate to find their video.
     */
    public static CommentFragment newInstance(ContentItem item) {
        final CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putSerializable("videoobj", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts the current input as a reply, putting the parent id in the path rather than the form,
     * e.g. parentId 42 gives the submit URL followed by "/42". On an "ok" status the returned
     * comment is handed to adapter.addReply under that parent.
     */
    private void postReply(final long parentId) {
        // The text is captured when the request is built, so edits made while it is in flight are
        // not sent.
        final String message = commentInput.getText().toString();

        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(LOG_TAG, response.toString());
                try {
                    // A missing status throws here, but the finally block below still runs.
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        // submitted
                        JSONObject obj = response.getJSONObject("results");
                        final Comment latestComment = Comment.fromJson(obj);
                        adapter.addReply(latestComment, parentId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isReplying = false;
                    photoView.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    commentLabel.setText("Comment");
                    commentInput.setHint("Add a public comment");
                    commentInput.setText("");
                    noCommentView.setVisibility(View.GONE);
                    Application.getInstance().dismissProgress(getActivity());
                }
            }
        };

        // Picks the dialog text from the type of the error and then resets the header just as the
        // success path does.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                try {
                    Logger.error(LOG_TAG, error.toString());
                    Application.getInstance().dismissProgress(getActivity());
                    String errorMessage = "Unknown Error!";
                    // An error of type r gets the error_timeout string, j or h get
                    // no_internet_connection, and any other error shows its own message, falling
                    // back to "Unknown Error!" when that message is null.
                    if (error instanceof r) {
                        errorMessage = Application.getInstance().getString(R.string.error_timeout);
                    } else if (error instanceof j || error instanceof com.a.a.h) {
                        errorMessage = Application.getInstance().getString(R.string.no_internet_connection);
                    } else {
                        if (error.getMessage() != null) {
                            errorMessage = error.getMessage();
                        }
                    }
                    final MessageDialog dialog = new MessageDialog(1,
                            CommentFragment.this.getString(R.string.dialog_title_alert),
                            errorMessage);
                    Application.getInstance().showDialog(getActivity(), dialog, getString(R.string.dialog_ok_btn));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reset even if building the dialog threw, so a failed reply never leaves the
                    // header in reply mode.
                    isReplying = false;
                    photoView.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    commentLabel.setText("Comment");
                    commentInput.setHint("Add a public comment");
                    commentInput.setText("");
                    noCommentView.setVisibility(View.GONE);
                }
            }
        };

        // The parent comment id is appended as the last path segment of the submit URL.
        String url = ApiManager.getInstance().videoSubmitCommentTextUrl + "/" + String.valueOf(parentId);

        // Each credential falls back to an empty string when the property is absent.
        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                getString(R.string.account_username_prop), "");

        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                getString(R.string.account_user_id_prop), "");

        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                getString(R.string.account_session_id_prop), "");

        // The same form fields as postComment, since the reply target is carried only by the URL.
        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", userId)
                .b("session_id", sessionId)
                .b("video_id", String.valueOf(video.getItemId()))
                .b("content_source_id", String.valueOf(video.getContentSourceId()))
                .b("content_id", video.getContentId())
                .b("comment", message)
                .b();

        // Shown before the request starts; both listeners dismiss it.
        Application.getInstance().showProgress(getActivity(), null);
        // The success listener is wrapped in a SessionErrorListener for the host activity before
        // being handed to postForm.
        ApiManager.getInstance().postForm(LOG_TAG, url, new SessionErrorListener(getActivity(), successListener), errorListener, params);
    }

    /**
     * nextReq null requests the first page and isNext false replaces the adapter's items, while
     * paging passes the stored nextPage with isNext true to append. sortBy is sent as sort_by on
     * every page.
     */
    private void loadComments(ContentRequest nextReq, final boolean isNext, final String sortBy) {
        try {
            // Set before anything can fail so the scroll listener cannot start a second request
            // meanwhile.
            isLoading = true;

            n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    Logger.debug(LOG_TAG, response.toString());
                    try {
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("ok")) {
                            JSONObject results = response.getJSONObject("results");

                            // The total is forwarded only when the host is a VODDetailsActivity.
                            if (results.has("total_comment")) {
                                int total_comment = results.getInt("total_comment");
                                if (getActivity() instanceof VODDetailsActivity) {
                                    ((VODDetailsActivity) getActivity()).setCommentCount(total_comment);
                                }
                            }

                            // The adapter is cleared before the list is parsed, so a fresh load
                            // that returns a null or empty list still empties it.
                            if (!isNext) {
                                adapter.setItems(new ArrayList<Item>(), false);
                            }

                            if (!results.isNull("list")) {
                                JSONArray usersJsonArray = results.getJSONArray("list");

                                // parse JSON
                                ArrayList<Item> items = new ArrayList<>();

                                // An empty array skips both setItems and the static CommentAdapter
                                // fields below.
                                if (usersJsonArray.length() != 0) {
                                    for (int i = 0; i < usersJsonArray.length(); i++) {
                                        try {
                                            JSONObject jsonObject = usersJsonArray.getJSONObject(i);
                                            Item item = null;
                                            // Entries with no type_item, or with one
                                            // getTypeContent does not recognise, are parsed as
                                            // comments; a recognised type other than the two ad
                                            // types leaves item null, and that null is still
                                            // added.
                                            ContentType type;
                                            // entries with a known type_item are ads, everything else is a comment
                                            if (jsonObject.has("type_item")
                                                    && (type = ContentType.getTypeContent(jsonObject.getString("type_item"))) != null) {
                                                switch (type) {
                                                    case ad_banner:
                                                    case ad_native_feed:
                                                        item = AdItem2.fromJson(jsonObject);
                                                        break;
                                                }
                                            } else {
                                                item = Comment.fromJson(jsonObject);
                                            }
                                            items.add(item);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The second argument carries isNext, so a paging response is
                                    // passed on to be appended and a fresh load fills the list
                                    // cleared above.
                                    adapter.setItems(items, isNext);

                                    // These static fields are shared by every CommentAdapter and
                                    // are set again after each non-empty page.
                                    CommentAdapter.videoId = String.valueOf(video.getItemId());
                                    CommentAdapter.contentSourceId = String.valueOf(video.getContentSourceId());
                                    CommentAdapter.contentId = video.getContentId();
                                }
                            }

                            // next_page must be a JSON object; a missing key, JSON null or any
                            // other value sets nextPage to null and ends paging.
                            if (results.has("next_page") && results.get("next_page") instanceof JSONObject) {
                                nextPage = ContentRequest.fromJson(results.getJSONObject("next_page"));
                            } else {
                                nextPage = null;
                            }

                            // Re-evaluated after each successful response, so clearing plus an
                            // empty list shows the no-comment message.
                            if (adapter.isEmpty()) {
                                noCommentView.setVisibility(View.VISIBLE);
                            } else {
                                noCommentView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure anywhere above shows the no-comment message even if
                        // items remain in the adapter.
                        noCommentView.setVisibility(View.VISIBLE);
                    } finally {
                        // Stops the refresh spinner, clears the loading flag and removes the
                        // footer whatever the outcome.
                        Application.getInstance().dismissProgress(getActivity());
                        swipeRefresh.setRefreshing(false);
                        isLoading = false;
                        // Footer views are counted apart from the header, so this only removes the
                        // loading row when one was added.
                        if (listView.getFooterViewsCount() != 0) {
                            listView.removeFooterView(footerView);
                        }
                    }
                }
            };
            // Failures only end the loading state; no dialog is shown and the list and no-comment
            // view stay as they were.
            n.a_2 errorListener = new n.a_2() {
                @Override
                public void a(s error) {
                    Logger.error(LOG_TAG, error.toString());
                    Application.getInstance().dismissProgress(getActivity());
                    swipeRefresh.setRefreshing(false);
                    isLoading = false;
                    if (listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(footerView);
                    }
                }
            };
            // next stays null for a first load and is filled in from the list URL further below.
            String next = null;
            if (nextReq != null) {
                next = nextReq.getUrl();
            }

            String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                    getString(R.string.account_username_prop), "");

            String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                    getString(R.string.account_user_id_prop), "");

            String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                    getString(R.string.account_session_id_prop), "");

            com.google.a.b.n params = com.google.a.b.n.i()
                    .b("username", username)
                    .b("user_id", userId)
                    .b("session_id", sessionId)
                    .b("video_id", String.valueOf(video.getItemId()))
                    .b("content_source_id", String.valueOf(video.getContentSourceId()))
                    .b("content_id", video.getContentId())
                    .b("sort_by", sortBy)
                    .b();

            // The loading footer is only added when items are already showing, so the first load
            // shows none.
            if (!adapter.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    listView.addFooterView(footerView, null, false);
                } else {
                    // older list views only accept a footer while no adapter is set
                    listView.setAdapter(null);
                    listView.addFooterView(footerView, null, false);
                    listView.setAdapter(adapter);
                    listView.setSelection(adapter.getCount() - 1);
                }
            }

            // First page: the comment list URL followed by "/" and the white_label_id string
            // resource.
            if (next == null) {
                String whiteLabelId = getString(R.string.white_label_id);
                next = ApiManager.getInstance().videoCommentListUrl + "/" + whiteLabelId;
            }
            ApiManager.getInstance().postForm(LOG_TAG, next, new SessionErrorListener(getActivity(), successListener), errorListener, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current input as a new top-level comment to the submit URL and, on an "ok" status,
     * passes the returned comment to adapter.addItems, clears the input and adds 1 to the host's
     * comment count. Unlike postReply, the reply-mode fields are not touched here.
     */
    private void postComment() {
        final String message = commentInput.getText().toString();

        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(LOG_TAG, response.toString());
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        // submitted
                        JSONObject obj = response.getJSONObject("results");
                        Comment latestComment = Comment.fromJson(obj);
                        ArrayList<Item> items = new ArrayList<Item>();
                        items.add(latestComment);
                        adapter.addItems(items, true);

                        commentInput.setText("");
                        // Hides the empty-state message now that the list holds at least the new
                        // comment.
                        noCommentView.setVisibility(View.GONE);

                        // Only top-level posts change the count; the reply path in postReply
                        // leaves it alone.
                        if (getActivity() instanceof VODDetailsActivity) {
                            ((VODDetailsActivity) getActivity()).addCommentCount(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Application.getInstance().dismissProgress(getActivity());
                }
            }
        };

        // Same message mapping as the reply error listener, but the input keeps its text so the
        // user can send it again.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(LOG_TAG, error.toString());
                Application.getInstance().dismissProgress(getActivity());
                String errorMessage = "Unknown Error!";
                if (error instanceof r) {
                    errorMessage = Application.getInstance().getString(R.string.error_timeout);
                } else if (error instanceof j || error instanceof com.a.a.h) {
                    errorMessage = Application.getInstance().getString(R.string.no_internet_connection);
                } else {
                    if (error.getMessage() != null) {
                        errorMessage = error.getMessage();
                    }
                }
                final MessageDialog dialog = new MessageDialog(1,
                        CommentFragment.this.getString(R.string.dialog_title_alert),
                        errorMessage);
                Application.getInstance().showDialog(getActivity(), dialog, getString(R.string.dialog_ok_btn));
            }
        };

        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                getString(R.string.account_username_prop), "");

        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                getString(R.string.account_user_id_prop), "");

        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                getString(R.string.account_session_id_prop), "");

        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", userId)
                .b("session_id", sessionId)
                .b("video_id", String.valueOf(video.getItemId()))
                .b("content_source_id", String.valueOf(video.getContentSourceId()))
                .b("content_id", video.getContentId())
                .b("comment", message)
                .b();

        // Dismissed by the success listener's finally block or at the start of the error listener.
        Application.getInstance().showProgress(getActivity(), null);
        ApiManager.getInstance().postForm(LOG_TAG, ApiManager.getInstance().videoSubmitCommentTextUrl, new SessionErrorListener(getActivity(), successListener), errorListener, params);
    }

    /**
     * Inflates the layout and finds the list, empty-state text, error view and refresh layout that
     * onViewCreated and loadComments use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vod_comment_fragment, container, false);
        // Kept in a field because onViewCreated inflates the list header with it; it comes from
        // the application context, not from the inflater passed in.
        this.inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is attached to and detached from the list only by
        // loadComments.
        footerView = this.inflater.inflate(R.layout.content_list_footer, null);
        listView = (ListView) view.findViewById(R.id.list_content);
        noCommentView = (TextView) view.findViewById(R.id.no_comment);
        errorView = (ErrorView) view.findViewById(R.id.error_view);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.comment_swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        return view;
    }

    /**
     * Shows the spinner, then after a background hop and a 1000 ms delay reloads the first page
     * through setSortOrder with the order that sortMode names.
     */
    @Override
    public void onRefresh() {
        Logger.debug(LOG_TAG, "Swipe refresh..");
        swipeRefresh.setRefreshing(true);

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is turned off again by whichever loadComments listener runs.
                        if (sortMode == 0) {
                            setSortOrder("newest");
                        } else {
                            setSortOrder("oldest");
                        }
                    }
                }, 1000L);
            }
        });
    }


    /**
     * Only REQUEST_SIGN_IN with RESULT_OK acts; a cancelled sign-in leaves the typed text in
     * place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful sign-in posts the text still in the input, as a reply while replying.
        if (requestCode == REQUEST_SIGN_IN && resultCode == Activity.RESULT_OK) {
            if (isReplying) {
                postReply(replyToId);
            } else {
                postComment();
            }
        }
    }

    /**
     * Runs before onCreateView and onViewCreated, which both rely on video; getArguments() is null
     * unless the fragment came from newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = (ContentItem) getArguments().getSerializable("videoobj");
    }

    /**
     * Needs the inflater, listView, errorView and swipeRefresh set by onCreateView. Builds the
     * header, wires the adapter, retry, text, scroll and sort listeners, loads the signed-in
     * user's photo and starts the first load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View headerView = inflater.inflate(R.layout.vod_comment_header_content, null);
        commentInput = (EditText) headerView.findViewById(R.id.message_ed);
        commentInput.setHorizontallyScrolling(false);
        // Lets the input wrap and grow to at most 5 lines instead of scrolling sideways.
        commentInput.setMaxLines(5);

        commentLabel = (TextView) headerView.findViewById(R.id.comment_tx);

        TextView videoTitle = (TextView) headerView.findViewById(R.id.title_tx);
        videoTitle.setText(video.getTitle());

        sendButton = (ImageButton) headerView.findViewById(R.id.send_btn);
        sendButton.setImageResource(R.drawable.bt_send_comment);

        // Added before setAdapter below, the order older list views need for header views.
        listView.addHeaderView(headerView);

        cancelButton = (ImageView) headerView.findViewById(R.id.cancel_iv);
        // Leaves reply mode, clears the input and hides the keyboard.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCommentInput(v);
            }
        });

        adapter = new CommentAdapter(getActivity());
        // Switches the header into reply mode for the tapped row; pos is looked up in the adapter
        // and non-Comment rows such as ads are ignored.
        adapter.setListener(new CommentAdapter.ReplyClickListener() {
            @Override
            public void onReplyClick(View v, int pos) {
                Item item = adapter.getItemAt(pos);
                if (item instanceof Comment) {
                    Comment comment = (Comment) item;
                    // Kept in the fields read by onClick and onActivityResult until postReply's
                    // listeners or the cancel button reset them.
                    replyToId = comment.getId();
                    isReplying = true;
                    photoView.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    if (comment.isMine()) {
                        commentLabel.setText("Reply to Me");
                    } else {
                        commentLabel.setText("Reply to " + comment.getUserName());
                    }
                    commentInput.setHint("Reply...");
                    commentInput.requestFocus();
                    // Scrolls back to the header so the focused input and the reply label are
                    // visible.
                    listView.smoothScrollToPosition(0);

                    // Opens the keyboard on the input for an immediate reply.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);

                    Logger.debug(LOG_TAG, "onReply - pos: " + pos);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        sendButton.setOnClickListener(this);

        // Retry reloads the first page with the current sort order, but only when a video is set.
        errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
            @Override
            public void a() {
                if (video != null) {
                    loadComments(null, false, sortOrder);
                }
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trims, collapses three or more line breaks to two and runs of spaces to one,
                // only to decide visibility, so "   " hides the send button while " a " shows it.
                String value = s.toString().trim().replaceAll("\n\n+", "\n\n").replaceAll(" +", " ");
                if (value.length() == 0) {
                    sendButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Fires when the last visible row reaches the row count, header and footer
                // included; e.g. a header plus 10 comments is 11 rows, so first 3 plus 8 visible
                // requests the next page.
                if (!isLoading
                        && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    // Needs a stored next page and a network connection; otherwise scrolling to
                    // the end does nothing.
                    if (nextPage != null && AppUtils.isNetworkAvailable(getActivity())) {
                        loadComments(nextPage, true, sortOrder);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        commentSortPanel = headerView.findViewById(R.id.panel_comment_sort);
        commentSortButton = (TextView) headerView.findViewById(R.id.comment_sort_iv);
        // Assigned after the reply listener is set; that listener only reads photoView on a tap,
        // which comes after this.
        photoView = (ImageView) headerView.findViewById(R.id.photo_iv);

        commentSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenu();
            }
        });

        // Users without a stored account state are treated as guests, who get no photo.
        final String accState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
        if (accState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
            final String photoUrl = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                    getString(R.string.account_profile_photo_url), "");
            if (!photoUrl.isEmpty()) {
                Logger.debug(LOG_TAG, "photo: " + photoUrl);
                // Values starting with "http" are loaded as URLs; anything else is read as a local
                // file path.
                if (photoUrl.startsWith("http")) {
                    // The bitmap is requested for a 300 by 300 target, and its callback puts the
                    // loaded bitmap into photoView.
                    g_2.a(this).a(photoUrl).j().a(com.b.a.d.b.b_2.NONE)
                            .a(true)
                            .b(R.drawable.avatar)
                            .a(R.drawable.avatar)
                            .a(new g<Bitmap>(300, 300) {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> animation) {
                                    photoView.setImageBitmap(bitmap);
                                }
                            });
                } else {
                    // Same request as above, but reading the photo from the local file.
                    g_2.a(this).a(new File(photoUrl)).j().a(com.b.a.d.b.b_2.NONE)
                            .a(true)
                            .b(R.drawable.avatar)
                            .a(R.drawable.avatar)
                            .a(new g<Bitmap>(300, 300) {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> animation) {
                                    photoView.setImageBitmap(bitmap);
                                }
                            });
                }
            }
        }

        // First page, replacing the adapter's items, in the default newest order.
        loadComments(null, false, sortOrder);
    }

    /**
     * Opens a bottom sheet built from R.menu.menu_comment_sort; which is the tapped menu item id,
     * so the switch matches R.id values, and any other id is ignored.
     */
    private void showSortMenu() {
        new com.cocosw.bottomsheet.c_2.a_2(getActivity())
                .a("Urutkan komentar: ")
                .a(R.menu.menu_comment_sort)
                .a(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.newest:
                                // Storing the mode lets a later swipe refresh reload in the same
                                // order.
                                sortMode = 0;
                                setSortOrder("newest");
                                break;
                            case R.id.oldest:
                                sortMode = 1;
                                setSortOrder("oldest");
                                break;
                            default:
                                break;
                        }
                    }
                }).a();
    }

    /**
     * Stores a lowercased copy for later retries and paging, reloads the first page with sort as
     * given, then jumps to the top if the adapter still holds the old items, since the load has
     * only been started.
     */
    public void setSortOrder(String sort) {
        sortOrder = sort.toLowerCase();
        loadComments(null, false, sort);
        if (!adapter.isEmpty()) {
            listView.setSelection(0);
        }
    }


    /**
     * Nothing extra is saved; the video comes back from the arguments when the fragment is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the send button is handled. Signed-in users post at once; guests go to sign-in and keep
     * their text, which onActivityResult posts after a successful sign-in.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_btn) {
            String message = commentInput.getText().toString();
            // The raw text is checked, so whitespace-only input passes here, though the text
            // watcher hides the send button for it.
            if (!message.isEmpty()) {
                final String accState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                        getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
                if (accState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
                    if (isReplying) {
                        postReply(replyToId);
                    } else {
                        postComment();
                    }
                } else {
                    // The true flag passed to createIntentForResult goes with the request code,
                    // whose result comes back to onActivityResult.
                    startActivityForResult(SignInActivity.createIntentForResult(getActivity(), true), REQUEST_SIGN_IN);
                }
            } else {
                // Shown only when the input is completely empty.
                final MessageDialog dialog = new MessageDialog(1,
                        getString(R.string.dialog_title_info),
                        getString(R.string.enter_message_comment_alert));
                Application.getInstance().showDialog(getActivity(), dialog, getString(R.string.dialog_ok_btn));
            }
        }
    }

    /**
     * Rows do not react to taps; replies start from the adapter's reply listener instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Restores the header to top-level comment mode like postReply's finally blocks, then hides
     * the keyboard using the window token of the clicked view; noCommentView is not changed here.
     */
    private void resetCommentInput(View view) {
        isReplying = false;
        photoView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        commentLabel.setText("Comment");
        commentInput.setHint("Add a public comment");
        commentInput.setText("");

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
