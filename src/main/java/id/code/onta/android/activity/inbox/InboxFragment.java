/*
 * Shows the signed-in user's inbox as a paged list, or the rating inbox when the "isInbox"
 * argument is false, inside a swipe-to-refresh recycler. loadInbox posts a pagination body and
 * fills the shared inboxItems list and the adapter, then marks most of the loaded rows as read
 * with one PUT per row. Tapping a row opens a detail screen chosen by its type, while
 * long-pressing enters a selection mode whose menu can select all rows or delete the selected ones
 * in batches. selectedItems, selectionMode and each model's selected flag must be kept in step by
 * every path that changes the selection.
 */
package id.code.onta.android.activity.inbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.activity.marketplace.bookinglist.BookingDetailsActivity;
import com.zalravex.onta.android.activity.marketplace.servicedetail.ServiceDetailActivity;
import com.zalravex.onta.android.network.VolleyManager;

import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.adapter.BindingListAdapter;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.model.Session;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.group.GroupPostDetailActivity;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.profile.ProfileDetailActivity;
import id.code.onta.android.activity.timeline.TimelinePostCommentReplyActivity;
import id.code.onta.android.activity.timeline.TimelinePostDetailActivity;
import id.code.onta.android.binding.InboxItemBinding;
import id.code.onta.android.binding.RecyclerListBinding;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.inbox.InboxModel;
import id.code.onta.android.model.inbox.InboxStatusRequest;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostCommentReplyModel;
import id.code.onta.android.model.timeline.TimelinePostModel;
import id.code.onta.android.model.user.UserModel;

import java.util.ArrayList;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own adapter binding listener, load-more listener, row selection listener, long-click
 * handler, refresh listener and error-retry listener, so every row and list callback is routed
 * back into this one object.
 */
