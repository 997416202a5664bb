/*
 * Activity base that inflates its layout through data binding in onCreate and, unless disabled,
 * schedules onViewReady for the binding root after onPostCreate, with a default delay of 0.
 */
package id.code.commons.android.activity;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;

public abstract class BindingActivity<VB extends ViewDataBinding> extends BaseActivity {

	private VB binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set only after super.onCreate, so getBinding returns null before this.
		binding = DataBindingUtil.setContentView(this, getLayoutResource());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (shouldCallViewReady()){
			super.setCallOnViewReady(binding.getRoot(), savedInstanceState, getViewReadyDelay());
		}
	}

	protected VB getBinding() {
		return binding;
	}

	protected abstract int getLayoutResource();

	protected int getViewReadyDelay() {
		return 0;
	}

	protected boolean shouldCallViewReady() {
		return true;
	}
}
