/*
 * Shows the comments for one content item in a list whose header holds a text box for new comments
 * and replies, with paging on scroll, newest/oldest sorting, swipe-to-refresh and a retry view.
 * newInstance stores the item as a fragment argument, a(Bundle) reads it back into video,
 * onCreateView finds the views, and onViewCreated builds the header, adapter and listeners and
 * then loads the first page. loadComments, postComment and sendReply each post a form that carries
 * the stored username, user id and session id, and they update the adapter from the JSON reply.
 * The fields replying and replyToId decide whether the send button posts a top-level comment or a
 * reply. loading stops scrolling from starting a second page request, and nextPage holds where the
 * next page comes from.
 */
package com.melvolin.smarrt.ui.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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

import com.a.a.h;
import com.a.a.j;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.b.a.g_2;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.RichMediaDetailsActivity;
import com.melvolin.smarrt.ui.SignInActivity;
import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.adapter.CommentAdapter;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.Comment;
import com.melvolin.smarrt.ui.content.ContentItem2;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * A comment panel fragment. It is also the swipe-refresh listener for the list, the click listener
 * for the send button and the list's item-click listener.
 */
public class CommentFragment extends android.support.v4.app.i implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Used as the log tag and passed as the first argument of every postForm call made here.
     */
    private final static String TAG = "e";

    private ListView listView;

    private View sortPanel, commentContainer;

    private TextView sortIcon, emptyView, commentTitle;
    private EditText commentInput;
    private ImageButton sendButton;
    private ImageView cancelButton, photoView;

    /**
     * loading is true from the start of loadComments until either of its callbacks finishes, so
     * onScroll will not start an overlapping request. replying is true while the input is aimed at
     * the comment stored in replyToId.
     */
    private boolean loading = false, replying = false;

    /**
     * The item whose comments are shown. Its id is sent as content_text_id in every request, and
     * its title and total comment count fill the header.
     */
    private ContentItem2 video;
    /**
     * Where the next page of comments comes from. It is replaced after each successful load, and
     * null means there are no more pages, so onScroll stops paging.
     */
    private ContentRequest nextPage;
    private CommentAdapter adapter;

    /**
     * 0 means newest and 1 means oldest. Only showSortDialog sets it, and onRefresh reads it to
     * reload in the same order.
     */
    private int sortOrder = 0;
    /**
     * Lowercase sort key sent as sort_by. The retry view and paging reuse it so their requests
     * keep the current order.
     */
    private String sortBy = "newest";

    private LayoutInflater inflater;
    private View footerView;
    private ErrorView errorView;
    /**
     * The id of the comment being answered. The reply listener sets it, and it is read when the
     * reply is sent, either directly or after sign-in.
     */
    private long replyToId;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Passed to the sign-in activity and matched in onActivityResult, so that only a result from
     * that request triggers a send.
     */
    private final int signInRequestCode = 100;

    public CommentFragment() {
    }

    /**
     * The item is stored under the key videoobj, and a(Bundle) reads it back from that same key.
     */
    public static CommentFragment newInstance(ContentItem2 video) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putSerializable("videoobj", video);
        fragment.g(args);
        return fragment;
    }

    /**
     * Posts the current input text as a reply to parentId. The text is read when this is called,
     * not when the response arrives. Both the success and the error path take the input out of
     * reply mode and clear it, so a failed reply is not kept for a retry.
     */
    private void sendReply(final long parentId) {
        final String comment = commentInput.getText().toString();
        n.b_2<JSONObject> listener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject obj = response.getJSONObject("results");

                        Comment comment = Comment.fromJson(obj);

                        // The adapter places the parsed reply under the parent comment with the
                        // given id instead of appending it at the end.
                        adapter.addReply(comment, parentId);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // This runs whether the status was ok, not ok, or parsing threw, so the input
                    // always returns to top-level comment mode.
                    replying = false;
                    photoView.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    updateCommentCount();
                    commentInput.setHint("Add a public comment");
                    commentInput.setText("");
                    emptyView.setVisibility(View.GONE);

                    // The progress indicator shown before the request is dismissed here on
                    // success. The error listener dismisses it at its start.
                    Application.getInstance().dismissProgress(l());
                }
            }
        };

        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                try {
                    Logger.error(TAG, error.toString());
                    Application.getInstance().dismissProgress(l());

                    // The message is picked in order: errors of type r get the timeout text, j or
                    // h get the no-connection text, otherwise the error's own message, and
                    // "Unknown Error!" when that message is null.
                    String errorMsg = "Unknown Error!";
                    if (error instanceof r) {
                        errorMsg = Application.getInstance().getString(R.string.error_timeout);
                    } else if (error instanceof j || error instanceof h) {
                        errorMsg = Application.getInstance().getString(R.string.no_internet_connection);
                    } else if (error.getMessage() != null) {
                        errorMsg = error.getMessage();
                    }

                    MessageDialog dialog = new MessageDialog(1, CommentFragment.this.a(R.string.dialog_title_alert), errorMsg);

                    Application.getInstance().showDialog(l(), dialog, CommentFragment.this.a(R.string.dialog_ok_btn));

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    replying = false;
                    photoView.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    updateCommentCount();
                    commentInput.setHint("Add a public comment");
                    commentInput.setText("");
                    emptyView.setVisibility(View.GONE);
                }
            }
        };

        // The parent id is added as a final path segment. For example, parentId 42 gives the
        // submit URL followed by "/42". postComment uses the same URL with no segment.
        String url = ApiManager.getInstance().contentTextSubmitCommentTextUrl + "/" + String.valueOf(parentId);

        // Credentials that are not stored become empty strings, so the request is still sent and
        // the server decides how to answer.
        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_session_id_prop), "");

        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", userId)
                .b("session_id", sessionId)
                .b("content_text_id", String.valueOf(video.getId()))
                .b("comment", comment)
                .b();

        // The progress indicator is shown before the request is sent and is dismissed in whichever
        // callback runs.
        Application.getInstance().showProgress(l(), null);
        ApiManager.getInstance().postForm(TAG, url,
                new SessionErrorListener(l(), listener), errorListener, params);
    }

    /**
     * Loads one page of comments. A null page means the first page, taken from the comment list
     * URL plus the white label id. Otherwise the page's own URL is used. With append false the
     * adapter is cleared before the new items go in, and with true they are added after the
     * existing ones.
     */
    private void loadComments(ContentRequest page, final boolean append, final String sortBy) {
        try {
            // Set before the request is built, and cleared only in the callbacks. If an exception
            // is thrown before postForm and caught by the outer catch, loading stays true.
            loading = true;

            n.b_2<JSONObject> listener = new n.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    Logger.debug(TAG, response.toString());

                    try {
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("ok")) {
                            JSONObject obj = response.getJSONObject("results");
                            // The server's total is passed to the host only when the host is a
                            // VODDetailsActivity. The header title still uses video's own count.
                            if (obj.has("total_comment")) {
                                int totalComments = obj.getInt("total_comment");
                                if (l() instanceof VODDetailsActivity) {
                                    ((VODDetailsActivity) l()).setCommentCount(totalComments);
                                }
                            }
                            // The list is cleared only after an ok status, so a failed refresh or
                            // a non-ok reply leaves the old comments on screen.
                            if (!append) {
                                adapter.setItems(new ArrayList<Item>(), false);
                            }
                            // isNull is true both for a missing list key and for an explicit JSON
                            // null. In either case nothing is added, and a replace load leaves the
                            // adapter empty.
                            if (!obj.isNull("list")) {
                                JSONArray items = obj.getJSONArray("list");

                                ArrayList<Item> array = new ArrayList<>();

                                // An empty list adds nothing, and the empty view below is
                                // decided from whatever the adapter holds.
                                if (items.length() != 0) {
                                    // Each entry is parsed inside its own try, so one bad entry is
                                    // logged and skipped and the rest of the page still loads.
                                    for (int i = 0; i < items.length(); i++) {
                                        try {
                                            Item item;

                                            JSONObject jsonItem = items.getJSONObject(i);

                                            ContentType type;
                                            // Items tagged with a known type are ads; everything else is a comment
                                            if (jsonItem.has("type_item")
                                                    && (type = ContentType.getTypeContent(jsonItem.getString("type_item"))) != null) {
                                                // Among entries whose type_item matches a known
                                                // ContentType, only ad_banner and ad_native_feed are
                                                // parsed as AdItem2.
                                                item = type == ContentType.ad_banner || type == ContentType.ad_native_feed
                                                        ? AdItem2.fromJson(jsonItem) : null;
                                            } else {
                                                item = Comment.fromJson(jsonItem);
                                            }

                                            array.add(item);

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // Passing append through lets this one call either extend the
                                    // list or fill the list that was just cleared.
                                    adapter.setItems(array, append);

                                    // These are static fields of CommentAdapter, shared by every
                                    // adapter instance. They are written only when the page held
                                    // at least one entry.
                                    CommentAdapter.videoId = String.valueOf(video.getId());
                                    CommentAdapter.contentSourceId = String.valueOf(video.getContentSourceId());
                                    CommentAdapter.contentId = video.getContentId();
                                }
                            }
                            // Paging continues only when next_page is a JSON object. A missing
                            // key, a JSON null or any other value type sets nextPage to null,
                            // which ends paging.
                            if (obj.has("next_page") && obj.get("next_page") instanceof JSONObject) {
                                nextPage = ContentRequest.fromJson(obj.getJSONObject("next_page"));
                            } else {
                                nextPage = null;
                            }

                            // The empty view follows what the adapter holds after this page, not
                            // just this page. An empty appended page therefore keeps it hidden
                            // when earlier comments exist.
                            if (adapter.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // If any part of the parse fails outside the per-entry try, the empty view
                        // is shown even when the adapter still holds items.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    finally {
                        // Runs for every response: it dismisses progress, stops the refresh
                        // spinner, clears loading so scrolling can page again, and removes the
                        // loading footer if it was added.
                        Application.getInstance().dismissProgress(l());

                        swipeRefresh.setRefreshing(false);

                        loading = false;
                        if (listView.getFooterViewsCount() != 0) {
                            listView.removeFooterView(footerView);
                        }
                    }
                }
            };

            // A failed load shows no dialog. It only undoes the loading state, so the existing
            // list stays and the user can scroll, refresh or retry.
            n.a_2 errorListener = new n.a_2() {
                @Override
                public void a(s error) {
                    Logger.error(TAG, error.toString());
                    Application.getInstance().dismissProgress(l());

                    swipeRefresh.setRefreshing(false);

                    loading = false;
                    if (listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(footerView);
                    }
                }
            };

            String url = null;

            String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_username_prop), "");
            String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_user_id_prop), "");
            String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_session_id_prop), "");

            if (page != null) {
                url = page.getUrl();
            }

            com.google.a.b.n params = com.google.a.b.n.i()
                    .b("username", username)
                    .b("user_id", userId)
                    .b("session_id", sessionId)
                    .b("content_text_id", String.valueOf(video.getId()))
                    .b("sort_by", sortBy)
                    .b();

            // The footer is added only when comments are already shown, as when paging or
            // refreshing. Before API 19 a ListView takes a footer only before an adapter is set,
            // so the adapter is detached and reattached, then the selection moves to the last item
            // so the footer is in view.
            if (!adapter.isEmpty()) {
                if (Build.VERSION.SDK_INT >= 19) {
                    listView.addFooterView(footerView, null, false);
                } else {
                    listView.setAdapter(null);
                    listView.addFooterView(footerView, null, false);
                    listView.setAdapter(adapter);
                    listView.setSelection(adapter.getCount() - 1);
                }
            }

            // No page URL means the first page.
            if (url == null) {
                String whiteLabelId = a(R.string.white_label_id);
                url = ApiManager.getInstance().contentTextCommentListUrl + "/" + whiteLabelId;
            }

            // The success listener is wrapped in SessionErrorListener together with the current
            // activity. The error listener is passed as it is.
            ApiManager.getInstance().postForm(TAG, url, new SessionErrorListener(l(), listener), errorListener, params);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the count stored on video. For example, 12 gives "Comments (12)" and 0 gives "Comment".
     * It is also called to restore the title after the reply header text.
     */
    private void updateCommentCount() {
        if (video.getTotalComment() != 0) {
            commentTitle.setText("Comments (" + video.getTotalComment() + ")");
        } else {
            commentTitle.setText("Comment");
        }
    }

    /**
     * Posts the input text as a new top-level comment to the submit URL, with no parent segment.
     * On an ok status the parsed comment is added through addItems with true, the input is
     * cleared, and a VODDetailsActivity host has its count raised by one.
     */
    private void postComment() {
        final String comment = commentInput.getText().toString();
        n.b_2<JSONObject> listener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject obj = response.getJSONObject("results");

                        Comment comment = Comment.fromJson(obj);

                        ArrayList<Item> items = new ArrayList<>();
                        items.add(comment);

                        adapter.addItems(items, true);

                        commentInput.setText("");

                        emptyView.setVisibility(View.GONE);

                        if (l() instanceof VODDetailsActivity) {
                            ((VODDetailsActivity) l()).addCommentCount(1);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // On failure the progress is dismissed in the error listener. Here it is
                    // dismissed whatever the status.
                    Application.getInstance().dismissProgress(l());
                }
            }
        };

        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(l());

                // The same error-to-message choice as in sendReply: r gives timeout, j or h gives
                // no connection, then the error's message, then "Unknown Error!".
                String errorMsg = "Unknown Error!";
                if (error instanceof r) {
                    errorMsg = Application.getInstance().getString(R.string.error_timeout);
                } else if (error instanceof j || error instanceof h) {
                    errorMsg = Application.getInstance().getString(R.string.no_internet_connection);
                } else if (error.getMessage() != null) {
                    errorMsg = error.getMessage();
                }

                MessageDialog dialog = new MessageDialog(1, CommentFragment.this.a(R.string.dialog_title_alert), errorMsg);

                Application.getInstance().showDialog(l(), dialog, CommentFragment.this.a(R.string.dialog_ok_btn));
            }
        };

        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_session_id_prop), "");

        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", userId)
                .b("session_id", sessionId)
                .b("content_text_id", String.valueOf(video.getId()))
                .b("comment", comment)
                .b();

        Application.getInstance().showProgress(l(), null);
        ApiManager.getInstance().postForm(TAG,
                ApiManager.getInstance().contentTextSubmitCommentTextUrl,
                new SessionErrorListener(l(), listener), errorListener, params);
    }

    /**
     * Builds a bottom sheet from menu_comment_sort. The which value it delivers is compared with
     * menu item ids, so ids other than newest and oldest change nothing.
     */
    private void showSortDialog() {
        new com.cocosw.bottomsheet.c_2.a_2(l())
                .a("Urutkan komentar: ")
                .a(R.menu.menu_comment_sort)
                .a(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.newest:
                                // sortOrder is stored before reloading so that a later swipe
                                // refresh keeps this order.
                                sortOrder = 0;
                                sortComments("newest");
                                break;
                            case R.id.oldest:
                                sortOrder = 1;
                                sortComments("oldest");
                                break;
                        }
                    }
                }).a();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_comment_rich_media, container, false);

        // The inflater from the application context is kept in a field. onViewCreated uses it for
        // the header, so onCreateView must run first.
        this.inflater = (LayoutInflater) l().getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflated once and reused. loadComments adds it while a request runs and removes it when
        // the request ends.
        footerView = this.inflater.inflate(R.layout.content_list_footer, null);

        listView = (ListView) rootView.findViewById(R.id.list_content);
        emptyView = (TextView) rootView.findViewById(R.id.no_comment);
        commentTitle = (TextView) rootView.findViewById(R.id.comment_tx);
        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.comment_swipe_container);

        swipeRefresh.setOnRefreshListener(this);

        commentContainer = rootView.findViewById(R.id.comment_container);

        commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes the click so it does not reach the views behind the container
            }
        });

        // The cast requires the host to be a RichMediaDetailsActivity. Any other host throws a
        // ClassCastException when back is pressed.
        View backButton = rootView.findViewById(R.id.back_nav_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RichMediaDetailsActivity) l()).closeCommentPanel();
            }
        });

        return rootView;
    }

    /**
     * The spinner is shown at once. The reload runs one second later with the current sortOrder,
     * so sortComments resets sortBy and replaces the list from the first page.
     */
    @Override
    public void onRefresh() {
        Logger.debug(TAG, "Swipe refresh..");

        swipeRefresh.setRefreshing(true);

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sortOrder == 0) {
                            sortComments("newest");
                        } else {
                            sortComments("oldest");
                        }
                    }
                }, 1000L);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful sign-in, the pending text is sent as a reply when replying is set,
        // and otherwise as a top-level comment.
        if (requestCode == signInRequestCode && resultCode == Activity.RESULT_OK) {
            // The input text is still in the box, because opening sign-in did not clear it, and
            // sendReply or postComment reads it now.
            if (replying) {
                sendReply(replyToId);
            } else {
                postComment();
            }
        }
    }

    /**
     * Fills video from the videoobj entry stored by newInstance. onViewCreated reads video's title
     * and loads its comments, so video must be set before then.
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        video = (ContentItem2) h().getSerializable("videoobj");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header holds the title, input, send, cancel, photo and sort controls. It becomes
        // list position 0, which is why the reply listener scrolls to position 0 to show the
        // input.
        View header = inflater.inflate(R.layout.comment_header_rich_media, null);
        commentInput = (EditText) header.findViewById(R.id.message_ed);
        commentInput.setHorizontallyScrolling(false);
        // Lets the input wrap and grow to at most five lines instead of scrolling sideways.
        commentInput.setMaxLines(5);

        TextView titleTx = (TextView) header.findViewById(R.id.title_tx);
        titleTx.setText(video.getTitle());

        sendButton = (ImageButton) header.findViewById(R.id.send_btn);
        sendButton.setImageResource(R.drawable.bt_send_comment);

        listView.addHeaderView(header);

        cancelButton = (ImageView) header.findViewById(R.id.cancel_iv);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetInput(v);
            }
        });

        // Created here and never replaced. Every load and post then changes its contents rather
        // than swapping the adapter.
        adapter = new CommentAdapter(l());

        adapter.setListener(new CommentAdapter.ReplyClickListener() {
            @Override
            public void onReplyClick(View view, int position) {
                // The position given by the adapter is used to look up the item. Ads and other
                // non-comment items ignore the tap.
                Item item = adapter.getItemAt(position);
                if (item instanceof Comment) {
                    Comment comment = (Comment) item;

                    // Together with replying, this puts the next send in reply mode. It stays in
                    // effect until resetInput or a finished sendReply clears it.
                    replyToId = comment.getId();

                    replying = true;

                    photoView.setVisibility(View.GONE);

                    cancelButton.setVisibility(View.VISIBLE);

                    if (comment.isMine()) {
                        commentTitle.setText("Reply to Me");
                    } else {
                        commentTitle.setText("Reply to " + comment.getUserName());
                    }

                    commentInput.setHint("Reply...");
                    // Focusing the input, scrolling to the header and showing the keyboard put the
                    // user straight into typing the reply.
                    commentInput.requestFocus();
                    listView.smoothScrollToPosition(0);

                    InputMethodManager imm = (InputMethodManager) l().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);

                    Logger.debug(TAG, "onReply - pos: " + position);
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        sendButton.setOnClickListener(CommentFragment.this);

        errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
            @Override
            public void a() {
                // Retrying reloads the first page with the current sort and replaces the list.
                if (video != null) {
                    loadComments(null, false, sortBy);
                }
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Collapsing blank lines and spaces never turns non-empty text into empty text, so
                // the button shows exactly when the trimmed text is not empty. For example, "   "
                // hides it and " hi " shows it.
                if (s.toString().trim()
                        .replaceAll("\n\n+", "\n\n")
                        .replaceAll(" +", " ").length() != 0)
                    sendButton.setVisibility(View.VISIBLE);
                else
                    sendButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and any footer. For example, first visible 10
                // with 8 visible and 18 in total gives 18 >= 18, which starts the next page. The
                // loading flag stops this firing again while that request runs.
                if (!loading && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    // No next page or no network means nothing is requested, and the check runs
                    // again on the next scroll event.
                    if (nextPage == null) {
                        return;
                    }
                    if (!AppUtils.isNetworkAvailable(l())) {
                        return;
                    }

                    loadComments(nextPage, true, sortBy);
                }
            }
        });

        sortPanel = header.findViewById(R.id.panel_comment_sort);

        sortIcon = (TextView) header.findViewById(R.id.comment_sort_iv);

        photoView = (ImageView) header.findViewById(R.id.photo_iv);

        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });

        PropertyDao dao = PropertyDao.getInstance();

        // When no state is stored, the user is treated as ACCOUNT_GUEST.
        String accountState = dao.getValueOrDefault(PropertyDao.GLOBAL_USER,
                a(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);

        // The stored profile photo is only used for the ACCOUNT_SIGNED_IN account state. Otherwise the
        // layout's default image stays.
        if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
            String photoUrl = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                    a(R.string.account_profile_photo_url), "");
            if(!photoUrl.isEmpty()) {
                Logger.debug(TAG, "photo: " + photoUrl);

                // A value starting with "http" is loaded as a URL, and any other non-empty value
                // as a local file path. Both load a 300 by 300 bitmap into photoView, with the
                // avatar drawable passed to both fallback calls.
                if (photoUrl.startsWith("http")) {
                    g_2.a(this)
                            .a(photoUrl)
                            .j()
                            .a(com.b.a.d.b.b_2.NONE)
                            .a(true)
                            .b(R.drawable.avatar)
                            .a(R.drawable.avatar)
                            .a(new com.b.a.h.b.g<Bitmap>(300, 300) {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2 glideAnimation) {
                                    photoView.setImageBitmap(bitmap);
                                }
                            });
                } else {
                    g_2.a(this)
                            .a(new File(photoUrl))
                            .j()
                            .a(com.b.a.d.b.b_2.NONE)
                            .a(true)
                            .b(R.drawable.avatar)
                            .a(R.drawable.avatar)
                            .a(new com.b.a.h.b.g<Bitmap>(300, 300) {
                                @Override
                                public void a(Bitmap bitmap, com.b.a.h.a.c_2 glideAnimation) {
                                    photoView.setImageBitmap(bitmap);
                                }
                            });
                }
            }
        }

        // The title is set from video before the first load. The load itself then starts at page
        // one, replacing the list, in the current sort.
        updateCommentCount();

        loadComments(null, false, sortBy);
    }

    /**
     * The lowercased key is stored for later requests, but this request gets sort exactly as
     * passed. The jump to the top happens at once, on the current contents, before the new page
     * arrives.
     */
    public void sortComments(String sort) {
        this.sortBy = sort.toLowerCase();
        loadComments(null, false, sort);
        if (!adapter.isEmpty()) {
            listView.setSelection(0);
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_btn) {
            // This checks the raw text, not trimmed text. An empty box gets an info dialog instead
            // of a request.
            if (!commentInput.getText().toString().isEmpty()) {

                PropertyDao dao = PropertyDao.getInstance();

                String accountState = dao.getValueOrDefault(PropertyDao.GLOBAL_USER,
                        a(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
                // Only the ACCOUNT_SIGNED_IN account state sends directly. Any other state, including the
                // ACCOUNT_GUEST default, opens sign-in first.
                if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
                    if (replying) {
                        sendReply(replyToId);
                    } else {
                        postComment();
                    }
                } else {
                    // Opens sign-in for a result. On RESULT_OK with signInRequestCode,
                    // onActivityResult sends the same text.
                    startActivityForResult(SignInActivity.createIntentForResult(l(), true), signInRequestCode);
                }
            } else {
                MessageDialog dialog = new MessageDialog(1,
                        a(R.string.dialog_title_info), a(R.string.enter_message_comment_alert));

                Application.getInstance().showDialog(l(), dialog, a(R.string.dialog_ok_btn));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

    }

    /**
     * Leaves reply mode: clears replying, shows the photo again, hides cancel, puts the count
     * title and hint back, empties the input, and hides the keyboard using the tapped view's
     * window token. replyToId is left as it was, but it is only read again once replying is set
     * anew.
     */
    private void resetInput(View v) {
        replying = false;

        photoView.setVisibility(View.VISIBLE);

        cancelButton.setVisibility(View.GONE);

        updateCommentCount();

        commentInput.setHint("Add a public comment");

        commentInput.setText("");

        InputMethodManager imm = (InputMethodManager) l().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
