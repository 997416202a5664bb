/*
 * Shows a chat timeline as a RecyclerView list that mixes date headers, the user's own messages
 * and the partner's messages. The shared RecyclerListAdapter calls back through the ItemBinder
 * methods. layoutFor picks a layout id from each model, createHolder turns that id into a matching
 * holder, and bindItem attaches the model. Binding a row near the top asks for more items unless
 * the caller has marked a load as running with startLoading and has not yet called stopLoading.
 * Holders pass photo taps and delete requests to the shared ChatActionListener, and pass
 * partner-row commands to the message listener.
 */
package id.code.onta.android.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.onta.android.R;
import id.code.onta.android.binding.FrameContainerBinding;
import id.code.onta.android.binding.MenuTitleBinding;
import id.code.onta.android.binding.PartnerChatMessageBinding;
import id.code.onta.android.binding.SelfChatMessageBinding;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.chat.ChatMessageModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for chat messages.
 */
public class ChatAdapter implements RecyclerListAdapter.ItemBinder {
    /**
     * Owns the backing list of models; this adapter itself is only the item binder that the list
     * adapter calls for layouts, holders and binding.
     */
    private RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, Model> itemAdapter;
    private final RecyclerListAdapter.LoadMoreListener loadMoreListener;
    private OnModelSelectedListener<ChatMessageModel> messageListener;
    /**
     * Blocks repeat load-more calls while a page is being fetched; only startLoading and
     * stopLoading change it.
     */
    private boolean loading;
    private ChatActionListener actionListener;

    ChatAdapter(RecyclerListAdapter.LoadMoreListener loadMoreListener,
                OnModelSelectedListener<ChatMessageModel> messageListener,
                int pageSize, ChatActionListener chatActionListener) {
        // The list adapter gets this object as its binder, so every layout and holder choice for
        // its rows goes through layoutFor and createHolder below.
        itemAdapter = new RecyclerListAdapter<>(this, new ArrayList<Model>());
        this.messageListener = messageListener;
        itemAdapter.setPageSize(pageSize);
        this.loadMoreListener = loadMoreListener;
        this.actionListener = chatActionListener;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewDataBinding binding, int viewType) {
        return createHolder(binding, viewType);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object model) {
        bindItem((RecyclerListAdapter.BaseViewHolder) holder, position, (Model) model);
    }

    @Override
    public int getLayoutResource(int viewType, Object model) {
        return layoutFor(viewType, (Model) model);
    }

    public RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, Model> getItemAdapter() {
        return itemAdapter;
    }

    /**
     * The view type is the layout id that layoutFor returned, so each branch pairs a layout with
     * the holder for its binding class; item_chat_blank and any other id fall through to
     * MenuTitleHolder.
     */
    public RecyclerListAdapter.BaseViewHolder createHolder(ViewDataBinding binding, int viewType) {
        if (viewType == R.layout.item_chat_date) return new DateHolder(binding);
        else if (viewType == R.layout.item_chat_self) return new SelfMessageHolder(binding, actionListener);
        else if (viewType == R.layout.item_chat_partner) return new PartnerMessageHolder(binding, messageListener, actionListener);
        else return new MenuTitleHolder(binding);
    }

    /**
     * A MenuTitleModel gets the date layout only when checked, otherwise the blank layout; a
     * ChatMessageModel that isSeen gets the self layout, else the partner layout; any other model
     * gets the blank layout.
     */
    public int layoutFor(int viewType, Model item) {
        if (item instanceof MenuTitleModel) {
            return ((MenuTitleModel) item).isChecked() ? R.layout.item_chat_date : R.layout.item_chat_blank;
        } else if (item instanceof ChatMessageModel) {
            return ((ChatMessageModel) item).isSeen() ? R.layout.item_chat_self : R.layout.item_chat_partner;
        } else {
            return R.layout.item_chat_blank;
        }
    }

    public void bindItem(RecyclerListAdapter.BaseViewHolder holder, int position, Model model) {
        holder.setModel(model);
        // Positions 0 to 4 count as near the top, so binding, for example, row 3 calls
        // onLoadNextItems when no load is marked; row 5 or later never does.
        if (!loading && position <= 4) loadMoreListener.onLoadNextItems();
    }

    void startLoading() {
        loading = true;
    }

    void stopLoading() {
        loading = false;
    }

    /**
     * Date header in the chat timeline
     */
    private static class DateHolder extends RecyclerListAdapter.BaseViewHolder<MenuTitleBinding, MenuTitleModel> {
        @Override
        protected void bindModel(MenuTitleBinding binding, MenuTitleModel model) {
            binding.setMenuTitle(model);
            // Hides the whole header when the model is unchecked; layoutFor only gives this holder
            // to checked titles, so such rows normally stay visible.
            binding.getRoot().setVisibility(model.isChecked() ? View.VISIBLE : View.GONE);
        }

        DateHolder(ViewDataBinding binding) {
            super(binding);
        }
    }

