/*
 * Shows a one-to-one chat with a single partner user: it pages messages from the server into a
 * recycler list grouped under date headers, marks incoming messages as read, and sends text and
 * images through a local outbox drained by ChatSendService. handleIntent resets the per-partner
 * state and calls onErrorRetry, which fetches the partner's photo first when it is unknown and
 * then calls loadMessages; each page is parsed into a ChatLoadResult and shown by inserting it at
 * the top of the list. partnerId, partnerPhoto, lastResult, loadedCount, oldestMessageDate and
 * messageIds are shared by the load, receive and send paths. Picked images are queued in
 * pendingFiles in order, and each new conversation id arriving by broadcast uploads the next
 * queued file, so files and ids are paired by arrival order.
 */
package id.code.onta.android.activity.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.activity.marketplace.MarketplacePhotoActivity;
import com.zalravex.onta.android.dialog.ImageHelper;
import com.zalravex.onta.android.manager.NetworkHolder;
import com.zalravex.travelensa.view.activites.Camera.CameraActivity;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.ItemFactory;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.profile.ProfileDialog;
import id.code.onta.android.binding.MessageListBinding;
import id.code.onta.android.component.service.ChatSendService;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.chat.ChatMessageModel;
import id.code.onta.android.model.chat.ChatUpdateModel;
import id.code.onta.android.model.chat.UserChatModel;
import id.code.onta.android.model.timeline.TimelineMediaModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.database.ChatMessageQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own load-more, item-selection, error-retry and chat-action listener, so the adapter,
 * error view and ChatAdapter all call back into this activity.
 */
public class ChatConversationActivity extends BindingActivity<MessageListBinding> implements RecyclerListAdapter.LoadMoreListener, OnModelSelectedListener, FrameErrorView.RetryListener, ChatAdapter.ChatActionListener{
    /**
     * Compared in handleIntent to decide whether a new intent means a different conversation and
     * needs a full reset.
     */
    private long partnerId;
    /**
     * True once a partner photo is available; while false, onErrorRetry loads the partner's photos
     * before any messages.
     */
    private boolean partnerKnown;
    /**
     * Running total of server rows received, used as the offset of the next page; header and
     * outbox items are not counted.
     */
    private int loadedCount;
    /**
     * Long.MAX_VALUE means no page has been loaded yet; it is sent as the messageDate parameter
     * with every page request.
     */
    private long oldestMessageDate = Long.MAX_VALUE;
    private String partnerPhoto;
    /**
     * Each request is kept so that starting another request of the same kind cancels the previous
     * one first.
     */
    private Request photoRequest;
    private Request chatRequest;
    private Request updateRequest;
    private ProfileDialog profileController;
    private ConversationReceiver receiver;
    private RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, Model> adapter;
    /**
     * Path of the most recently picked image, shown as the media of the local placeholder message
     * built in sendChat.
     */
    private String localImageUrl = "";
    /**
     * Adapter index found by updateChatStatus with status 3 and later removed by removeChat; it
     * keeps its old value if no item matched.
     */
    private int removePosition;
    /**
     * Conversation ids that have already triggered an upload, so repeated broadcasts for the same
     * id do not upload again.
     */
    private ArrayList<Long> registeredConversationIds = new ArrayList<>();
    /**
     * Image files in the order they were picked; uploadIndex points at the next one to upload when
     * a new conversation id arrives.
     */
    private ArrayList<File> pendingFiles = new ArrayList<>();
    private int uploadIndex = 0;
    /**
     * Previous page result; its currentTitle seeds the date-header check of the next page so a day
     * is not given a second header.
     */
    private ChatLoadResult lastResult;
    /**
     * Holds messageDate values, not server ids, of messages already shown; onMessageEvent uses it
     * to skip duplicates.
     */
    private ArrayList<Long> messageIds = new ArrayList<>();
    File imageFile = null;

