/*
 * Inflates the chat date item through DataBindingUtil and checks three things. The binding is
 * attached to its root view. The text shows the title of the MenuTitleModel it is given. It
 * follows later title changes after each pending-binding pass.
 */
package id.code.onta.android.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.widget.TextView;

import id.code.onta.android.R;
import id.code.onta.android.model.MenuTitleModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    @Test
    public void inflatedChatDateShowsTheModelTitleAndFollowsItsChanges() {
        Context context = RuntimeEnvironment.getApplication();
        // The data binding library finds the binding class through the app's DataBinderMapper.
        MenuTitleBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_chat_date, null, false);
        // getBinding on the root returns the very same object, so the binding is tied to the
        // inflated view.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        // The title text is the first child of layoutMenu.
        TextView title = (TextView) binding.layoutMenu.getChildAt(0);

        MenuTitleModel model = new MenuTitleModel(1, "Today");
        binding.setMenuTitle(model);
        // Bindings normally apply on a later frame, so running them now makes the text readable at
        // once.
        binding.executePendingBindings();
        assertEquals("Today", title.getText().toString());

        // The model is observed: a new title reaches the view on the next pass.
        model.setTitle("Yesterday");
        // Without this call the changed title would stay queued and the view would still read the
        // old text.
        binding.executePendingBindings();
        assertEquals("Yesterday", title.getText().toString());
    }
}