    /**
     * Self chat message
     */
    private static class SelfMessageHolder extends RecyclerListAdapter.BaseViewHolder<SelfChatMessageBinding, ChatMessageModel> {
        /**
         * Indexed by the message status: 0 Sent, 1 Delivered, 2 Read, 3 Deleted.
         */
        private List<String> statusLabels = Arrays.asList("Sent", "Delivered", "Read", "Deleted");
        ChatActionListener actionListener;

        @Override
        protected void bindModel(SelfChatMessageBinding binding, final ChatMessageModel message) {
            binding.setChatMessage(message);
            // Only statuses 0 to 3 have a label; a status of 4 or a negative one leaves the read
            // text empty instead of throwing from the list lookup.
            if (message.getStatus() >= 0 && message.getStatus() < 4) {
                binding.tvRead.setText(statusLabels.get(message.getStatus()));
            } else {
                binding.tvRead.setText("");
            }
            binding.tvChatBody.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Log.d("chatDelete", "onlongclick");
                    return showDeleteMenu(message);
                }
            });
            // If loading the image throws, for example because getMedia() gives null, the catch
            // shows the text bubble and hides the image view; on success the image replaces the
            // text bubble.
            try {
                GlideModule.loadImageNoTransform(binding.imgChatImage, message.getMedia().getMediaPath());
                binding.llSelfChatMessage.setVisibility(View.GONE);
                binding.imgChatImage.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                binding.llSelfChatMessage.setVisibility(View.VISIBLE);
                binding.imgChatImage.setVisibility(View.GONE);
            }
            // Reads the media path again when tapped, so it uses whatever media the bound message
            // has at that moment.
            binding.imgChatImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.openPhotoViewer(message.getMedia().getMediaPath());
                }
            });
            binding.imgChatImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return showDeleteMenu(message);
                }
            });
        }

        SelfMessageHolder(ViewDataBinding binding, ChatActionListener chatActionListener) {
            super(binding);
            actionListener = chatActionListener;
        }

        /**
         * Returns true so the long press counts as handled; the single option has index 0, which
         * is the only choice acted on.
         */
        private boolean showDeleteMenu(final ChatMessageModel message) {
            String[] options = {"Delete"};
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int choice) {
                    if (choice == 0) {
                        Log.d("chatDelete", "Delete chat here");
                        // The message id is narrowed to int and passed on as the value that
                        // confirmDelete forwards to onChatRemoveRequested.
                        int position = (int) message.getMessageId();
                        confirmDelete(position);
                        dialog.dismiss();
                    }
                }
            }).show();

            return true;
        }

        private void confirmDelete(final int position) {
            // The dialog cannot be cancelled, so it closes only through Yes or No; Yes sends the
            // request to the action listener, and No just dismisses.
            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setMessage(getContext().getString(R.string.chat_remove_confirmation))
                    .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            actionListener.onChatRemoveRequested(position);
                        }

                    })
                    .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Holder for the blank layout and any unmatched view type; it binds nothing beyond what the
     * base holder does.
     */
    public static class MenuTitleHolder extends RecyclerListAdapter.BaseViewHolder<FrameContainerBinding, MenuTitleModel> {
        public MenuTitleHolder(ViewDataBinding binding) {
            super(binding);
        }
    }

    /**
     * Partner chat message
     */
    private static class PartnerMessageHolder extends RecyclerListAdapter.BaseViewHolder<PartnerChatMessageBinding, ChatMessageModel> {
        private final OnModelSelectedListener<ChatMessageModel> messageListener;
        private final ChatActionListener actionListener;

        PartnerMessageHolder(ViewDataBinding binding, OnModelSelectedListener<ChatMessageModel> messageListener, ChatActionListener actionListener) {
            super(binding);
            this.messageListener = messageListener;
            this.actionListener = actionListener;
        }

        @Override
        public void onCommandExecuted(View v) {
            // Gives the selection listener the holder's current adapter position together with its
            // bound model.
            messageListener.onModelSelected(super.getAdapterPosition(), super.getModel());
        }

        @Override
        protected void bindModel(PartnerChatMessageBinding binding, final ChatMessageModel message) {
            message.setMessageDate(message.getMessageDate());
            binding.setChatMessage(message);
            try {
                // Uses the same try-and-fall-back-to-text logic as the self message holder, with
                // the partner binding's views.
                GlideModule.loadImageNoTransform(binding.imgChatImagePartner, message.getMedia().getMediaPath());
                binding.llPartnerChatMessage.setVisibility(View.GONE);
                binding.imgChatImagePartner.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                binding.llPartnerChatMessage.setVisibility(View.VISIBLE);
                binding.imgChatImagePartner.setVisibility(View.GONE);
            }
            binding.imgChatImagePartner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.openPhotoViewer(message.getMedia().getMediaPath());
                }
            });
        }

        @Override
        protected void onBindView(PartnerChatMessageBinding binding) {
            // Sets this holder as the binding's handler variable, so the handler the layout refers
            // to is this holder.
            binding.setHandler(this);
        }
    }

    /**
     * Implemented by the screen that hosts the adapter; the holders use it for photo viewing and
     * delete confirmation.
     */
    interface ChatActionListener {
        void openPhotoViewer(String path);

        void onChatRemoveRequested(int chatId);
    }
}