    /**
     * Owns the recycler adapter and its loading indicator; loadMessages starts it and the result
     * handlers stop it.
     */
    private ChatAdapter presenter;

    /**
     * Item taps are forwarded to openSender, which only reacts to the partner's messages.
     */
    @Override
    public void onModelSelected(int i, Model model) {
        openSender(i, (ChatMessageModel) model);
    }

    /**
     * Load-more fetches the next page of older messages, which showResult inserts above the
     * current list.
     */
    @Override
    public void onLoadNextItems() {
        loadMessages(true);
    }

    /**
     * A new intent for a running activity goes through handleIntent, which resets only if the
     * partner changes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * The adapter must be created before handleIntent runs, because handleIntent clears it and
     * starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ChatAdapter(this, this, 15, this);
        adapter = presenter.getItemAdapter();
        profileController = new ProfileDialog(this);
        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getBinding().recyclerView.setAdapter(adapter);
        getBinding().errorView.setOnErrorRetryListener(this);
        // Pull-to-refresh is disabled; the swipe layout is only used as a spinner through
        // setRefreshing while older pages load.
        getBinding().swipeRefresh.setEnabled(false);
        getBinding().setCommand(this);
        handleIntent(getIntent());
        setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the partner from either a message or a chat extra and applies the prefilled text on
     * every call; a missing prefilledMessage leaves the input empty.
     */
    private void handleIntent(Intent intent) {
        UserChatModel chat = intent.getParcelableExtra(UserChatModel.class.getSimpleName());
        ChatMessageModel message = intent.getParcelableExtra(ChatMessageModel.class.getSimpleName());
        String prefilledMessage = intent.getStringExtra("prefilledMessage");
        // A ChatMessageModel extra takes priority over the UserChatModel extra when both are
        // present.
        long newPartnerId = message != null ? message.getPartnerUserId() : chat.getId();
        if (newPartnerId != partnerId) {
            partnerPhoto = chat == null ? null : chat.getProfilePhoto();
            // Only the chat extra carries a profile photo, so opening from a message alone leaves
            // the partner unknown and triggers the photo request.
            partnerKnown = chat != null;
            lastResult = null;
            partnerId = newPartnerId;
            loadedCount = 0;
            oldestMessageDate = Long.MAX_VALUE;
            messageIds.clear();
            adapter.replaceItems(new ArrayList<Model>());
            setTitle(chat == null ? getString(R.string.chat) : chat.getFullName());
            // Starts the initial load; with an unknown partner this first fetches the photo and
            // then the messages.
            onErrorRetry();

            Bundle bundle = new Bundle();
            bundle.putLong("partnerId", newPartnerId);
            // Logs an analytics event with the partner id once per partner switch, not on every
            // intent.
            App.getInstance().getAnalytics().logEvent("chat_conversation", bundle);
        }
        getBinding().messageInput.setText(prefilledMessage);
    }

    /**
     * Also wired to the error view's retry button, so a failed load repeats the step that failed.
     */
    @Override
    public void onErrorRetry() {
        if (!partnerKnown)
            loadPartnerPhotos();
        else
            loadMessages(false);
    }

