/*
 * Shows the same profile header as the favorites screen: name, email, super-hero name and photo.
 * Below it is a grid listing the user's recent activity from UserUtil. The number of grid columns
 * depends on the value from ComicFanUtil.getDevice and on the screen orientation. onResume reports
 * the screen as "profile_activity" and calls the application's screen-view and interstitial hooks.
 */
package com.jalmelio.comicfan;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.RecentActivityListAdapter;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.CircleImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class ProfileRecentActivity extends ComicfanBaseActivity {
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        application = (ComicfanApplication)getApplication();
        // The user is dereferenced below without a null check, so a signed-in user is expected
        // here.
        FirebaseUser providerInfo = FirebaseAuth.getInstance().getCurrentUser();
        tracker = application.getTracker(0);

        //UI Stuff
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_recent);

        setTitle(getString(R.string.recent_activity));
        enableHomeUpButton(this);

        TextView superHeroName = findViewById(R.id.super_hero_name);
        CircleImageView thumbnail = findViewById(R.id.thumbnail);
        TextView displayName = findViewById(R.id.display_name);
        TextView providerEmail = findViewById(R.id.provider_email);
        RecyclerView recentList = findViewById(R.id.list);

        displayName.setText(UserUtil.getInstance().getDisplayName());
        if (providerInfo.getEmail() == null || providerInfo.getEmail().isEmpty()) {
            // INVISIBLE keeps the email row's space in the layout when there is no email.
            providerEmail.setVisibility(View.INVISIBLE);
        } else {
            providerEmail.setText(providerInfo.getEmail());
        }

        // A missing super-hero name hides the view entirely, so the tap that opens
        // ProfileEditActivity is only reachable when a name exists.
        if (UserUtil.getInstance().getSuperHeroName() == null || UserUtil.getInstance().getSuperHeroName().isEmpty()) {
            superHeroName.setVisibility(View.GONE);
        } else {
            superHeroName.setText(UserUtil.getInstance().getSuperHeroName());
        }

        superHeroName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileEditIntent = new Intent(ProfileRecentActivity.this, ProfileEditActivity.class);
                startActivity(profileEditIntent);
            }
        });

        if (null != providerInfo.getPhotoUrl() && !providerInfo.getPhotoUrl().toString().isEmpty()) {
            ImageUtil.setUrlDrawable(thumbnail, providerInfo.getPhotoUrl().toString());
        } else {
            thumbnail.setImageResource(R.drawable.ic_person_black_24dp);
        }

        int device = ComicFanUtil.getDevice(getResources());

        int spanCount;
        int orientation = getResources().getConfiguration().orientation;
        // One column is used when getDevice returns 0 or the screen is in portrait. Two columns
        // are used otherwise; for example, a non-zero device value in landscape gives 2. Rotation
        // recreates the activity, which reruns this choice.
        if (device == 0 || orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 1;
        } else {
            spanCount = 2;
        }

        recentList.setLayoutManager(new GridLayoutManager(this, spanCount));
        // The recent-activity list is handed straight from UserUtil to the adapter.
        recentList.setAdapter(new RecentActivityListAdapter(UserUtil.getInstance().getRecentActivity(), this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name is reported to both the tracker and Firebase Analytics on every resume.
        tracker.setScreenName("profile_activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        application.getFirebaseAnalytics().setCurrentScreen(this, "profile_activity", null /* class override */);

        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
    }

    @Override
    public void onDestroy() {
        // The tracker reference is cleared before the superclass teardown.
        tracker = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
