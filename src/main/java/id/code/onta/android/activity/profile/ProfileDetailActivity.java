/*
 * Shows a profile detail screen inside the shared main layout. onCreate sets that layout, asks the
 * base activity to call onViewReady for the fragment container, and hides the social toolbar and
 * bottom navigation. onViewReady then fills the container with a ProfileDetailFragment.
 */
package id.code.onta.android.activity.profile;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import id.code.commons.android.activity.BaseActivity;
import id.code.onta.android.R;

public class ProfileDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setDisplayHomeAsUpEnabled(true);
        super.setContentView(R.layout.activity_main);
        super.setCallOnViewReady(super.findViewById(R.id.fragmentContainer), savedInstanceState, 0L);

        // The main layout is reused, so its social toolbar and bottom navigation are hidden
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_social);
        toolbar.setVisibility(View.GONE);

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation_view_social);
        bottomNavigationView.setVisibility(View.GONE);

    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        // The intent's extras become the fragment's arguments, and they are set before the
        // fragment's title is read.
        fragment.setArguments(super.getIntent().getExtras());
        super.setTitle(fragment.getTitle(this));

        FragmentManager fragmentManager =super.getSupportFragmentManager();
        // replace rather than add removes any fragment already in the container, so this one is
        // shown alone.
        fragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();

    }
}
