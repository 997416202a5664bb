/*
 * Shows one paged timeline of posts in a RecyclerView, picked by a MenuTitleModel argument or a
 * title resource, and handles search, voting, opening, deleting and reporting of posts and
 * comments. A load starts at onRefresh or onLoadNextItems and goes through loadAds, which fetches
 * ads first when the AdLoader reports exhausted, and then loadTimeline. loadTimeline POSTs a
 * PaginationModel to the endpoint from getUrl, mixes ads into the parsed posts and hands them to
 * the adapter; on failure a matching cached first page may be shown instead. The first load waits
 * for an EventBus MenuTitleModel event for this tab, subscribed between onStart and onStop, unless
 * selectFragmentImmediately is true or there is no menu. Static helpers build report and delete
 * dialogs that send their own requests through a RequestHost.
 */
package id.code.onta.android.activity.timeline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.activity.timeline.SeeVotersActivity;
import com.zalravex.onta.android.manager.AppPreferences;
import com.zalravex.onta.android.model.VoteModelImpl;
import com.zalravex.onta.android.network.VolleyManager;

import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.StringUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.TabFragment;
import id.code.onta.android.activity.group.GroupPostCommentReplyActivity;
import id.code.onta.android.activity.group.GroupPostDetailActivity;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.profile.ProfileDialog;
import id.code.onta.android.binding.ReportDialogBinding;
import id.code.onta.android.binding.SearchListBinding;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.component.notification.AdLoader;
import id.code.onta.android.component.notification.CommentThread;
import id.code.commons.android.util.ViewUtils;
import id.code.onta.android.component.service.TimelineVoteService;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.timeline.AdvertisementModel;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostCommentReplyModel;
import id.code.onta.android.model.timeline.TimelinePostModel;
import id.code.onta.android.model.timeline.TimelinePostReportModel;
import id.code.onta.android.model.user.UserModel;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for refresh, search text, load-more, error retry, post actions and ad
 * results, so every callback reads and writes the same fields shown below.
 */