    /**
     * Hides the conversation and shows the loading view, then GETs the partner's photos; the
     * photoPath of the first entry becomes partnerPhoto and the first page of messages is loaded.
     * On failure the error view shows the message and its retry comes back through onErrorRetry.
     */
    private void loadPartnerPhotos() {
        getBinding().errorView.setLoading(true);
        getBinding().coordinator.setVisibility(View.GONE);

        String url = String.format(Locale.US, "%susers/%d/photos", "https://backend.example/api/mobile/v1/", partnerId);
        RequestManager.cancel(photoRequest);
        photoRequest = RequestManager.add(new JsonRequest<String>(this, Request.Method.GET, url, "loadPartnerPhoto", new JsonRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(JsonRequest request, String result) {
                applyPhotoPath(request, result);
            }

            @Override
            public String parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parsePhotoPath(request, response);
            }

            public String parsePhotoPath(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse result = new ApiResponse(response);
                // An empty photo list yields null instead of a path.
                return result.getDataArray().length() > 0 ? result.getDataArray().optJSONObject(0).optString("photoPath") : null;
            }

            public void applyPhotoPath(JsonRequest request, String photoPath) {
                partnerPhoto = ApiResponse.toAbsoluteUrl(photoPath);
                // Clears the list so the first page starts from an empty adapter.
                adapter.replaceItems(new ArrayList<Model>());
                partnerKnown = true;
                loadMessages(false);
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                getBinding().errorView.showError(App.getErrorMessage(error));
            }
        }));
    }

    /**
     * append true fetches an older page while the input stays usable; false is the first load,
     * which hides the input behind the error view's loading state. For example, after a first page
     * of 15 rows loadedCount is 15, so the next page is requested from offset 15 with the same
     * messageDate.
     */
    private void loadMessages(boolean append) {
        presenter.startLoading();
        // Pagination is built from the running offset, the adapter page size and the current
        // oldestMessageDate.
        PaginationModel pagination = new PaginationModel(loadedCount, adapter.getPageSize(), oldestMessageDate);
        Map<String, Object> params = new TreeMap<>();
        params.put("messageDate", oldestMessageDate);
        pagination.setExtraParams(params);
        // During an older-page load the input stays visible and the swipe spinner runs; during the
        // first load the input is hidden.
        getBinding().messageLayout.setVisibility(append ? View.VISIBLE : View.GONE);
        getBinding().swipeRefresh.setRefreshing(append);
        getBinding().errorView.setLoading(append ? false : true);

        RequestManager.cancel(chatRequest);
        params.put("partnerId", partnerId);

        chatRequest = RequestManager.add(new JsonRequest<ChatLoadResult>(this, Request.Method.POST, "https://backend.example/api/mobile/v1/conversations/users", "getChat", pagination, new JsonRequest.ResponseListener<ChatLoadResult>() {
            @Override
            public void onSuccess(JsonRequest request, ChatLoadResult result) {
                showResult(request, result);
            }

            @Override
            public ChatLoadResult parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseChat(request, response);
            }

            // Walks rows from the last index to the first, so items come out in the reverse of the
            // server order, and starts a checked date header whenever a row's date differs from
            // the current title. For example, rows dated B, B, A at indexes 0 to 2 with no carried
            // title give: header A, A message, header B, B message, B message.
            public ChatLoadResult parseChat(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse result = new ApiResponse(response);
                JSONArray models = result.getPageData().getRows();
                final ArrayList<MenuTitleModel> titles = new ArrayList<>();
                final ArrayList<Model> items = new ArrayList<>();
                MenuTitleModel title = lastResult == null ? null : lastResult.currentTitle;

                for (int i = models.length() - 1; i >= 0; i--) {
                    ChatMessageModel model = new ChatMessageModel(models.optJSONObject(i));

                    if (title == null || !title.getTitle().equalsIgnoreCase(model.getDate())) {
                        title = new MenuTitleModel(model.getDate());
                        title.setChecked(true);
                        titles.add(title);
                        items.add(title);
                    }

                    // Only the first load moves oldestMessageDate, taking the largest messageDate
                    // among its rows; older pages leave it unchanged.
                    if (!append && (oldestMessageDate == Long.MAX_VALUE || oldestMessageDate < model.getMessageDate())) {
                        oldestMessageDate = model.getMessageDate();
                    }

                    // The seen flag marks messages not sent by the partner, which is what
                    // openSender checks to decide whether a tap opens a profile.
                    model.setSeen((model.getUserId() != partnerId));
                    // The partner photo URL rides in the label so rows and openSender can show it.
                    model.setLabel(partnerPhoto);
                    items.add(model);
                }
                // Collects ids of rows whose status is not 2 and whose sender is not the logged-in
                // user, then sends one update setting them all to status 2.
                List<Integer> chatArr = new ArrayList<>();
                for (int i = 0; i < models.length(); i++){
                    JSONObject chatObj  = models.getJSONObject(i);
                    Integer status = chatObj.getInt("status");
                    Long userId = chatObj.getLong("userId");
                    if(status != 2){
                        if(userId != Session.getInstance(getContext()).getId()) {
                            chatArr.add(chatObj.getInt("id"));
                        }
                    }
                }
                Integer[] ids = chatArr.toArray(new Integer[0]);
                if(ids.length > 0){
                    updateChatStatus(ids, 2);
                }

                // When the item ItemFactory.find returns for position 0 is a message rather than a
                // header, every header in this page with that message's date is removed and a
                // fresh checked header is put at index 0.
                Model dateTitle = ItemFactory.find(items, 0, null);

                if (dateTitle != null && dateTitle instanceof MenuTitleModel == false) {
                    ChatMessageModel chat = (ChatMessageModel) dateTitle;

                    for (MenuTitleModel item : titles) {
                        if (item != null && item.getTitle().equalsIgnoreCase(chat.getDate()))
                            items.remove(item);
                    }

                    title = new MenuTitleModel(chat.getDate());
                    title.setChecked(true);
                    items.add(0, title);
                }

                ChatLoadResult loadResult = new ChatLoadResult();
                loadResult.count = models.length();
                loadResult.currentTitle = title;
                loadResult.items = items;
                // Only the first load merges locally queued outbox messages for this partner into
                // the items.
                if (!append) {
                    ChatMessageQueue.loadOutboxForPartner(partnerId, loadResult.items);
                }

                return loadResult;
            }

            // For a non-empty page the header found at the top of the current list is unchecked
            // and refreshed before the new page is inserted above it.
            public void showResult(JsonRequest request, ChatLoadResult result) {
                Model dateTitle = result.count == 0 ? null : ItemFactory.find(adapter.getItems(), 0, null);
                if (dateTitle != null && dateTitle instanceof MenuTitleModel) {
                    MenuTitleModel prevTitle = ((MenuTitleModel) dateTitle);
                    prevTitle.setChecked(false);
                    adapter.updateItem(0, prevTitle);
                }
                getBinding().coordinator.setVisibility(View.VISIBLE);
                getBinding().messageLayout.setVisibility(View.VISIBLE);
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().errorView.hideAll();

                // loadedCount grows by raw row count, and the new items go to index 0 because each
                // page is older than what is already shown.
                loadedCount += result.count;
                adapter.insertItems(0, result.items);
                for(Model model : result.items){
                    if(model instanceof ChatMessageModel){
                        // Records message dates so later broadcasts of the same message are not
                        // added twice.
                        messageIds.add(((ChatMessageModel) model).getMessageDate());
                    }
                }

                lastResult = result;

                // The first load scrolls to the newest message after a posted layout pass and
                // stops loading there; an older page stops loading only when it returned rows, so
                // an empty page leaves the presenter in its loading state.
                if (!append)
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            getBinding().recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
                            presenter.stopLoading();

                        }
                    });
                else if (result.count > 0)
                    presenter.stopLoading();
            }

            // A failed older page shows a snackbar and restores the input; a failed first load
            // shows the error view and resets oldestMessageDate so a retry starts from scratch.
            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                getBinding().swipeRefresh.setRefreshing(false);

                if (append) {
                    Snackbar.make(getBinding().coordinator, R.string.errorUnableToLoadPreviousMessage, Snackbar.LENGTH_SHORT).show();
                    getBinding().messageLayout.setVisibility(View.VISIBLE);
                    presenter.stopLoading();
                    getBinding().errorView.hideAll();
                } else {
                    getBinding().errorView.showError(App.getErrorMessage(error));
                    oldestMessageDate = Long.MAX_VALUE;
                }
            }
        }));

    }

    /**
     * Sends a PUT with the partner id, the message ids and the status i. For status 3 it first
     * finds the adapter index whose item id equals ids[0], keeping the last match, for removeChat
     * to use; any update still in flight is cancelled when another one starts.
     */
    private void updateChatStatus(Integer[] ids,int i) {
        ChatUpdateModel chatUpdate = new ChatUpdateModel(partnerId, ids, i);
        ArrayList<Model> items = adapter.getItems();
        if(i == 3) {
            for (int j = 0; j < items.size(); j++){
                if((int) items.get(j).getId() == ids[0]){
                    removePosition = j;
                }
            }
        }
        RequestManager.cancel(updateRequest);
        updateRequest = RequestManager.add(new JsonRequest<ChatLoadResult>(this, Request.Method.PUT, "https://backend.example/api/mobile/v1/conversations/users", "updateChatStatus", chatUpdate, new JsonRequest.ResponseListener<ChatLoadResult>() {
            @Override
            public void onSuccess(JsonRequest request, ChatLoadResult result) {
                showUpdateResult(request, result);
            }

            @Override
            public ChatLoadResult parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseUpdate(request, response);
            }

            // The response body is not read; a successful update only sets RESULT_OK so the caller
            // learns the conversation changed.
            public ChatLoadResult parseUpdate(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                ChatLoadResult loadResult = new ChatLoadResult();
                setResult(RESULT_OK);
                return loadResult;
            }

            // Only a status 3 update changes the list, by showing a toast and removing the item
            // found earlier.
            public void showUpdateResult(JsonRequest request, ChatLoadResult result) {
                if(i == 3){
                    Toast.makeText(getContext(), "Chat removed", Toast.LENGTH_SHORT).show();
                    removeChat();
                }
                App.logDebug(request.getLogTag(), result.toString());
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
            }
        }));
    }

    /**
     * Send trims the input and ignores empty text; attach offers two options that both open
     * CameraActivity with request code 70, actionMode false for choosing a photo and true for
     * taking one.
     */
    @Override
    public void onCommandExecuted(View command) {
        if (command.getId() == R.id.btnSend) {
            String message = getBinding().messageInput.getText().toString().trim();
            if (message.length() > 0) {
                sendChat(message, -1);
            }

        }
        else if (command.getId() == R.id.btnAttach) {
            Log.d("sendMedia", "attachMedia clicked");

            final CharSequence[] options = {"Choose Photo", "Take Photo"};

            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setItems(options, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("sendMedia", "opt chosen: " + options[which]);
                            if (which == 0) {
                                final Intent pickPhoto = new Intent(getContext(), CameraActivity.class);
                                pickPhoto.putExtra("actionMode", false);
                                pickPhoto.putExtra("fromChat", true);
                                startActivityForResult(pickPhoto, 70);

                            } else if (which == 1) {
                                final Intent takePhoto = new Intent(getContext(), CameraActivity.class);
                                takePhoto.putExtra("actionMode", true);
                                takePhoto.putExtra("fromChat", true);
                                startActivityForResult(takePhoto, 70);
                            }
                        }
                    }).show();
        }
    }

    /**
     * mediaType -1 is plain text, where the outbox row itself is shown; any other type also queues
     * an outbox row but shows a local placeholder pointing at localImageUrl. The list then scrolls
     * to the end, ChatSendService is started to send the outbox, the input is cleared and
     * RESULT_OK is set.
     */
    private void sendChat(String message, Integer mediaType) {
        Log.d("uploadImage", "sendChat called, text:" +message);

        if(mediaType == -1){
            ChatMessageModel chatMessageModel = ChatMessageQueue.insertOutbox(Session.getInstance(this).getId(), System.currentTimeMillis(),
                    partnerId,
                    message,
                    mediaType);

            adapter.addItem(chatMessageModel);
        }else{
            ChatMessageQueue.insertOutbox(Session.getInstance(this).getId(), System.currentTimeMillis(),
                    partnerId,
                    message,
                    mediaType);

            ChatMessageModel chatMessageModel = new ChatMessageModel();
            chatMessageModel.setUserId(Session.getInstance(this).getId());
            chatMessageModel.setPartnerUserId(partnerId);
            chatMessageModel.setMediaType(0);
            chatMessageModel.setMedia(new TimelineMediaModel(0, localImageUrl));
            chatMessageModel.setSeen(true);//mine
            // The outbox row gets the time in milliseconds while the placeholder's messageDate is
            // in seconds.
            chatMessageModel.setMessageDate(System.currentTimeMillis() / 1000L);
            adapter.addItem(chatMessageModel);
        }
        getBinding().recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        startService(new Intent(this, ChatSendService.class));

        getBinding().messageInput.setText(null);
        setResult(RESULT_OK);
    }

    /**
     * Receives ChatMessageModel events from EventBus and only logs them; onDestroy unregisters
     * this activity from the default bus.
     */
    @Subscribe
    public void receiveNewChat(ChatMessageModel msg){
        Log.d("newChat", "received");
    }

    /**
     * Called by ConversationReceiver. Only messages from the current partner are handled: their
     * notification is cancelled and they are labelled with the partner photo, marked as the
     * partner's, and, unless their messageDate was already seen, appended, scrolled to and set to
     * status 2.
     */
    public void onMessageEvent(ChatMessageModel msg){
        Log.d("chatUpdate", "onMessageEvent");
        if (msg.getPartnerUserId() == partnerId) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            setResult(RESULT_OK);
            notificationManager.cancel(msg.getNotificationId());
            msg.setLabel(partnerPhoto);
            msg.setSeen(false);
            if(!messageIds.contains(msg.getMessageDate())) {
                adapter.addItem(msg);
                adapter.notifyDataSetChanged();
                messageIds.add(msg.getMessageDate());
                getBinding().recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
                updateChatStatus(new Integer[]{(int) msg.getId()}, 2);
            }

        }
    }

    /**
     * The broadcast receiver registered in onResume is unregistered here.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Opens a profile only for the partner's messages, reusing the dialog's cached user when the
     * ids match and otherwise building a user from the sender id and the label's photo.
     */
    public void openSender(int position, ChatMessageModel message) {
        if (!message.isSeen()) {
            UserModel user;
            if (profileController.getUser() != null && profileController.getUser().getId() == message.getUserId()) {
                user = profileController.getUser();
            } else {
                user = new UserModel(message.getUserId());
                user.setProfilePhoto(message.getLabel());
            }
            profileController.show(position, user, true, false);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chat_conversation;
    }

    /**
     * Handles request code 70 when the result is RESULT_OK or 301. Each image item prefers its
     * localImageUrl file and otherwise decodes the bitmap string into the temp file in the cache
     * dir; every file is queued in pendingFiles and sent as its own "Image" outbox message. Any
     * exception ends processing silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 70 &&
                (resultCode == RESULT_OK || resultCode == 301)) {
            Log.d("uploadImage", "onactivityresult");
            File cacheFile = getCacheDir();
            File itemFile = new File("");
            Bitmap imageBitmap;
            try {
                itemFile = File.createTempFile("temp", "item", cacheFile);
            } catch (Exception e) {
            }
            if (data.getExtras().containsKey("imageItems")) {
                Log.d("uploadImage", "data contains key");
                try {
                    JSONArray imageItems = new JSONArray(data.getStringExtra("imageItems"));
                    for (int i = 0; i < imageItems.length(); i++) {
                        JSONObject imgObj = imageItems.getJSONObject(i);
                        String imageString = imgObj.getString("imageBitmap");
                        localImageUrl = imgObj.getString("localImageUrl");

                        if (localImageUrl != null) {
                            imageFile = new File(localImageUrl);
                        } else if (imageString != null) {
                            imageBitmap = ImageHelper.getInstance().decodeBitmap(imageString);
                            imageFile = ImageHelper.getInstance().saveBitmap(itemFile, imageBitmap, 100);
                        }
                        pendingFiles.add(imageFile);
                        sendChat("Image", 0);
                    }

                } catch (Exception e) {
                }

            }
        }

    }

    /**
     * Registers the receiver for incoming-message and conversation-id broadcasts on each resume,
     * replacing any receiver left from before.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalravex.onta.android.onMessageReceived");
        intentFilter.addAction("com.zalravex.onta.android.onConversationIdReceived");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new ConversationReceiver();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Removing a chat is an update of that single id to status 3.
     */
    @Override
    public void onChatRemoveRequested(int chatId) {
        Integer[] ids = new Integer[1];
        ids[0] = chatId;

        updateChatStatus(ids, 3);
    }

    /**
     * Opens the photo viewer with a one-item list positioned at that photo.
     */
    @Override
    public void openPhotoViewer(String url) {
        ArrayList<String> photo = new ArrayList<>();
        photo.add(url);
        Intent intent = new Intent(this, MarketplacePhotoActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("ALL_URLS", photo);
        intent.putExtra("POSITION", 0);
        startActivity(intent);
    }
    /**
     * A message extra is given an absolute media URL when mediaUrl is present and passed to
     * onMessageEvent. A conversationId that is not -1 and not yet registered uploads the next
     * pending file. For example, with files f0 and f1 queued, broadcasts for ids 11 and then 12
     * upload f0 to 11 and f1 to 12, and a repeat of 11 is ignored.
     */
    private class ConversationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle message = intent.getExtras();
            Log.d("chatUpdate", "onreceive called");
            if (message != null) {
                ChatMessageModel conversation = message.getParcelable("message");
                Long conversationId = message.getLong("conversationId", -1);
                String mediaUrl = message.getString("mediaUrl");

                if(conversation != null) {
                    if(mediaUrl != null && !mediaUrl.isEmpty()) {
                        mediaUrl = ImageHelper.getInstance().getBaseUrl() + mediaUrl;
                        conversation.setMedia(new TimelineMediaModel(0, mediaUrl));
                    }
                    onMessageEvent(conversation);
                }
                Log.d("conversationId", "conversationId: "+conversationId);
                Log.d("conversationId", "duplicate: "+registeredConversationIds.contains(conversationId));
                if(conversationId != null && !registeredConversationIds.contains(conversationId) && conversationId != -1){
                    registeredConversationIds.add(conversationId);

                    uploadItem(conversationId, uploadIndex);
                    uploadIndex++;
                }
            }
        }
    }

    /**
     * Removes the item at removePosition from the adapter's list and sets that list back on the
     * adapter.
     */
    void removeChat(){
        ArrayList<Model> item = adapter.getItems();
        item.remove(removePosition);
        adapter.replaceItems(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uploads the pending file at index to the given conversation with media type 0; success shows
     * a snackbar and failure is only logged.
     */
    void uploadItem(final long conversationId, int index){
        Log.d("data", "conversationId: "+conversationId);
        if(pendingFiles != null){
            Log.d("uploadImage", "itemFile not null");
            NetworkHolder.Companion.getInstance().getNetworkClient().uploadChatImage(pendingFiles.get(index), conversationId, 0, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("uploadImage", "success");
                    Snackbar.make(getBinding().coordinator, "Upload Finished", Snackbar.LENGTH_SHORT).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("uploadImage", "failed, error: " + error.getMessage());
                }
            });

        }
      }
    /**
     * count is the number of server rows in the page, excluding headers and outbox items;
     * currentTitle is the last header in effect, carried into the next page's parse.
     */
    private static class ChatLoadResult {
        ArrayList<Model> items;
        MenuTitleModel currentTitle;
        int count;
    }
}
