/*
 * Fragment base that inflates its layout with data binding and returns the binding root as the
 * fragment view. Once the activity is created, it schedules onViewReady for that root after the
 * configured delay unless a subclass turns this off.
 */
package id.code.commons.android.activity;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BindingFragment<VB extends ViewDataBinding> extends BaseFragment {

	private VB binding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		binding = DataBindingUtil.inflate(inflater, getLayoutResource(), container, false);
		return binding.getRoot();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (shouldCallViewReady()){
			// Relies on onCreateView having already set binding.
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