public class TimelineTabFragment extends BindingFragment<SearchListBinding>
        implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, RecyclerListAdapter.LoadMoreListener,
        FrameErrorView.RetryListener, TabFragment, TimelinePostDelegate.TimelinePostListener, AdLoader.AdListener {

    /**
     * Argument key under which newInstance stores the title resource; getTitle reads it back.
     */
    private static final String ARG_TITLERES = "titleRes";
    /**
     * Endpoint and search of the first page last stored in the timeline cache by this process.
     */
    private static volatile String cachedTimelineKey;
    /**
     * Endpoint of this tab, set in onActivityCreated; on the latest tab, each load switches it
     * between the latest and search endpoints.
     */
    private String url;
    /**
     * Trimmed search text of the last load that filled the list, from the server or the cache; the
     * delayed search skips a reload when the new text equals it, ignoring case.
     */
    private String previousSearch;
    /**
     * Created once in onViewReady, whose early return tests it so the RecyclerView is not wired
     * twice; goToTop also reads it.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Holds posts and advertisements together as Model rows; its page size is also the limit of
     * each request.
     */
    private RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, Model> adapter;
    /**
     * Date cursor sent with load-more requests; Long.MAX_VALUE means no cursor, and a refresh
     * always sends Long.MAX_VALUE.
     */
    private long maxDate = Long.MAX_VALUE;
    /**
     * Set the first time this tab is selected, so the selection event starts the initial refresh
     * at most once per instance.
     */
    private boolean fragmentSelectedOnce;
    private MenuTitleModel menu;
    /**
     * Last queued timeline request, kept so loadTimeline can cancel it before queuing the next
     * one.
     */
    private JsonRequest request;
    /**
     * Supplies advertisement models for the list; created in onActivityCreated with this fragment
     * as its listener and enabled only on the latest tab.
     */
    private AdLoader adsHelper;
    private ProfileDialog profileDialog = new ProfileDialog(this);
    /**
     * Runs the delayed search; afterTextChanged clears its pending callbacks before posting a new
     * one.
     */
    private Handler handler = new Handler();
    /**
     * Defaults to myPost; only getTitle replaces it from the arguments.
     */
    private int titleRes = R.string.myPost;

    /**
     * Stores the title resource in the arguments, which the framework restores when it re-creates
     * the fragment.
     */
    public static TimelineTabFragment newInstance(int titleRes) {
        TimelineTabFragment fragment = new TimelineTabFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TITLERES, titleRes);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the existing binding root when there is one, so a re-created view reuses the
        // inflated layout; otherwise BindingFragment creates the view.
        return getBinding() != null ? getBinding().getRoot() : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Handles the tab-selection event on the main thread. While this.menu is set, an event with
     * another menu id is ignored. The first match unregisters this subscriber, marks the tab
     * selected and starts the first load. onViewReady can also call it directly with this.menu,
     * which always matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentSelected(MenuTitleModel menu) {
        if (!fragmentSelectedOnce) {
            if (this.menu != null && menu.getId() != this.menu.getId()) {
                return;
            }
            EventBus.getDefault().unregister(this);
            fragmentSelectedOnce = true;

            onRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for selection events on every start; onStop unregisters, and the first match
        // in onFragmentSelected unregisters early.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bottom padding of marginStandard is applied on every call, before the guard below.
        getBinding().recyclerView.setPadding(
                0,
                0,
                0,
                getResources().getDimensionPixelSize(R.dimen.marginStandard)
        );

        // The adapter, menu, URL and ad loader are built only once per instance; a later call
        // keeps them and the rows already loaded.
        if (adapter != null) return;
        adapter = new RecyclerListAdapter<>(
                new TimelinePostDelegate(getContext(), this, allowCommentInteraction(), allowShare()));
        // The menu is read from the arguments under the MenuTitleModel class's simple name; when
        // it is absent, titleRes picks the endpoint below.
        menu = (MenuTitleModel) getSafeArguments().getParcelable(MenuTitleModel.class.getSimpleName());

        // Page size 20 is also the limit sent in each PaginationModel.
        adapter.setPageSize(20);
        adapter.setLoadMoreListener(this);

        adsHelper = new AdLoader(this, this);

        // The menu id picks the endpoint and analytics event. Only the latest tab and the group
        // timeline show the search box and listen to its text, and only the latest tab enables
        // ads.
        if (menu != null) {
            if (menu.getId() == R.id.menu_timeline_latest) {
                App.getInstance().getAnalytics().logEvent("timeline_latest", null);
                getBinding().layoutContainer.setVisibility(View.VISIBLE);
                getBinding().txtSearch.addTextChangedListener(this);
                url = "https://app.example/api/mobile/v1/posts/latest";
                adsHelper.setEnabled(true);
            } else if (menu.getId() == R.id.menu_timeline_favorite) {
                App.getInstance().getAnalytics().logEvent("timeline_favorite", null);
                url = "https://app.example/api/mobile/v1/posts/favourite";
            } else if (menu.getId() == R.id.menu_timeline_commented) {
                App.getInstance().getAnalytics().logEvent("timeline_commented", null);
                url = "https://app.example/api/mobile/v1/posts/commented";
            } else if (menu.getId() == R.id.menu_timeline_popular) {
                App.getInstance().getAnalytics().logEvent("timeline_popular", null);
                url = "https://app.example/api/mobile/v1/posts/popular";
            } else if (menu.getId() == R.id.menu_timeline_qa) {
                App.getInstance().getAnalytics().logEvent("timeline_qa", null);
                url = "https://app.example/api/mobile/v1/posts/qa";
            } else if (menu.getId() == R.id.menu_timeline && getString(R.string.timeline).equals(menu.getTitle())) {
                getBinding().layoutContainer.setVisibility(View.VISIBLE);
                getBinding().txtSearch.addTextChangedListener(this);
                App.getInstance().getAnalytics().logEvent("timeline_group", null);
            }
        } else {
            // Without a menu the endpoint comes from titleRes, which holds the myPost default
            // unless getTitle has already read the arguments; any other title leaves url null.
            switch (titleRes) {
                case R.string.myPost:
                    // Builds the current user's post list; for example, session id 7 gives the
                    // users/7/posts endpoint.
                    url = String.format(Locale.US, "%susers/%d/posts", "https://app.example/api/mobile/v1/",
                            Session.getInstance(getContext()).getId());
                    App.getInstance().getAnalytics().logEvent("timeline_my_post", null);
                    break;

                case R.string.popular:
                    App.getInstance().getAnalytics().logEvent("timeline_popular", null);
                    url = "https://app.example/api/mobile/v1/posts/popular";
                    break;

            }
        }
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // Returns early when already wired or destroyed, so repeated view-ready calls do not
        // attach the adapter and listeners twice.
        if (layoutManager != null || isDestroyed()) return;
        layoutManager = new LinearLayoutManager(getContext());
        getBinding().recyclerView.setLayoutManager(this.layoutManager);
        getBinding().recyclerView.setAdapter(adapter);
        getBinding().errorView.setOnErrorRetryListener(this);
        getBinding().swipeRefresh.setOnRefreshListener(this);
        getBinding().setCommandHandler(this);
        // The add button shows, and hides on scroll, only when both posting and comment
        // interaction are allowed; by default both mean being logged in.
        if (allowCreatePost() && allowCommentInteraction()) {
            ViewUtils.attachFabScrollBehavior(getBinding().recyclerView,
                    getBinding().fabAdd,
                    getResources().getDimensionPixelSize(R.dimen.fabHideScrollSize), true);
        } else getBinding().fabAdd.setVisibility(View.GONE);

        // Without a menu there is no selection event to wait for, so the first load starts at
        // once; a subclass returning true from selectFragmentImmediately does the same.
        if (selectFragmentImmediately() || menu == null) onFragmentSelected(menu);
    }

    /**
     * Runs before every timeline load. When the AdLoader reports exhausted, it shows the loading
     * state, disables the search box and fetches ads, and onAdsLoaded or onAdsLoadFailed then
     * continues with loadTimeline. Otherwise the timeline loads at once with the ads already held.
     */
    private void loadAds(boolean loadMore) {
        if (adsHelper.isExhausted()) {
            getBinding().errorView.setLoading(adapter.getItemCount() == 0 || getBinding().errorView.isErrorShown());
            getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());
            getBinding().layoutContainer.setEnabled(false);
            getBinding().txtSearch.setEnabled(false);

            adsHelper.loadAds(loadMore);
        } else {
            loadTimeline(loadMore);
        }
    }

    private void loadTimeline(final boolean loadMore) {

        final String deletedText = super.getString(R.string.deletedByUser);
        // Offset is the adapter's current item count on load-more and 0 on refresh, limit is the
        // page size, and the date is maxDate only on load-more. Example: with 20 rows loaded,
        // load-more sends offset 20, limit 20 and maxDate.
        final PaginationModel pagination = new PaginationModel(loadMore ? adapter.getItemCount() : 0,
                adapter.getPageSize(), loadMore ? maxDate : Long.MAX_VALUE);
        // The full-screen loader shows only when the list is empty or an error is displayed;
        // otherwise the swipe spinner shows, so existing rows stay visible.
        getBinding().errorView.setLoading(adapter.getItemCount() == 0 || getBinding().errorView.isErrorShown());
        getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());
        getBinding().layoutContainer.setEnabled(false);
        getBinding().txtSearch.setEnabled(false);

        // Raw, untrimmed text; it feeds both the search parameter and the cache key.
        String searchWord = getBinding().txtSearch.getText().toString();

        if (menu != null) {
            // On the latest tab, a non-blank search switches url to the search endpoint and adds a
            // search parameter, and a blank one switches back to latest. On the group timeline
            // only the parameter is added and the endpoint stays.
            if (menu.getId() == R.id.menu_timeline_latest) {
                if (!StringUtils.isBlank(searchWord)) {
                    pagination.setExtraParams(Collections.<String, Object>singletonMap("search", searchWord));
                    url = "https://app.example/api/mobile/v1/posts/search";
                } else {
                    url = "https://app.example/api/mobile/v1/posts/latest";
                }
            } else if (menu.getId() == R.id.menu_timeline && getString(R.string.timeline).equals(menu.getTitle())) {
                if (!StringUtils.isBlank(searchWord)) {
                    pagination.setExtraParams(Collections.<String, Object>singletonMap("search", searchWord));
                }
            }
        }

        // Built after the endpoint switch, so it names the endpoint actually requested; a blank
        // search on the latest tab gives the latest URL followed by a bare bar.
        final String cacheKey = getUrl() + "|" + searchWord;
        // Cancels the previous request before the new one replaces it in the field.
        VolleyManager.cancel(request);
        VolleyManager.addToQueue(request = new JsonRequest(this, Request.Method.POST, getUrl(),
                "timeline", pagination, new JsonRequest.ResponseListener<ArrayList<Model>>() {
            @Override
            public void onSuccess(JsonRequest<ArrayList<Model>> request, ArrayList<Model> response) {
                applyResult(request, response);
            }

            @Override
            public ArrayList<Model> parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parsePosts(request, response);
            }

            // Runs on the response before onSuccess. It reads the rows from the page data, stores
            // the raw response as the cache and turns each row into a TimelinePostModel, passing
            // its latest and pinned comments to CommentThread with the deleted-by-user text.
            ArrayList<Model> parsePosts(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                final JSONArray array = new ApiResponse(response).getPageData().getRows();
                final ArrayList<Model> posts = new ArrayList<>(array.length());
                // Turns the no-cursor marker Long.MAX_VALUE into 0; the value is written back
                // unchanged after the loop, and applyResult turns 0 back into Long.MAX_VALUE.
                // Example: a refresh sends Long.MAX_VALUE, stores 0, and maxDate ends as
                // Long.MAX_VALUE again.
                long cursor = pagination.getDate() == Long.MAX_VALUE ? 0 : pagination.getDate();

                // Every successful parse replaces the cache, whatever the tab, search or page.
                // onError falls back to this cache only on a refresh with the same endpoint and
                // search that stored a first page.
                AppPreferences.Companion.getInstance().setCacheTimeline(response);
                cachedTimelineKey = loadMore ? null : cacheKey;

                for (int i = 0; i < array.length(); i++) {
                    // An ad, when the loader has one, goes before every row whose index is a
                    // non-zero multiple of the remote-config modulus, and the index restarts at 0
                    // on each page. Example: modulus 5 and 20 rows put ads before rows 5, 10 and
                    // 15, giving up to 23 items.
                    if (i == 0 || (i % RemoteConfig.getInstance().getAdsPositionModulus()) != 0) {
                    } else {
                        AdvertisementModel model = adsHelper.nextAd();

                        if (model != null) posts.add(model);
                    }

                    TimelinePostModel timelinePostModel = new TimelinePostModel(array.optJSONObject(i));
                    CommentThread.applyDeletion(timelinePostModel,
                            timelinePostModel.getLatestComment(), deletedText);
                    CommentThread.applyDeletion(timelinePostModel,
                            timelinePostModel.getPinnedComment(), deletedText);
                    posts.add(timelinePostModel);
                }

                pagination.setDate(cursor);
                return posts;
            }

            // Runs on success. It resets maxDate from the pagination date, records the trimmed
            // search, ends the spinner, re-enables the search box, hides the error view and passes
            // the items to the adapter with the loadMore flag.
            void applyResult(JsonRequest<ArrayList<Model>> request, ArrayList<Model> response) {
                maxDate = pagination.getDate() == 0 ? Long.MAX_VALUE : pagination.getDate();
                previousSearch = getBinding().txtSearch.getText().toString().trim();
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().layoutContainer.setEnabled(true);
                getBinding().errorView.hideAll();
                getBinding().txtSearch.setEnabled(true);
                adapter.updateItems(response, loadMore);
            }

            // Sets up the error view in one of two modes. Unauthorized turns the button into a
            // login button whose click asks MainActivity to open login, which needs this
            // fragment's parent fragment to be hosted in a MainActivity. Otherwise the button
            // retries through this fragment, undoing any earlier login mode.
            private void setErrorState(Boolean isUnauthorized, String message, Boolean visibility) {
                if (isUnauthorized) {
                    getBinding().errorView.getButton().setText(R.string.login_no_space);
                    FrameErrorView.RetryListener listener = new FrameErrorView.RetryListener() {
                        @Override
                        public void onErrorRetry() {
                            ((MainActivity)TimelineTabFragment.this.getParentFragment().getActivity()).openLogin();
                        }
                    };
                    getBinding().errorView.setOnErrorRetryListener(listener);
                } else {
                    getBinding().errorView.getButton().setText(R.string.retry);
                    getBinding().errorView.setOnErrorRetryListener(TimelineTabFragment.this);
                }
                getBinding().errorView.showError(message);
                getBinding().errorView.setVisibility((visibility ? View.VISIBLE : View.GONE));
            }


            @Override
            public void onError(JsonRequest<ArrayList<Model>> request, VolleyError error) {
                // Errors without an HTTP response go straight to onLoadFailed.
                if (error.networkResponse != null) {
                    // A 401 shows the login prompt and re-enables the inputs, with no cache
                    // fallback and no error logging.
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        setErrorState(true, "Please Login", true);
                        getBinding().swipeRefresh.setRefreshing(false);
                        getBinding().layoutContainer.setEnabled(true);
                        getBinding().txtSearch.setEnabled(true);
                    } else {
                        // The error text is shown first. A matching cached timeline, if present,
                        // then hides it again and fills the list.
                        setErrorState(false,"", false);
                        getBinding().errorView.showError(App.getErrorMessage(error));

                        JSONObject jsonObject = AppPreferences.Companion.getInstance().getCacheTimeline();

                        // A load-more error, another tab's key or a changed search skips the
                        // cache; such errors are logged and passed to onLoadFailed.
                        if (jsonObject != null && !loadMore && cacheKey.equals(cachedTimelineKey)) {
                            // Rebuilds the list from the cached response with the same ad
                            // placement and comment handling as parsePosts, then applies it like
                            // applyResult, except that maxDate is left unchanged.
                            final JSONArray array = new ApiResponse(jsonObject).getPageData().getRows();
                            final ArrayList<Model> posts = new ArrayList<>(array.length());
                            long cursor = pagination.getDate() == Long.MAX_VALUE ? 0 : pagination.getDate();

                            for (int i = 0; i < array.length(); i++) {
                                if (i == 0 || (i % RemoteConfig.getInstance().getAdsPositionModulus()) != 0) {
                                } else {
                                    AdvertisementModel model = adsHelper.nextAd();

                                    if (model != null) posts.add(model);
                                }

                                TimelinePostModel timelinePostModel = new TimelinePostModel(array.optJSONObject(i));
                                CommentThread.applyDeletion(timelinePostModel,
                                        timelinePostModel.getLatestComment(), deletedText);
                                CommentThread.applyDeletion(timelinePostModel,
                                        timelinePostModel.getPinnedComment(), deletedText);
                                posts.add(timelinePostModel);
                            }

                            pagination.setDate(cursor);
                            previousSearch = getBinding().txtSearch.getText().toString().trim();
                            getBinding().swipeRefresh.setRefreshing(false);
                            getBinding().layoutContainer.setEnabled(true);
                            getBinding().errorView.hideAll();
                            getBinding().txtSearch.setEnabled(true);

                            adapter.updateItems(posts, loadMore);

                        } else {
                            App.logError(request.getLogTag(), error, true);
                            TimelineTabFragment.this.onLoadFailed(loadMore, error);
                        }
                    }
                } else {
                    App.logError(request.getLogTag(), error, true);
                    TimelineTabFragment.this.onLoadFailed(loadMore, error);
                }
            }
        }));
    }

    @Override
    public void onCommandExecuted(View view) {
        // Only the add button is handled; the create screen starts with request code 0, so
        // onActivityResult can refresh after it.
        if (view.getId() == R.id.btnFab) {
            // A copy of the arguments is passed as extras to the create screen. On the Q&A tab
            // the copy also holds isQa.
            Bundle bundle = new Bundle(super.getSafeArguments());
            if (menu != null && menu.getId() == R.id.menu_timeline_qa) {
                bundle.putBoolean("isQa", true);
            }

            startActivityForResult(new Intent(super.getContext(), TimelineCreateActivity.class)
                    .putExtras(bundle), 0);
        }
    }

    @Override
    public void onPostVote(int position, TimelinePostModel post) {
        // Tells the vote service the current state, then flips it locally without waiting for a
        // result. Example: an unvoted post with 4 votes sends unvote false and is left voted with
        // 5.
        super.getContext().startService(new Intent(super.getContext(), TimelineVoteService.class)
                .putExtra("extra.unvote", post.isVoted())
                .putExtra("id", post.getId()));
        post.setVoted(!post.isVoted());
        post.setVoteCount(post.getVoteCount() + (!post.isVoted() ? -1 : 1));
    }

    @Override
    public void onPostComment(int position, TimelinePostModel item) {
        onPostSelected(position, item);
    }

    @Override
    public void onPostCommentSelected(int position, TimelinePostCommentModel comment) {
        // Looks up the row by position and casts it, so that row must be a post rather than an ad.
        onPostSelected(position, (TimelinePostModel) adapter.getItem(position));
    }

    @Override
    public void onPostSelected(int position, TimelinePostModel post) {
        // Posts with a non-zero group id open the group detail screen and others the timeline
        // detail screen, both with the interaction and share flags and the row position.
        onOpenPostDetail(new Intent(super.getContext(), post.getGroupId() != 0 ? GroupPostDetailActivity.class :
                TimelinePostDetailActivity.class)
                .putExtra("extra.interaction", allowCommentInteraction())
                .putExtra(TimelinePostModel.class.getSimpleName(), post)
                .putExtra("extra.share", allowShare())
                .putExtra("extra.position", position));
    }

    @Override
    public void onPostLoadMore(int position, Model item) {
        TimelinePostModel post = (TimelinePostModel) item;
        // Same routing as onPostSelected, but with the load-more flag and without a position.
        onOpenPostDetail(new Intent(super.getContext(), post.getGroupId() != 0 ? GroupPostDetailActivity.class :
                TimelinePostDetailActivity.class)
                .putExtra("extra.interaction", allowCommentInteraction())
                .putExtra("extra.share", allowShare())
                .putExtra("extra.load.more", true)
                .putExtra(TimelinePostModel.class.getSimpleName(), (TimelinePostModel) item));
    }

    /**
     * Every detail screen opens here with the group.detail flag and request code 0, so a return
     * with RESULT_OK or 99 refreshes the list; it is protected, so subclasses can change how it
     * opens.
     */
    protected void onOpenPostDetail(Intent intent) {
        super.startActivityForResult(intent.putExtra("group.detail", true), 0);
    }

    @Override
    public void onPostCommentReply(int position, TimelinePostCommentModel comment) {
        // Picks the group or timeline reply screen from the group id of the comment's post.
        super.startActivityForResult(new Intent(super.getContext(), comment.getPost().getGroupId()
                != 0 ? GroupPostCommentReplyActivity.class : TimelinePostCommentReplyActivity.class)
                .putExtra("extra.interaction", allowCommentInteraction())
                .putExtra("extra.share", allowShare())
                .putExtra(TimelinePostCommentModel.class.getSimpleName(), comment), 0);
    }

    @Override
    public void onPostDelete(int position, final Model item) {
        // After the server confirms deletion, a post row is removed at its position, while any
        // other item is cast to a comment that keeps its row and takes the deleted-by-user text.
        showDeleteDialog(this, item, new Runnable() {
            @Override
            public void run() {
                if (item instanceof TimelinePostModel) {
                    adapter.removeItem(position);
                } else {
                    ((TimelinePostCommentModel) item).setMessage(TimelineTabFragment.this
                            .getString(R.string.deletedByUser));
                }
            }
        });
    }

    @Override
    public void onPostReportAbuse(int position, Model post) {
        showReportAbuseDialog(this, post);
    }

    @Override
    public void onLocationSelected(int position, TimelinePostModel post) {

        // Q&A posts have no map action. Others open a Google Maps search URL built from latitude,
        // longitude and place id, addressed to the Maps app's activity class by name.
        if (!post.isQa()) {
            String lat = post.getLocationLat().toString();
            String lng = post.getLocationLng().toString();
            Uri.encode(post.getLocationName());
            String googleMapsUri = "https://www.google.com/maps/search/?api=1&query=" + lat + "," + lng +"&query_place_id=" + post.getLocationId();
            Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(googleMapsUri));
            mapIntent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(mapIntent);
        }



    }

    @Override
    public void onProfileSelected(int id, UserModel user) {
        profileDialog.show(id, user);
    }
    @Override
    public void onVoteClicked(ArrayList<VoteModelImpl> votersList) {
        Intent intent = new Intent(getContext(), SeeVotersActivity.class);
        intent.putExtra("voters", votersList);
        startActivity(intent);
    }

    /**
     * Static and driven by a RequestHost, so it needs no fragment instance. The send listener is
     * set after show() through getButton, which replaces the dialog's automatic dismiss. An empty
     * message therefore only marks the field, and the dialog stays open until the report succeeds.
     */
    public static void showReportAbuseDialog(final JsonRequest.RequestHost host,
                                             final Model post) {
        final ReportDialogBinding binding = ReportDialogBinding.inflate(LayoutInflater.from(host.getContext()));
        final AlertDialog dialog = new AlertDialog.Builder(host.getContext()).setView(binding.getRoot()).setTitle(R.string.reportAbuse)
                .setCancelable(false).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.send, null).show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = binding.messageEditText.getText().toString().trim();

                if (message.length() == 0) {
                    binding.messageEditText.setError(host.getContext().getString(R.string.errorMessageMustBeFilled));
                }
                else {
                    onReportAbusePost(dialog, host, post, message);
                }
            }
        });
    }

    /**
     * Picks the report endpoint, analytics event and id field by item type: posts, comment
     * replies, or anything else as comments. Example: a post with id 42 goes to the
     * posts/42/report endpoint. The body carries the session user id and the trimmed message.
     */
    private static void onReportAbusePost(final AlertDialog dialog, final JsonRequest.RequestHost host, Model post, String message) {
        final ProgressDialog progress = DialogUtils.showProgressDialog(host.getContext());
        String eventName, url;
        TimelinePostReportModel timelinePostAbuseModel = new TimelinePostReportModel(Session.getInstance(host.getContext()).getId(), message);

        if (post instanceof TimelinePostModel) {
            url = String.format(Locale.US, "https://app.example/api/mobile/v1/%s/%d/report", "posts", post.getId());
            eventName = "report_posts";
            timelinePostAbuseModel.setPostId(post.getId());
        } else if (post instanceof TimelinePostCommentReplyModel) {
            url = String.format(Locale.US, "https://app.example/api/mobile/v1/%s/%d/report", "comment-replies", post.getId());
            eventName = "report_comment";
            timelinePostAbuseModel.setPostCommentRepliesId(post.getId());
        }
        else {
            url = String.format(Locale.US, "https://app.example/api/mobile/v1/%s/%d/report", "comments", post.getId());
            eventName = "report_comment_reply";
            timelinePostAbuseModel.setPostCommentId(post.getId());
        }


        // On success the progress and report dialogs close and a confirmation shows; on error only
        // the progress closes, so the report dialog stays open for another try.
        RequestManager.add(new JsonRequest<JSONObject>(host, Request.Method.POST, url,
                "report", timelinePostAbuseModel, new JsonRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JsonRequest request, JSONObject response) {
                handleSuccess(request, response);
            }

            @Override
            public JSONObject parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseBody(request, response);
            }

            public void handleSuccess(JsonRequest request, JSONObject response) {
                App.getInstance().getAnalytics().logEvent(eventName, null);
                DialogUtils.dismissDialog(progress);
                DialogUtils.dismissDialog(dialog);
                new AlertDialog.Builder(host.getContext())
                        .setTitle(R.string.reportAbuse)
                        .setMessage(R.string.reportAbuseCompleted)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }

            @Override
            public void onError(JsonRequest<JSONObject> request, VolleyError error) {
                final ApiResponse apiResponse = ApiResponse.fromVolleyError(error);

                // An error response with status code 10002 takes the success path with its data
                // object, so nothing is logged or shown as an error.
                if (apiResponse != null && apiResponse.getStatusCode() == 10002) {
                    handleSuccess(request, apiResponse.getDataObject());
                    return;
                }
                App.logError(request.getLogTag(), error, false);
                DialogUtils.dismissDialog(progress);
                DialogUtils.showError(host.getContext(), App.getErrorMessage(error));
            }

            // Returns the body unchanged, since both callbacks only need the raw JSON.
            public JSONObject parseBody(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return response;
            }
        }));
    }

    static void showDeleteDialog(final JsonRequest.RequestHost host, final Model post,
                                 final Runnable postDeletionJob) {
        // Title and message follow the same three-way split as the endpoints: post, comment reply,
        // or anything else as a comment.
        int title = post instanceof TimelinePostModel ? R.string.deletePost :
                post instanceof TimelinePostCommentReplyModel ? R.string.deleteReply : R.string.deleteComment;
        int message = post instanceof TimelinePostModel ? R.string.deletePostConfirmation :
                post instanceof TimelinePostCommentReplyModel ? R.string.deleteReplyConfirmation :
                        R.string.deleteCommentConfirmation;
        new AlertDialog.Builder(host.getContext())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeletePost(host, post, postDeletionJob);
                    }
                })
                .show();
    }

    /**
     * The id is appended before formatting, and format then fills in the resource name, so a
     * comment with id 42 becomes the comments/42 endpoint. The DELETE carries no body object.
     */
    private static void onDeletePost(final JsonRequest.RequestHost host, Model post, final Runnable postDeletionJob) {
        final ProgressDialog progress = DialogUtils.showProgressDialog(host.getContext());
        String url, eventName, baseEndpoint = "https://app.example/api/mobile/v1/%s/" + post.getId();

        if (post instanceof TimelinePostModel) {
            url = String.format(baseEndpoint, "posts");
            eventName = "delete_post";
        } else if (post instanceof TimelinePostCommentReplyModel) {
            url = String.format(baseEndpoint, "comment-replies");
            eventName = "delete_comment";
        }
        else {
            url = String.format(baseEndpoint, "comments");
            eventName = "delete_comment_reply";
        }

        RequestManager.add(new JsonRequest<JSONObject>(host, Request.Method.DELETE, url,
                "delete", new JsonRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JsonRequest request, JSONObject response) {
                handleSuccess(request, response);
            }

            @Override
            public JSONObject parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseBody(request, response);
            }

            // Runs the caller's job only after the server accepts the deletion, so the list
            // changes only on success.
            public void handleSuccess(JsonRequest request, JSONObject response) {
                App.getInstance().getAnalytics().logEvent(eventName, null);
                DialogUtils.dismissDialog(progress);
                postDeletionJob.run();
            }

            @Override
            public void onError(JsonRequest<JSONObject> request, VolleyError error) {
                final ApiResponse apiResponse = ApiResponse.fromVolleyError(error);
                // The progress dialog closes before any message. Status code 10030 shows the
                // cannot-delete-commented-post message without logging; any other failure is
                // logged and shown.
                DialogUtils.dismissDialog(progress);

                if (apiResponse != null && apiResponse.getStatusCode() == 10030) {
                    DialogUtils.showError(host.getContext(), host.getContext().getString(R.string.errorCannotDeleteCommentedPost));
                    return;
                }

                App.logError(request.getLogTag(), error, false);
                DialogUtils.showError(host.getContext(), App.getErrorMessage(error));
            }

            public JSONObject parseBody(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return response;
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any screen started with request code 0 triggers a full refresh when it returns RESULT_OK
        // or 99; the request code itself is not checked.
        if (resultCode == Activity.RESULT_OK || resultCode == 99)
            onRefresh();
    }

    @Override
    public String getTitle(Context context) {
        // Besides returning the title, this copies the argument into titleRes, which
        // onActivityCreated reads when no menu is given.
        Bundle arguments = getArguments();

        if (arguments != null && arguments.containsKey(ARG_TITLERES))
            titleRes = arguments.getInt(ARG_TITLERES);

        return context.getString(titleRes);
    }

    @Override
    public void onLoadNextItems() {
        // Load-more and refresh both go through loadAds, so ads are fetched first when the loader
        // is exhausted.
        loadAds(true);
    }

    @Override
    public void onRefresh() {
        loadAds(false);
    }

    @Override
    public void onErrorRetry() {
        // A retry from the error view is a full refresh, never a load-more.
        onRefresh();
    }

    /**
     * Reports the ad failure the same way as a timeline failure, then calls loadTimeline(false),
     * so posts still load with whatever ads are held.
     */
    private void onLoadAdsFailed(boolean loadMore, Exception error) {
        getBinding().swipeRefresh.setRefreshing(false);
        getBinding().layoutContainer.setEnabled(true);
        getBinding().txtSearch.setEnabled(true);

        if (loadMore) {
            Snackbar.make(super.getBinding().getRoot(), App.getErrorMessage(error),
                    Snackbar.LENGTH_SHORT).show();
            adapter.setLoadMoreListener(this);
            getBinding().errorView.hideAll();
        } else getBinding().errorView.showError(App.getErrorMessage(error));

        loadTimeline(false);
    }

    /**
     * Ends the loading state and re-enables the search. A load-more failure shows a Snackbar, sets
     * this fragment as load-more listener again and hides the error view, so loaded rows stay; a
     * refresh failure shows the message in the error view.
     */
    private void onLoadFailed(boolean loadMore, Exception error) {
        getBinding().swipeRefresh.setRefreshing(false);
        getBinding().layoutContainer.setEnabled(true);
        getBinding().txtSearch.setEnabled(true);

        if (loadMore) {
            Snackbar.make(super.getBinding().getRoot(), App.getErrorMessage(error),
                    Snackbar.LENGTH_SHORT).show();
            adapter.setLoadMoreListener(this);
            getBinding().errorView.hideAll();
        } else getBinding().errorView.showError(App.getErrorMessage(error));
    }

    @Override
    public void onAdsLoaded(boolean loadMore) {
        loadTimeline(loadMore);
    }


    @Override
    public void onAdsLoadFailed(boolean loadMore, Exception error) {
        onLoadAdsFailed(loadMore, error);
    }

    @Override
    public void onStop() {
        // Unregisters before the superclass stops, pairing with the register call in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {

        // Only trimmed text longer than 3 characters schedules a search, so clearing the box or
        // typing abc does not reload. Each qualifying change cancels the pending run and restarts
        // the 1000 ms wait.
        final String text = s.toString().trim();

        // Debounce the search so the timeline only reloads once typing pauses
        if (text.length() > 3) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The run is skipped after destruction, during a refresh, or when the text
                    // equals the last loaded search ignoring case; it calls loadTimeline directly
                    // and bypasses ad loading.
                    if (!isDestroyed() && !getBinding().swipeRefresh.isRefreshing() &&
                            !text.equalsIgnoreCase(previousSearch)) {
                        ViewUtils.hideKeyboard(getBinding().getRoot());
                        loadTimeline(false);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Hooks for subclasses: sharing is on by default, while posting and comment interaction follow
     * login state.
     */
    protected boolean allowShare() {
        return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_tab_timeline;
    }

    protected boolean allowCreatePost() {
        return isLogin();
    }

    protected boolean allowCommentInteraction() {
        return isLogin();
    }

    /**
     * Returning true makes onViewReady load at once instead of waiting for the selection event.
     */
    protected boolean selectFragmentImmediately() {
        return false;
    }

    /**
     * Protected so subclasses can supply the endpoint; loadTimeline reads it for both the request
     * and the cache key.
     */
    protected String getUrl() {
        return url;
    }

    private Boolean isLogin() {
        // Logged in means a non-null auth token is stored; its value is not checked.
        return AppPreferences.Companion.getInstance().getAuthToken() != null;
    }

    @Override
    public boolean goToTop() {
        // Returns true when the first visible row is already at the top. Otherwise it
        // smooth-scrolls to row 0, shows a toast and returns false.
        int firstVisiPos = layoutManager.findFirstVisibleItemPosition();
        if(firstVisiPos > 0) {
            layoutManager.smoothScrollToPosition(getBinding().recyclerView, null,0);
            Toast.makeText(getContext(), "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
