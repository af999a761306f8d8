package com.jalmelio.comicfan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FilterQueryProvider;

import com.jalmelio.comicfan.adapter.SearchSuggestionsAdapter;
import com.jalmelio.comicfan.billing.IabHelper;
import com.jalmelio.comicfan.billing.IabResult;
import com.jalmelio.comicfan.factory.JsonFactory;
import com.jalmelio.comicfan.listener.NavigationItemSelectedListener;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.BaseEntity;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.UserUtil;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen with the toolbar and navigation drawer. It sets up whichever of the
 * drawer_layout, toolbar, app_bar and nav_view views the screen's layout holds, the options menu
 * with the search widget and the account actions, the progress dialog driven by
 * onReceiveResult(int), the tab and request counters of the tabbed screens, and the in-app billing
 * helper.
 */
public abstract class ComicfanBaseActivity extends AppCompatActivity implements
        ApiRequestReceiver.Receiver {

    private static final String TAG = "ComicfanBaseActivity";
    /**
     * Request code of the in-app billing purchase flow, matched by IabHelper.handleActivityResult.
     */
    private static final int IAB_REQUEST_CODE = 10001;
    /**
     * The app's public key from the Play Console. The sources do not carry it, so it is left
     * empty; IabHelper then does not check purchase signatures.
     */
    private static final String BASE64_PUBLIC_KEY = "";
    private static final String SEARCH_URL = "http://api.sampleapps.example/comicfan/search.json";

    /**
     * Number of tabs whose requests must finish before a tabbed screen hides its progress dialog.
     */
    protected int tabCount;
    private int requestCount;
    private IabHelper iabHelper;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private Handler dialogHandler;
    /**
     * Becomes true once a show message is handled and stays true until a dismiss clears it, so
     * repeated show messages open only one dialog.
     */
    private boolean waiting = false;
    private WeakReference<ProgressDialog> dialog;
    private View.OnLayoutChangeListener scrollFollower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (!waiting && msg.getData().getString("dialog").equalsIgnoreCase("show")) {
                    waiting = true;
                    dialog = null;
                    try {
                        ProgressDialog progressDialog = new ProgressDialog(ComicfanBaseActivity.this, R.style.dialog);
                        progressDialog.setMessage("Loading . . .");
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                        dialog = new WeakReference<ProgressDialog>(progressDialog);
                    } catch (WindowManager.BadTokenException e) {
                        Log.e(TAG, "Error", e);
                    }
                } else if (waiting && dialog != null && dialog.get() != null && dialog.get().isShowing()) {
                    // The dialog's context wraps the activity it was shown on; dismiss is skipped
                    // while that activity is finishing.
                    Context context = ((ContextWrapper) dialog.get().getContext()).getBaseContext();
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        try {
                            dialog.get().dismiss();
                        } catch (IllegalArgumentException e) {
                            // dialog is trying to be dismissed when activity is closed
                            Log.e(TAG, "Error", e);
                        }
                    }
                    dialog.clear();
                    waiting = false;
                    dialog = null;
                }
            }
        };

        iabHelper = new IabHelper(this, BASE64_PUBLIC_KEY);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        });
    }

    /**
     * The screens set their layout after super.onCreate, so the toolbar and the drawer are set up
     * here, once the layout is in place. Any of them missing from the layout is skipped.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null && toolbar != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.drawer_open_description, R.string.drawer_close_description);
            drawerLayout.addDrawerListener(drawerToggle);
        }

        navigationView = findViewById(R.id.nav_view);
        if (navigationView != null && drawerLayout != null) {
            navigationView.setNavigationItemSelectedListener(
                    new NavigationItemSelectedListener(this, drawerLayout));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user may have signed in or out on another screen.
        invalidateOptionsMenu();
    }

    /**
     * Checks the drawer item of the current screen. An id the drawer menu lacks is ignored.
     */
    public void setMenuItem(int menuItemId) {
        if (navigationView != null) {
            MenuItem item = navigationView.getMenu().findItem(menuItemId);
            if (item != null) {
                item.setChecked(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView == null) {
            searchView = new SearchView(getSupportActionBar() != null ?
                    getSupportActionBar().getThemedContext() : this);
            searchItem.setActionView(searchView);
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(
                    new ComponentName(this, SearchableActivity.class)));
        }

        // Suggestions are the search results for the typed text, fetched on the filter's
        // background thread. A tapped row is handled by the adapter's click listeners.
        SearchSuggestionsAdapter suggestionsAdapter = new SearchSuggestionsAdapter(this, null, 0);
        suggestionsAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return getSuggestions(constraint);
            }
        });
        searchView.setSuggestionsAdapter(suggestionsAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(ComicfanBaseActivity.this, SearchableActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    /**
     * Profile and sign-out are offered to a signed-in user, sign-in otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean signedIn = FirebaseAuth.getInstance().getCurrentUser() != null;
        MenuItem profile = menu.findItem(R.id.action_profile);
        MenuItem signIn = menu.findItem(R.id.action_sign_in);
        MenuItem signOut = menu.findItem(R.id.action_sign_out);
        if (profile != null) profile.setVisible(signedIn);
        if (signOut != null) signOut.setVisible(signedIn);
        if (signIn != null) signIn.setVisible(!signedIn);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case R.id.action_sign_in:
                startActivity(new Intent(this, SplashScreenActivity.class));
                return true;
            case R.id.action_sign_out:
                UserUtil.getInstance().signOut();
                invalidateOptionsMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the suggestion rows the SearchSuggestionsAdapter reads. The intent columns make the
     * search widget open a picked row through SearchableActivity's ACTION_VIEW branch.
     */
    private Cursor getSuggestions(CharSequence constraint) {
        if (constraint == null || constraint.toString().trim().isEmpty()) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
                SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA});
        Map<String, String> params = new HashMap<>();
        params.put("query", constraint.toString().trim());
        List<ApiResult> results = JsonFactory.getInstance().makeSynchronousRequest(SEARCH_URL, params);
        if (results != null) {
            int i = 0;
            for (ApiResult result : results) {
                String icon = result.getImage() != null ? result.getImage().getIconUri() : null;
                cursor.addRow(new Object[]{i++, result.getName(), result.getDescription(), icon,
                        Intent.ACTION_VIEW, result.getType() + ":" + result.getRootId()});
            }
        }
        return cursor;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper takes the results of its own purchase flow.
        if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Results of requests this screen starts itself; screens override it.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
    }

    /**
     * Maps result codes to the progress dialog: 0 shows it, 1 (done) and 2 (error) dismiss it.
     */
    public void onReceiveResult(int resultCode) {
        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                showProgressDialog();
                break;
            case ApiRequestService.STATUS_FINISHED:
            case ApiRequestService.STATUS_ERROR:
                dismissProgressDialog();
                break;
        }
    }

    /**
     * The request is posted through dialogHandler, so dialog work runs on the main thread. Before
     * onCreate creates the handler, the request is dropped.
     */
    private void showProgressDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog", "show");
        Message msg = new Message();
        msg.setData(bundle);
        if (dialogHandler != null) dialogHandler.sendMessage(msg);
    }

    private void dismissProgressDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog", "dismiss");
        Message msg = new Message();
        msg.setData(bundle);
        if (dialogHandler != null) dialogHandler.sendMessage(msg);
    }

    public int getTabCount() {
        return tabCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void collapseToolbar() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(false);
        }
    }

    /**
     * Shows the users' average rating of the item; an item nobody has rated hides the bar.
     */
    public void showRatings(AppCompatRatingBar ratingBar, BaseEntity entity, float rating, int votes) {
        if (ratingBar == null) {
            return;
        }
        if (entity != null && votes > 0) {
            ratingBar.setIsIndicator(true);
            ratingBar.setRating(rating);
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the drawer icon with an up arrow that goes back.
     */
    public void enableHomeUpButton(Activity activity) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns ActivityInfo.SCREEN_ORIENTATION_PORTRAIT (1) or SCREEN_ORIENTATION_LANDSCAPE (0).
     */
    public int getScreenOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Scrolls so that view, a child of the scroll view's content, is at the top. The screens call
     * this from onResume, mostly before their content has arrived, so the scroll is repeated after
     * every layout of the scroll view (its content grown, an ad shown below it) until the user
     * touches it.
     */
    public void scrollToView(final NestedScrollView scrollView, final View view) {
        if (scrollFollower != null) {
            scrollView.removeOnLayoutChangeListener(scrollFollower);
        }
        scrollFollower = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scrollView.smoothScrollTo(0, view.getTop());
            }
        };
        scrollView.addOnLayoutChangeListener(scrollFollower);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.removeOnLayoutChangeListener(scrollFollower);
                return false;
            }
        });
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getTop());
            }
        });
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    public void launchInAppBillingPurchase(String sku, String payload,
                                           IabHelper.OnIabPurchaseFinishedListener listener) {
        iabHelper.launchPurchaseFlow(this, sku, IAB_REQUEST_CODE, listener, payload);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dialog != null && dialog.get() != null && dialog.get().isShowing()) {
            try {
                dialog.get().dismiss();
            } catch (IllegalArgumentException e) {
                // dialog is trying to be dismissed when activity is closed
                Log.e(TAG, "Error", e);
            }
            dialog.clear();
            waiting = false;
            dialog = null;
        }
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }
}