@SuppressWarnings("FieldCanBeLocal")
public class InboxFragment extends BindingFragment<RecyclerListBinding>
    implements SwipeRefreshLayout.OnRefreshListener,
    View.OnLongClickListener,
    BindingListAdapter.BindingListener<InboxItemBinding, InboxModel>,
    RecyclerListAdapter.LoadMoreListener,
    OnModelSelectedListener<InboxModel>,
    FrameErrorView.RetryListener {

  private BindingListAdapter<InboxItemBinding, InboxModel> adapter;
  /**
   * Timestamp of the last full reload; every load-more request sends this same value, so all pages
   * of one listing carry the timestamp of its first page.
   */
  private long lastRefreshTime = System.currentTimeMillis();
  private boolean selectionMode;
  /**
   * Filled by a first-page load and then handed to the adapter as its item list, so positions in
   * it and in the adapter line up until a load-more page or a removal changes the adapter's list.
   */
  final ArrayList<InboxModel> inboxItems = new ArrayList<>();
  /**
   * Chooses the endpoint: false appends "/rating" to the inbox URL in loadInbox.
   */
  private boolean isInbox = true;

  /**
   * Created in onViewReady, which must run before loadInbox, since a full reload iterates and
   * clears this list.
   */
  private ArrayList<InboxModel> selectedItems;

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_recycler;
  }

  @Override
  public String getTitle(Context context) {
    return context.getString(R.string.inbox);
  }

  @Override
  public void onLoadNextItems() {
    loadInbox(true);
  }

  @Override
  public void onRefresh() {
    // Empties the list before reloading so the screen goes blank at once, and loadInbox(false)
    // then refills this same list in parseInbox.
    inboxItems.clear();
    adapter.notifyDataSetChanged();
    loadInbox(false);
  }

  @Override
  public void onErrorRetry() {
    onRefresh();
  }

  @Override
  public void onViewReady(Bundle savedInstanceState) {
    // The adapter must exist before configureLoadMore and loadInbox below, which both use it.
    getBinding().recyclerView.setAdapter(
        adapter = new BindingListAdapter<>(R.layout.item_inbox, this, this));
    getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    getBinding().swipeRefresh.setOnRefreshListener(this);
    getBinding().errorView.setOnErrorRetryListener(this);
    getBinding().recyclerView.setPadding(0, 0, 0, 0);
    setHasOptionsMenu(true);
    App.getInstance()
        .getAnalytics()
        .logEvent("inbox", null);

    // Asks for more rows in pages of 50, the same limit loadInbox puts into each PaginationModel.
    adapter.configureLoadMore(this, 50);
    selectedItems = new ArrayList<>();
    loadInbox(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    if (getArguments() != null) {
      // Read before the first loadInbox call, because the flag decides which URL is requested.
      isInbox = getArguments().getBoolean("isInbox", true);
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * Sends a PUT to the user's inbox URL with the row's id and false as its status. The row is read
   * from inboxItems at call time, so the position must still be valid there. A success is ignored.
   * A failure stops the refresh spinner and replaces the list with the error view.
   */
  private void markAsRead(final int position) {
    String url = String.format(Locale.US, "%susers/%d/inbox",
        "https://app.example/api/mobile/v1/", Session.getInstance(getContext()).getId());
    InboxStatusRequest inboxStatusRequest = new InboxStatusRequest(inboxItems.get(position).getId(), false);
    VolleyManager.addToQueue(new JsonRequest<Object>(this, Request.Method.PUT, url,
        "updateInboxStatus", inboxStatusRequest, new JsonRequest.ResponseListener<Object>() {
      @Override
      public Object parseResponse(JsonRequest<Object> request, JSONObject response)
          throws JSONException, VolleyError {
        return response;
      }

      @Override
      public void onSuccess(JsonRequest<Object> request, Object o) {
      }

      @Override
      public void onError(JsonRequest<Object> request, VolleyError error) {
        App.logError(request.getLogTag(), error, false);
        getBinding().swipeRefresh.setRefreshing(false);
        getBinding().errorView.showError(App.getErrorMessage(error));
      }
    }));
  }

  /**
   * Loads one page. A full reload starts at offset 0 with a new timestamp. A load-more uses the
   * adapter's current count as its offset, so after a first page of 50 rows the next request is
   * offset 50, limit 50, with the first page's timestamp.
   */
  private void loadInbox(final boolean loadMore) {
    String url = String.format(Locale.US, "%susers/%d/inbox",
        "https://app.example/api/mobile/v1/", Session.getInstance(getContext()).getId());
    if (!isInbox) {
      url += "/rating";
    }
    final int offset = loadMore ? adapter.getItemCount() : 0;

    long timeStamp;
    if (loadMore) {
      timeStamp = lastRefreshTime;
    } else {
      timeStamp = System.currentTimeMillis();
      lastRefreshTime = timeStamp;
    }
    final PaginationModel paginationModel = new PaginationModel(offset, 50, timeStamp);
    // A full reload replaces every row, so any selection is dropped and selection mode is left
    // before the request goes out.
    if (!loadMore) {
      for (InboxModel selected : selectedItems) {
        selected.setSelected(false);
      }
      selectedItems.clear();
      setSelectionMode(false);
    }
    VolleyManager.addToQueue(new JsonRequest<ArrayList<InboxModel>>(this, Request.Method.POST, url,
        "loadInbox", paginationModel,
        new JsonRequest.ResponseListener<ArrayList<InboxModel>>() {

          @Override
          public void onSuccess(JsonRequest<ArrayList<InboxModel>> request,
              ArrayList<InboxModel> inboxModels) {
            showInbox(request, inboxModels);
          }

          @Override
          public ArrayList<InboxModel> parseResponse(JsonRequest<ArrayList<InboxModel>> request,
              JSONObject response) throws JSONException, VolleyError {
            return parseInbox(request, response);
          }

          // A first page fills inboxItems, which replaceItems makes the adapter's own list. A
          // load-more page is a new list that the adapter appends to it.
          public ArrayList<InboxModel> parseInbox(JsonRequest<ArrayList<InboxModel>> request,
              JSONObject response) throws JSONException, VolleyError {
            ApiResponse inboxResponse = new ApiResponse(response);
            JSONArray inbox = inboxResponse.getPageData().getRows();
            // A first page is added to the existing inboxItems, which onRefresh has already
            // emptied, while a later page is collected in a fresh list.
            ArrayList<InboxModel> page = loadMore ? new ArrayList<InboxModel>() : inboxItems;
            for (int i = 0; i < inbox.length(); i++) {
              page.add(new InboxModel(inbox.optJSONObject(i)));
            }
            Log.d("loadInbox", "size: " + inboxItems.size());

            return page;
          }

          public void showInbox(JsonRequest<ArrayList<InboxModel>> request,
              ArrayList<InboxModel> inboxList) {
            getBinding().swipeRefresh.setRefreshing(false);
            getBinding().errorView.hideAll();
            // The second argument tells the adapter whether to append this page or replace its
            // list.
            adapter.updateItems(inboxList, loadMore);
            // Each row whose type is neither 7 nor 8 is marked read right away, one request per
            // row. Types 7 and 8 are marked only when the row is tapped in onModelSelected.
            for (int i = 0; i < adapter.getItemCount(); i++) {
              if (inboxItems.get(i).getType() != 8
                  && inboxItems.get(i).getType() != 7) {
                markAsRead(i);
              }
            }
            // With nothing to show, the empty-state text replaces the refreshable list.
            if (inboxItems.size() == 0) {
              getBinding().noMoreDataText.setVisibility(View.VISIBLE);
              getBinding().swipeRefresh.setVisibility(View.GONE);
            }
          }

          @Override
          public void onError(JsonRequest<ArrayList<InboxModel>> request, VolleyError error) {
            App.logError(request.getLogTag(), error, false);
            if (loadMore) {
              Snackbar.make(getBinding().getRoot(), App.getErrorMessage(error), Snackbar.LENGTH_SHORT)
                  .show();
              // Re-registers this fragment as the load-more listener so the adapter can call
              // onLoadNextItems again after a failed page, while the rows already shown stay in
              // place.
              adapter.setLoadMoreListener(InboxFragment.this);
            } else {
              getBinding().errorView.showError(App.getErrorMessage(error));
            }
          }
        }));

    // Clears the launcher icon badge count each time a load starts.
    ShortcutBadger.removeCount(getContext());
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The delete and select-all menu is inflated only while selection mode is on with at least one
    // row selected. setSelectionMode invalidates the menu so this is evaluated again.
    if (selectionMode && selectedItems.size() > 0) {
      inflater.inflate(R.menu.menu_inbox, menu);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onCreate(BindingListAdapter.SelectableHolder<InboxItemBinding, InboxModel> holder) {
    // Each row's root view routes long presses to onLongClick, which finds the row through the tag
    // that onBind sets.
    holder.getBinding().getRoot().setOnLongClickListener(this);
    holder.getBinding().setCommand(holder);
  }

  @Override
  public void onBind(BindingListAdapter.SelectableHolder<InboxItemBinding, InboxModel> holder) {
    holder.getBinding().getRoot().setTag(holder);
    InboxItemBinding binding = holder.getBinding();
    InboxModel inboxModel = holder.getModel();
    binding.setInbox(inboxModel);

    // Sets the headline from the type, and the switch below overwrites it for its own cases. Type
    // 9 keeps the rating text from this chain because the switch has no case for it. Types with
    // neither a branch here nor a case below show the unknown-inbox text.
    if (inboxModel.getType() == 2) {
      binding.extraText.setText(
          toSpanned(super.getString(R.string.repliedAPostFormat, inboxModel.getActorUser().getFullName())));
    } else if (inboxModel.getType() == 1) {
      binding.extraText.setText(
          toSpanned(super.getString(R.string.commentedAPostFormat, inboxModel.getActorUser().getFullName())));
    } else if (inboxModel.getType() == 0) {
      binding.extraText.setText(
          toSpanned(super.getString(R.string.createdNewPostFormat, inboxModel.getActorUser().getFullName())));
    } else if (inboxModel.getType() == 9) {
      binding.extraText.setText(
          toSpanned(super.getString(R.string.newRatingFormat))
      );
    } else {
      binding.extraText.setText(R.string.unknownInbox);
    }

    switch (inboxModel.getType()) {
      case 0:
        binding.extraText.setText(toSpanned(
            super.getString(R.string.createdNewPostFormat, inboxModel.getActorUser().getFullName())));
        break;
      case 1:
        binding.extraText.setText(toSpanned(
            super.getString(R.string.commentedAPostFormat, inboxModel.getActorUser().getFullName())));
        break;
      case 2:
        binding.extraText.setText(toSpanned(
            super.getString(R.string.repliedAPostFormat, inboxModel.getActorUser().getFullName())));
        break;
      case 3:
        binding.extraText.setText(toSpanned(
            super.getString(R.string.deletePostFormat, inboxModel.getActorUser().getFullName())));
        break;
      case 4:
        binding.extraText.setText(toSpanned(
            super.getString(R.string.upvotePostFormat, inboxModel.getActorUser().getFullName())));
        break;
      case 7:
        binding.extraText.setText(getString(R.string.marketplaceSellerFormat));
        break;
      case 8:
        binding.extraText.setText(getString(R.string.marketplaceBuyerFormat));
        break;
      case 10:
        binding.extraText.setText(
            toSpanned(super.getString(R.string.commentedAServiceFormat, inboxModel.getActorUser().getFullName())));
        break;
    }

    // Every visible row shows its highlight view while selection mode is on, whether or not that
    // row is selected. setSelectionMode rebinds rows so this follows the mode.
    binding.highlightView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    binding.executePendingBindings();
  }

  private Spanned toSpanned(String text) {
    // API 24 and later take the flags overload, where 0 is the legacy mode. Older releases only
    // have the one-argument form.
    return Build.VERSION.SDK_INT >= 24
        ? Html.fromHtml(text, 0)
        : Html.fromHtml(text);
  }

  @Override
  public void onModelSelected(int position, InboxModel item) {
    // In selection mode a tap only toggles the row. Otherwise the row's type picks the screen, and
    // types without a branch return without opening anything.
    if (selectionMode) {
      toggleSelection(position, item);
    } else {
      Intent intent = null;
      if (item.getType() == 0) {
        TimelinePostModel buddysNewPost = new TimelinePostModel();
        buddysNewPost.setId(item.getReferenceId());
        // Chooses the group-post screen when the new model reports a group id, and the timeline
        // post screen otherwise. Types 1 and 4 use the same check.
        if (buddysNewPost.getGroupId() != 0) {
          intent = new Intent(getContext(), GroupPostDetailActivity.class);
        } else {
        /* open buddys new post */
          intent = new Intent(getContext(), TimelinePostDetailActivity.class);
        }
        intent.putExtra(TimelinePostModel.class.getSimpleName(), buddysNewPost);
      } else if (item.getType() == 1) {
        TimelinePostModel timelinePost = new TimelinePostModel();
        timelinePost.setId(item.getReferenceId());
        if (timelinePost.getGroupId() != 0) {
          intent = new Intent(getContext(), GroupPostDetailActivity.class);
        } else {
        /* open buddys new comment */
          intent = new Intent(getContext(), TimelinePostDetailActivity.class);
        }

        intent.putExtra(TimelinePostModel.class.getSimpleName(), timelinePost);
      } else if (item.getType() == 2) {
        TimelinePostCommentReplyModel commentReply = new TimelinePostCommentReplyModel();
        commentReply.setId(item.getReferenceId());
        /* open comment */
        intent = new Intent(getContext(), TimelinePostCommentReplyActivity.class);
        intent.putExtra(TimelinePostCommentModel.class.getSimpleName(), commentReply);
      } else if (item.getType() == 4) {
        TimelinePostModel timelinePost = new TimelinePostModel();
        timelinePost.setId(item.getReferenceId());
        if (timelinePost.getGroupId() != 0) {
          intent = new Intent(getContext(), GroupPostDetailActivity.class);
        } else {
        /* open buddys upvote */
          intent = new Intent(getContext(), TimelinePostDetailActivity.class);
        }
        intent.putExtra(TimelinePostModel.class.getSimpleName(), timelinePost);
      } else if (item.getType() == 7) {
        intent = new Intent(getContext(), BookingDetailsActivity.class);
        intent.putExtra("booking", Long.valueOf(item.getReferenceId()));
        intent.putExtra("isTraveller", false);
        // Booking rows are not marked read when the list loads, so they are marked here when
        // opened.
        markAsRead(position);
      } else if (item.getType() == 8) {
        intent = new Intent(getContext(), BookingDetailsActivity.class);
        intent.putExtra("booking", Long.valueOf(item.getReferenceId()));
        markAsRead(position);
      } else if (item.getType() == 9) {
        intent = new Intent(getContext(), ProfileDetailActivity.class);
        Bundle bundle = new Bundle();
        // Opens the signed-in user's own profile, titled with the stored user's full name, and not
        // the profile of the actor who left the rating.
        bundle.putString("TITLE", UserModel.loadFromPreferences(getContext()).getFullName());
        bundle.putLong("USER_ID", Session.getInstance(getContext()).getId());
        intent.putExtra("BUNDLE", bundle);
      } else if (item.getType() == 10) {
        intent = new Intent(getContext(), ServiceDetailActivity.class);
        intent.putExtra("serviceId", Long.valueOf(item.getReferenceId()));
      } else {
        return;
      }

      App.getInstance().getAnalytics().logEvent("inbox_open", null);
      // The item and its position go with the intent so onActivityResult can find the same row
      // when the screen returns a result.
      intent.putExtra(InboxModel.class.getSimpleName(), item);
      intent.putExtra("extra.position", position);
      startActivityForResult(intent, 1);
    }
  }

  /**
   * The drawer lock is applied on every call, even when the mode does not change. Only a real
   * change rebinds the visible rows, which updates their highlight without a full refresh. If
   * rebinding throws, the method falls back to notifying the whole data set, then invalidates the
   * options menu.
   */
  private void setSelectionMode(boolean selectionMode) {
    ((MainActivity) getActivity()).setDrawerLocked(selectionMode);

    if (this.selectionMode != selectionMode) {
      this.selectionMode = selectionMode;
      try {
        RecyclerView recyclerView = getBinding().recyclerView;
        for (int c = 0; c < recyclerView.getChildCount(); c++) {
          View child = recyclerView.getChildAt(c);
          RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
          if (viewHolder != null
              && viewHolder instanceof BindingListAdapter.SelectableHolder) {
            onBind((BindingListAdapter.SelectableHolder<InboxItemBinding, InboxModel>) viewHolder);
          }
        }
      } catch (Exception e) {
        adapter.notifyDataSetChanged();
      }
      getActivity().invalidateOptionsMenu();
    }
  }

  /**
   * Keeps the model's selected flag and selectedItems in step and redraws just that row.
   */
  private void toggleSelection(int position, InboxModel item) {
    if (item.isSelected()) {
      item.setSelected(false);
      selectedItems.remove(item);
    } else {
      item.setSelected(true);
      selectedItems.add(item);
    }
    adapter.notifyItemChanged(position);
  }

  /**
   * Deletes at most 100 selected rows per request and calls itself again from onSuccess until none
   * remain. With 250 selected, it sends 100, then 100, then 50, each with its own progress dialog.
   */
  private void deleteSelected() {
    String url =
            String.format(Locale.US, "%susers/%d/remove_inbox",
                    "https://app.example/api/mobile/v1/", Session.getInstance(getContext()).getId());

    final ProgressDialog progressDialog = DialogUtils.showProgressDialog(getContext());

    /* At most 100 items are removed per request */
    int lastIndex = selectedItems.size() < 100 ? selectedItems.size() : 100;
    final ArrayList<InboxModel> selItemsToRmv = new ArrayList<>(selectedItems.subList(0, lastIndex));
    InboxStatusRequest inboxStatusRequest = new InboxStatusRequest(selItemsToRmv);

    Log.d("deleteInbox", "lastIndex: " + lastIndex);
    Log.d("deleteInbox", "selItemsToRmv" + selItemsToRmv);

    RequestManager.add(
            new JsonRequest<>(this, Request.Method.POST, url,
              "deleteInbox", inboxStatusRequest, new JsonRequest.ResponseListener<Object>() {

              @Override
              public Object parseResponse(JsonRequest<Object> request, JSONObject response)
                      throws JSONException, VolleyError {
                return response;
              }

              @Override
              public void onSuccess(JsonRequest<Object> request, Object o) {
                // Only the batch that was sent is removed from the adapter and leaves
                // selectedItems. The remainder drives the next request.
                for (InboxModel item : selItemsToRmv) {
                  int index = adapter.getItems().indexOf(item);
                  if (index >= 0) {
                    adapter.removeItem(index);
                  }
                }

                // Posts the first selected model on the default EventBus. Because the batch is the
                // head of selectedItems, this is also the first model of the batch just removed.
                EventBus.getDefault().post(selectedItems.get(0));

                DialogUtils.dismissDialog(progressDialog);
                setSelectionMode(false);
                selectedItems.removeAll(selItemsToRmv);

                // Refills when few rows remain. With the page size of 50 set in onViewReady, that
                // happens at 25 rows or fewer.
                if (adapter.getItemCount() <= adapter.getPageSize() / 2) {
                  onLoadNextItems();
                }

                /* If all selected Items isn't removed then do requestDelete with remaining Items */
                if (selectedItems.size() > 0) {
                  deleteSelected();
                }
              }

              @Override
              public void onError(JsonRequest<Object> request, VolleyError error) {
                // On failure the selection is left as it was, so the user can retry the delete
                // from the menu.
                App.logError(request.getLogTag(), error, false);
                DialogUtils.dismissDialog(progressDialog);
                DialogUtils.showError(getContext(), App.getErrorMessage(error));
              }
            }));
  }

  @Override
  public boolean onLongClick(View v) {
    // The tag is the holder set in onBind. A long press toggles that row and always turns
    // selection mode on, so long-pressing the only selected row clears it but stays in the mode.
    RecyclerListAdapter.BaseViewHolder holder = (RecyclerListAdapter.BaseViewHolder) v.getTag();
    toggleSelection(holder.getAdapterPosition(), (InboxModel) holder.getModel());
    setSelectionMode(true);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The two ids are checked separately, and the method always returns the superclass result,
    // even for an item it handled.
    if (item.getItemId() == R.id.actionSelectAll) {
      selectAll();
      Log.d("loadInbox", "allInbox size: " + adapter.getItemCount());
    }
    if (item.getItemId() == R.id.actionDelete) {
      new AlertDialog.Builder(getContext())
              .setTitle(R.string.deleteInbox)
              .setMessage(R.string.deleteInboxConfirmation)
              .setNegativeButton(R.string.cancel, null)
              .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  if (selectedItems.size() > 0) {
                    deleteSelected();
                  } else {
                    // The delete confirmation can be accepted with nothing selected, and that case
                    // only shows a toast.
                    Toast.makeText(getContext(), "No Selected Items", Toast.LENGTH_SHORT).show();
                  }
                }
              })
              .show();
    }
    return super.onOptionsItemSelected(item);
  }

  /* Scan for unselected item's position of Adapter and return */
  public ArrayList<Integer> getUnselectedPositions() {
    // Returns null when every row is selected, and also for an empty adapter, because allSelected
    // starts true. With three rows where only row 1 is selected, it returns [0, 2], since add at
    // index++ simply appends in order.
    int size = adapter.getItemCount();
    ArrayList<Integer> ret = new ArrayList<>();
    boolean allSelected = true;

    if (size > 0) {
      int index = 0;
      for (int i = 0; i < size; i++) {
        if (!adapter.getItem(i).isSelected()) {
          ret.add(index++, i);
          allSelected = false;
        }
      }
    }
    return allSelected ? null : ret;
  }

  /**
   * Acts as a toggle: when all rows are already selected, it clears them all; otherwise it selects
   * only the rows still unselected and appends them, so selectedItems keeps no duplicates.
   */
  public void selectAll() {
    ArrayList<Integer> positions = getUnselectedPositions();

    if (positions == null) {
      for (int i = 0; i < adapter.getItemCount(); i++) {
        adapter.getItem(i).setSelected(false);
        adapter.notifyItemChanged(i);
      }
      selectedItems.clear();
    } else {
      for (int i = 0; i < positions.size(); i++) {
        adapter.getItem(positions.get(i)).setSelected(true);
        adapter.notifyItemChanged(positions.get(i));
        selectedItems.add(adapter.getItem(positions.get(i)));
      }
    }
  }

  @Override
  public boolean onBackPressed() {
    // Clears the flags of the selected models before leaving the mode. It returns false here
    // instead of delegating to the superclass.
    if (selectionMode) {
      for (int i = 0; i < selectedItems.size(); i++) {
        selectedItems.get(i).setSelected(false);
      }
      setSelectionMode(false);
      selectedItems.clear();
      return false;
    } else {
      return super.onBackPressed();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any request code is accepted. The returned item and its position must both be present, and
    // the row at that adapter position is marked as no longer unread.
    if (resultCode == Activity.RESULT_OK && data != null) {
      InboxModel inboxModel = data.getParcelableExtra(InboxModel.class.getSimpleName());
      int position = data.getIntExtra("extra.position", -1);

      if (inboxModel != null && position >= 0) {
        adapter.getItem(position).setUnread(false);
      }
    }
  }
}
