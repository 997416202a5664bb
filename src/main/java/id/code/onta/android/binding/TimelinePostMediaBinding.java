/*
 * Binds the header of a media timeline post: the post's formatted date goes into titleText, its
 * message into subtitleText, and actionButton clicks go to a command handler. The pager, indicator
 * and containers are looked up and exposed as public fields, but no values are bound to them here.
 * Bits in dirtyFlags: 1 post, 2 command, 4 post field id 68, 8 post field id 23, 16 full refresh.
 * executeBindings takes and clears these bits under the lock and updates only the matching views.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.view.ViewPagerIndicator;
import id.code.onta.android.R;
import id.code.onta.android.model.timeline.TimelinePostModel;

public class TimelinePostMediaBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Button actionButton;
    public final LinearLayout layoutContainer;
    public final TextView subtitleText;
    public final FrameLayout viewPagerContainer;
    public final ViewPagerIndicator pagerIndicator;
    public final ViewPager mediaPager;
    private final FrameLayout footerContainer;
    private final TextView titleText;
    private CommandHandler command;
    private TimelinePostModel post;
    private CommandClickListener commandListener;
    private long dirtyFlags = -1L;

    public TimelinePostMediaBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Slots 0 to 3 are the bound views and are retagged; slots 4 to 7, including the ViewPager
        // and its indicator, come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.actionButton = (Button) bindings[2];
        this.actionButton.setTag(null);
        this.layoutContainer = (LinearLayout) bindings[4];
        this.footerContainer = (FrameLayout) bindings[0];
        this.footerContainer.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[1];
        this.subtitleText.setTag(null);
        this.viewPagerContainer = (FrameLayout) bindings[5];
        this.pagerIndicator = (ViewPagerIndicator) bindings[7];
        this.mediaPager = (ViewPager) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.layoutContainer, 4);
        sViewsWithIds.put(R.id.viewPagerContainer, 5);
        sViewsWithIds.put(R.id.viewPagerMedia, 6);
        sViewsWithIds.put(R.id.viewPagerIndicator, 7);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 is in every mask below (29, 25, 21, 18), so it alone refreshes every view.
            this.dirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for every id, so values enter only through setCommand and setPost.
        return false;
    }

    public void setCommand(CommandHandler command) {
        this.command = command;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setPost(TimelinePostModel post) {
        // Watches the post in observer slot 0; its change callbacks arrive in onFieldChange with
        // localFieldId 0.
        updateRegistration(0, post);
        this.post = post;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangePost((TimelinePostModel) variable, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangePost(TimelinePostModel post, int fieldId) {
        // Id 0 sets bit 1 (both texts); 68 sets bit 4, which reruns only the message (mask 21); 23
        // sets bit 8, which reruns only the date (mask 25); any other id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 68) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId != 23) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Snapshot then clear under the lock, so a change flagged during this pass schedules
            // another one.
            this.dirtyFlags = 0;
        }
        CommandHandler command = this.command;
        TimelinePostModel post = this.post;
        String postMessageJavaLangString = null;
        String postFormattedDateJavaLangString = null;
        // Mask 29 is bits 1, 4, 8 and 16. Example: a change with id 23 leaves dirtyFlags at 8, so
        // only the formatted date is re-read and titleText updated, and subtitleText keeps its
        // text.
        if ((29 & dirtyFlags) != 0) {
            if ((25 & dirtyFlags) != 0) {
                if (post != null) {
                    postFormattedDateJavaLangString = post.getFormattedDate();
                }
            }
            if ((21 & dirtyFlags) != 0) {
                if (post != null) {
                    postMessageJavaLangString = post.getMessage();
                }
            }
        }
        View.OnClickListener androidViewViewOnClickListener = null;
        // Mask 18 is bits 2 and 16; a null command leaves the listener null, which clears
        // actionButton's click handler.
        if ((18 & dirtyFlags) != 0) {
            if (command != null) {
                if (this.commandListener == null) {
                    this.commandListener = new CommandClickListener();
                }
                androidViewViewOnClickListener = this.commandListener.withCommand(command);
            }
        }
        if ((18 & dirtyFlags) != 0) {
            this.actionButton.setOnClickListener(androidViewViewOnClickListener);
        }
        if ((25 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.titleText, postFormattedDateJavaLangString);
        }
        if ((21 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, postMessageJavaLangString);
        }
    }

    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler command;

        public CommandClickListener withCommand(CommandHandler command) {
            this.command = command;
            // A null handler yields null, so actionButton gets no listener instead of one with
            // nothing to call.
            return command == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.command.onCommandExecuted(view);
        }
    }
}
