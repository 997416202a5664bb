/*
 * Lists the signed-in user's conversations and keeps that list up to date. loadChats sends a GET
 * for the user's conversations, drops entries marked deleted and sorts the rest newest first
 * before replacing the adapter's items. The same load runs on first display, on pull-to-refresh,
 * on error retry, and when a conversation screen returns RESULT_OK. onBind styles each row by its
 * unread count and adds a long-press Delete menu. That menu calls the network client and removes
 * the row once the server confirms.
 */
package id.code.onta.android.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.manager.NetworkHolder;
import com.zalravex.onta.android.network.VolleyManager;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.adapter.BindingListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.model.Session;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.LongComparator;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.RecyclerListBinding;
import id.code.onta.android.binding.UserChatBinding;
import id.code.onta.android.component.notification.DateFormatHelper;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.chat.UserChatModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListActivity extends BindingActivity<RecyclerListBinding> implements SwipeRefreshLayout.OnRefreshListener, BindingListAdapter.BindingListener<UserChatBinding, UserChatModel>, OnModelSelectedListener, FrameErrorView.RetryListener {
    /**
     * Single adapter for the list; replaceItems and removeItem on it are the only ways rows change
     * here.
     */
    private BindingListAdapter<UserChatBinding, UserChatModel> adapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_recycler;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.onViewReady(savedInstanceState);
        super.setDisplayHomeAsUpEnabled(true);
        getBinding().recyclerView.setPadding(0, 0, 0, 0);
        getBinding().swipeRefresh.setOnRefreshListener(this);
        // The activity acts both as the binding listener (onCreate and onBind) and as the
        // selection listener that opens a conversation.
        getBinding().recyclerView.setAdapter(adapter = new BindingListAdapter<>(R.layout.item_chat_user, this, this));
        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        getBinding().errorView.setOnErrorRetryListener(this);

        App.getInstance().getAnalytics().logEvent("chat", null);

        // Starts the first load right away; the list is empty then, so loadChats shows the error
        // view's loading state instead of the swipe spinner.
        onRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A conversation screen that returns RESULT_OK triggers a reload, so unread counts and
        // ordering reflect what happened there.
        if (resultCode == RESULT_OK) onRefresh();
    }

    @Override
    public void onRefresh() {
        loadChats();
    }

    @Override
    public void onCreate(BindingListAdapter.SelectableHolder<UserChatBinding, UserChatModel> holder) {
        holder.getBinding().setHandler(holder);
    }

    @Override
    public void onBind(BindingListAdapter.SelectableHolder<UserChatBinding, UserChatModel> holder) {
        final UserChatBinding binding = holder.getBinding();
        UserChatModel userChat = holder.getModel();
        binding.tvTimestamp.setText(DateFormatHelper.formatRelativeTimeSeconds(userChat.getPivot().getLastMessageDate()));
        binding.setUserChat(userChat);
        // Every branch sets both colour and typeface because rows are recycled; without the else
        // branch a read row could keep a bold style from an earlier unread one.
        if (userChat.getPivot().getUnreadCount() > 0) {
            binding.tvUserMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            binding.tvUserMessage.setTypeface(null, Typeface.BOLD);
            // The count goes into tvUserName as a badge: 7 shows "7", 150 shows "99+".
            if (userChat.getPivot().getUnreadCount() > 99) {
                binding.tvUserName.setText("99+");
            } else {
                binding.tvUserName.setText(String.valueOf(userChat.getPivot().getUnreadCount()));
            }
            binding.tvUserName.setVisibility(View.VISIBLE);
        } else {
            binding.tvUserMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.black70));
            binding.tvUserMessage.setTypeface(null, Typeface.NORMAL);
            binding.tvUserName.setVisibility(View.GONE);
        }
        binding.llUserChat.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                BindingListAdapter.SelectableHolder holder = (BindingListAdapter.SelectableHolder) view.getTag();
                Log.d("chatDelete", "long clicked");
                String[] options = {"Delete"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int choice) {
                        if (choice == 0) {
                            Log.d("chatDelete", "Delete chat here");
                            // Reads the model from the binding when the option is picked, so the
                            // delete targets the chat currently bound to that row.
                            deleteChat(dialog, binding.getUserChat());
                            dialog.dismiss();
                        }
                    }
                }).show();

                return true;
            }
        });
    }

    public void openConversation(int position, UserChatModel userChat) {
        // The chat is passed under its class's simple name, and request code 0 makes
        // onActivityResult run when the conversation closes.
        startActivityForResult(new Intent(this, ChatConversationActivity.class).
                putExtra(UserChatModel.class.getSimpleName(), userChat), 0);
    }

    @Override
    public void onModelSelected(int position, Model model) {
        openConversation(position, (UserChatModel) model);
    }

    private void loadChats() {
        final String url = String.format(Locale.US, "%susers/%d/conversations",
                "https://service.example/app/api/mobile/v1/", Session.getInstance(this).getId());
        // The error view shows loading only on the first load (empty list) or after an error.
        // Otherwise the swipe layout shows its refresh spinner, so only one of the two indicators runs.
        getBinding().errorView.setLoading(adapter.getItemCount() == 0 || getBinding().errorView.isErrorShown());
        getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());
        // request method 0 is GET
        VolleyManager.addToQueue(new JsonRequest<>(this, 0, url, "chatList", new JsonRequest.ResponseListener<ArrayList<UserChatModel>>() {
            @Override
            public void onSuccess(JsonRequest<ArrayList<UserChatModel>> request, ArrayList<UserChatModel> userChats) {
                showChats(request, userChats);
            }

            @Override
            public ArrayList<UserChatModel> parseResponse(JsonRequest<ArrayList<UserChatModel>> request, JSONObject jsonObject) throws JSONException, VolleyError {
                // Each element of the response's data array becomes one UserChatModel.
                JSONArray messages = new ApiResponse(jsonObject).getDataArray();
                ArrayList<UserChatModel> userChats = new ArrayList<>(messages.length());
                for (int i = 0; i < messages.length(); i++) {
                    UserChatModel userChat = new UserChatModel(messages.optJSONObject(i));
                    // Only entries whose pivot isDeleted value is exactly 0 are kept; any other
                    // value hides the conversation.
                    if (userChat.getPivot().isDeleted() == 0) {
                        userChats.add(userChat);
                    }
                }
                Collections.sort(userChats, new Comparator<UserChatModel>() {
                    @Override
                    public int compare(UserChatModel chat1, UserChatModel chat2) {
                        // Negating the comparison sorts by last message date in descending order:
                        // dates 200 and 100 come out as 200, then 100, so the latest chat is on
                        // top.
                        return -LongComparator.compare(chat1.getPivot().getLastMessageDate(), chat2.getPivot().getLastMessageDate());
                    }
                });
                return userChats;
            }

            @Override
            public void onError(JsonRequest<ArrayList<UserChatModel>> request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                // Both indicators stop, and the error shows in the error view; the next loadChats
                // sees isErrorShown and uses the error view's loading state again.
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().errorView.showError(App.getErrorMessage(error));
            }

            public void showChats(JsonRequest<ArrayList<UserChatModel>> request, ArrayList<UserChatModel> userChats) {
                // The singular title is used only for exactly one chat; zero or several chats get
                // the plural.
                setTitle(userChats.size() == 1 ? R.string.chat : R.string.chats);
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().errorView.hideAll();
                // Replaces the whole list instead of merging, so conversations missing from the
                // response disappear.
                adapter.replaceItems(userChats);
            }
        }));
    }

    @Override
    public void onErrorRetry() {
        onRefresh();
    }

    private void showToast(String data) {
        Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
    }

    /**
     * The chat is removed locally only after a successful response; on error the row stays and a
     * toast reports it, and both paths dismiss the dialog.
     */
    private void deleteChat(DialogInterface dialog, UserChatModel chat) {
        NetworkHolder.Companion.getInstance().getNetworkClient().deleteConversation(
                chat.getPivot().getConversationId(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        dialog.dismiss();
                        showToast(getContext().getString(R.string.chatDeleted));
                        Log.d("deleteChat", "delete chat room success");
                        // Finds the row by its model instead of by a stored position, then redraws
                        // the whole list.
                        adapter.removeItem(adapter.getItems().indexOf(chat));
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        App.logError("deleteChat", volleyError, false);
                        showToast(getContext().getString(R.string.error));
                        dialog.dismiss();
                    }
                }
        );
    }
}
