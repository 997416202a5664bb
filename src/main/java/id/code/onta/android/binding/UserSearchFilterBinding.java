/*
 * Binds a user search filter form. It captures sixteen views, sends clicks on the search button
 * and five picker fields to one command handler, and keeps the username and keyword inputs in step
 * with the filter model in both directions. Setters and change callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings takes and clears the bits under the lock and
 * updates just the views they cover. Bit 1 marks a country change, 2 a new filter model, 4 a new
 * command, 8 a change of filter field 42, 16 a change of field 26, and 32 a full invalidation.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.view.InputEditTextView;
import id.code.commons.android.view.InputSpinnerView;
import id.code.commons.android.view.InputTextView;
import id.code.onta.android.R;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.user.UserSearchFilterModel;

import org.apmem.tools.layouts.FlowLayout;

public class UserSearchFilterBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 9 to 15 are looked up by layout id; txtMemberType's id fills slot 10, which is
        // captured as memberTypeSpinner.
        sViewsWithIds.put(R.id.layoutContent, 9);
        sViewsWithIds.put(R.id.txtMemberType, 10);
        sViewsWithIds.put(R.id.layoutBusinessType, 11);
        sViewsWithIds.put(R.id.layoutDomicile, 12);
        sViewsWithIds.put(R.id.layoutLanguage, 13);
        sViewsWithIds.put(R.id.layoutCountries, 14);
        sViewsWithIds.put(R.id.layoutInterest, 15);
    }

    public final Button btnSearch;
    public final FlowLayout layoutBusinessType;
    public final ScrollView layoutContent;
    public final FlowLayout layoutCountries;
    public final FlowLayout layoutDomicile;
    public final FlowLayout layoutInterest;
    public final FlowLayout layoutLanguage;
    private final LinearLayout rootLayout;
    public final InputTextView inputBusinessType;
    public final InputTextView inputDomicile;
    public final InputEditTextView inputKeyword;
    public final InputEditTextView inputUsername;
    public final InputTextView inputLanguage;
    public final InputTextView inputInterest;
    public final InputTextView inputCountries;
    public final InputSpinnerView memberTypeSpinner;
    private CommandHandler command;
    private UserSearchFilterModel filterModel;
    private CountryModel country;
    private UserSearchFilterBinding.SearchCommandClickListener clickListener;
    /**
     * Copies text typed into inputKeyword into the filter model's nick name; with no model set,
     * the text is not stored.
     */
    private android.databinding.InverseBindingListener keywordWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String keyword = inputKeyword.getText();
            UserSearchFilterModel userSearchFilterModel = filterModel;
            if (userSearchFilterModel != null) {
                userSearchFilterModel.setNickName(keyword);
            }
        }
    };
    /**
     * Copies text typed into inputUsername into the filter model's name, and drops it when no
     * model is set.
     */
    private android.databinding.InverseBindingListener usernameWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String username = inputUsername.getText();
            UserSearchFilterModel userSearchFilterModel = filterModel;
            if (userSearchFilterModel != null) {
                userSearchFilterModel.setName(username);
            }
        }
    };
    private long mDirtyFlags = -1;

    public UserSearchFilterBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Two observed-field slots are reserved: 0 for country and 1 for filterModel, matching the
        // dispatch in onFieldChange.
        super(bindingComponent, root, 2);
        // Views in slots 9 to 15 keep their tags; the other captured views have their tags cleared
        // below.
        Object[] views = ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.btnSearch = (Button) views[8];
        this.btnSearch.setTag(null);
        this.layoutBusinessType = (FlowLayout) views[11];
        this.layoutContent = (ScrollView) views[9];
        this.layoutCountries = (FlowLayout) views[14];
        this.layoutDomicile = (FlowLayout) views[12];
        this.layoutInterest = (FlowLayout) views[15];
        this.layoutLanguage = (FlowLayout) views[13];
        this.rootLayout = (LinearLayout) views[0];
        this.rootLayout.setTag(null);
        this.inputBusinessType = (InputTextView) views[3];
        this.inputBusinessType.setTag(null);
        this.inputDomicile = (InputTextView) views[6];
        this.inputDomicile.setTag(null);
        this.inputKeyword = (InputEditTextView) views[2];
        this.inputKeyword.setTag(null);
        this.inputUsername = (InputEditTextView) views[1];
        this.inputUsername.setTag(null);
        this.inputLanguage = (InputTextView) views[4];
        this.inputLanguage.setTag(null);
        this.inputInterest = (InputTextView) views[7];
        this.inputInterest.setTag(null);
        this.inputCountries = (InputTextView) views[5];
        this.inputCountries.setTag(null);
        this.memberTypeSpinner = (InputSpinnerView) views[10];
        this.setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping earlier bits; 32 alone is enough because every
            // mask in executeBindings includes it.
            this.mDirtyFlags = 32;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /**
     * Marks only bit 4, so the next pass rebinds the six click listeners and leaves the text
     * inputs alone.
     */
    public void setCommand(CommandHandler command) {
        this.command = command;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setFilterModel(UserSearchFilterModel filterModel) {
        // Registers the model in observed slot 1, so its property changes arrive through
        // onFieldChange with localFieldId 1.
        updateRegistration(1, filterModel);
        this.filterModel = filterModel;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(100);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the country model and slot 1 the filter model; an unknown slot returns false
        // and nothing is rebound.
        switch (localFieldId) {
            case 0:
                return onChangeCountry((id.code.onta.android.model.CountryModel) object, fieldId);
            case 1:
                return onChangeFilterModel((id.code.onta.android.model.user.UserSearchFilterModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeCountry(CountryModel country, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 0 means the whole model changed (bit 2) and refreshes both inputs. Field 42 sets bit
     * 8, which only mask 42 checks, so only the username is refreshed. Field 26 sets bit 16,
     * checked only by mask 50, so only the keyword is refreshed. Any other field returns false.
     */
    private boolean onChangeFilterModel(UserSearchFilterModel filterModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == 42) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        } else if (fieldId == 26) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the flags inside the lock means changes made during this pass set new
        // bits for the next one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        CommandHandler command = this.command;
        CountryModel country = this.country;
        UserSearchFilterModel filterModel = this.filterModel;
        String name = null;

        id.code.onta.android.binding.UserSearchFilterBinding.SearchCommandClickListener commandOnClickKeyboardselectionGendercomContestComponentUserComponentCommandHandlerCommand = null;

        String filterModelName = null;

        String filterModelKeywords = null;
        // Mask 36 covers bit 4 (command) and bit 32 (full invalidation).
        if ((dirtyFlags & 36) != 0) {
            if (command != null) {

                // read command::onCommandExecuted
                if (this.clickListener == null) {
                    this.clickListener = new SearchCommandClickListener();
                }
                commandOnClickKeyboardselectionGendercomContestComponentUserComponentCommandHandlerCommand = this.clickListener.withCommand(command);
            }
        }
        // Mask 33 covers bit 1 (country) and bit 32; with a null country the language field is
        // bound to null.
        if ((dirtyFlags & 33) != 0) {


            // read country::name
            if (country != null) {
                name = country.getName();
            }
        }
        // Mask 58 is the union of the two inner masks: 42 (bits 2, 8 and 32) guards the name read
        // and 50 (bits 2, 16 and 32) guards the nick name read. Example: a field-42 change gives
        // flags 8, so 8 & 42 = 8 reads the name while 8 & 50 = 0 skips the nick name.
        if ((dirtyFlags & 58) != 0) {


            if ((dirtyFlags & 42) != 0) {

                // read filterModel::name
                if (filterModel != null) {
                    filterModelName = filterModel.getName();
                }
            }
            if ((dirtyFlags & 50) != 0) {

                // read filterModel::nickName
                if (filterModel != null) {
                    filterModelKeywords = filterModel.getNickName();
                }
            }
        }
        if ((dirtyFlags & 36) != 0) {

            // A null command leaves this variable null, so these calls strip the click listeners
            // from the button and the five picker fields.
            this.btnSearch.setOnClickListener(commandOnClickKeyboardselectionGendercomContestComponentUserComponentCommandHandlerCommand);
            this.inputBusinessType.setOnClickListener(commandOnClickKeyboardselectionGendercomContestComponentUserComponentCommandHandlerCommand);
            this.inputDomicile.setOnClickListener(commandOnClickKeyboardselectionGendercomContestComponentUserComponentCommandHandlerCommand);
            this.inputLanguage.setOnClickListener(commandOnClickKeyboardselectionGendercomContestComponentUserComponentCommandHandlerCommand);
            this.inputInterest.setOnClickListener(commandOnClickKeyboardselectionGendercomContestComponentUserComponentCommandHandlerCommand);
            this.inputCountries.setOnClickListener(commandOnClickKeyboardselectionGendercomContestComponentUserComponentCommandHandlerCommand);
        }
        if ((dirtyFlags & 50) != 0) {

            InputTextView.setTextBinding(this.inputKeyword, filterModelKeywords);
        }
        // Only a full invalidation installs the two inverse watchers, so they are attached once on
        // the first bind.
        if ((dirtyFlags & 32) != 0) {

            InputTextView.setTextWatcher(this.inputKeyword, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.keywordWatcher);
            InputTextView.setTextWatcher(this.inputUsername, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.usernameWatcher);
        }
        if ((dirtyFlags & 42) != 0) {

            InputTextView.setTextBinding(this.inputUsername, filterModelName);
        }
        if ((dirtyFlags & 33) != 0) {

            // The language field shows the country's name, not a value from the filter model.
            InputTextView.setTextBinding(this.inputLanguage, name);
        }
    }

    public static class SearchCommandClickListener implements android.view.View.OnClickListener {
        private CommandHandler command;

        public UserSearchFilterBinding.SearchCommandClickListener withCommand(CommandHandler command) {
            this.command = command;
            // Returning null for a null handler lets the caller clear listeners rather than
            // install one that forwards to nothing.
            return command == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Passes the clicked view through, so one handler serves the button and all five
            // picker fields.
            this.command.onCommandExecuted(arg0);
        }
    }
}
