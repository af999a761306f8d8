/*
 * Shows the detail screen for one team, chosen by the long "id" extra of the launching intent.
 * onCreate reads any cached team, then starts ApiRequestService with a result receiver and request
 * type 7. When onReceiveResult sees STATUS_FINISHED, it reads TeamCache again for the same id and
 * either calls populateViews or shows a dialog that leaves the screen. populateViews fills the
 * title, member list, aliases, publisher, description, rating and the favorite, share and comment
 * buttons. onResume records a recent activity and sends analytics once team is set, and the
 * lifecycle methods reload the background on resume and restart and recycle it on pause, stop and
 * destroy.
 */
package com.jalmelio.comicfan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.ScrollItemAdapter;
import com.jalmelio.comicfan.cache.TeamCache;
import com.jalmelio.comicfan.listener.PublisherOnClickListener;
import com.jalmelio.comicfan.listener.ScrollItemListener;
import com.jalmelio.comicfan.model.Credit;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.ScrollItem;
import com.jalmelio.comicfan.model.Team;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.SocialMediaUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.ExpandableTextView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TeamActivity extends ComicfanBaseActivity implements ApiRequestReceiver.Receiver {

    /**
     * Null until TeamCache yields a team, either in onCreate or after the request finishes;
     * onResume and setBackgroundImage check for null, while populateViews is reached only after a
     * non-null check.
     */
    private Team team;
    /**
     * Team id taken from the intent, 0 when the extra is absent; it is the cache key after the
     * request finishes and is written back into the intent in populateViews.
     */
    private long id;
    /**
     * Saved in onSaveInstanceState so a recreated activity reattaches the same receiver instead of
     * a new one.
     */
    private ApiRequestReceiver receiver;
    private ComicfanApplication application;
    private Tracker tracker;
    /**
     * Created at most once per activity instance, so the view is recorded on the first resume that
     * has a team, not on every later resume.
     */
    private RecentActivity recentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String url;

        id = getIntent().getLongExtra("id", 0);
        url = "http://api.appmaker.example/comicfan/team/" + id + ".json";
        // A cached team lets the first onResume load the background and record the view before the
        // request returns; the views themselves are filled only after the result arrives.
        team = TeamCache.getInstance().get(id);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        setMenuItem(R.id.menu_teams);

        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);

        // A restored receiver is reused; a ClassCastException, a missing saved state or a null
        // value each fall back to a new receiver bound to a Handler on this thread.
        if (savedInstanceState != null) {
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException e) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            receiver = new ApiRequestReceiver(new Handler());
        }

        if (receiver == null) {
            receiver = new ApiRequestReceiver(new Handler());
        }

        // Binding must happen before the service starts so that results are routed to
        // onReceiveResult in this activity.
        receiver.setReceiver(this);

        // The service gets the url, the receiver and request type 7, and reports status codes back
        // through the receiver.
        Intent request = new Intent(Intent.ACTION_SYNC, null, ComicfanApplication.getAppContext(), ApiRequestService.class);
        request.putExtra("url", url);
        request.putExtra("receiver", receiver);
        request.putExtra("requestType", 7);
        startService(request);
    }

    /**
     * Reached only from onReceiveResult after the team was reloaded and found non-null.
     */
    private void populateViews() {
        TextView title;
        TextView subtitle;
        TextView aliases;
        Button publisher;
        ExpandableTextView description;
        RecyclerView membersRecyclerView;
        String desc;
        AppCompatRatingBar ratingBar;
        ImageView favorite;
        ImageView share;
        ImageView comment;
        List<ScrollItem> items = null;
        SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        aliases = findViewById(R.id.aliases);
        publisher = findViewById(R.id.publisher);
        description = findViewById(R.id.description);
        membersRecyclerView = findViewById(R.id.members_scroll);
        ratingBar = findViewById(R.id.ratingbar);
        favorite = findViewById(R.id.favorite);
        share = findViewById(R.id.share);
        comment = findViewById(R.id.comment);

        // The type, id and screen name are stored on this activity's own intent, where any code
        // handed this activity can read them through getIntent.
        this.getIntent().putExtra("type", "Team");
        this.getIntent().putExtra("id", id);
        this.getIntent().putExtra("screenview", "team_overview");

        ComicFanUtil.getBannerAd(this, findViewById(R.id.banner_ad));

        setTitle(team.getName());
        title.setText(team.getName());

        setBackgroundImage();

        // Only credits of type "character" become member items; the list is created on the first
        // match, so three credits with no character among them leave items null.
        if (team.getCredits() != null && !team.getCredits().isEmpty()) {
            for (Credit c : team.getCredits()) {
                if (c.getType().equals("character")) {
                    if (items == null)
                        items = new ArrayList<>();

                    ScrollItem item = new ScrollItem();
                    item.setRootId(c.getRootId());
                    item.setImage(c.getImage());
                    item.setTitle(c.getName());
                    item.setSubtitle(c.getShortDescription());
                    item.setType(ScrollItem.CHARACTER_CREDIT);
                    items.add(item);
                }
            }
        }

        // With two character credits the subtitle reads "2 members"; with none the members block
        // is removed from layout, while the subtitle is made INVISIBLE and keeps its space.
        if (items != null && !items.isEmpty()) {
            membersRecyclerView.setLayoutManager(new LinearLayoutManager(TeamActivity.this, LinearLayoutManager.HORIZONTAL, false));
            membersRecyclerView.setAdapter(new ScrollItemAdapter(items, this));
            membersRecyclerView.addOnScrollListener(new ScrollItemListener());

            subtitle.setText(items.size() + " members");
        } else {
            findViewById(R.id.members).setVisibility(View.GONE);
            subtitle.setVisibility(View.INVISIBLE);
        }

        if (team.getAliases() != null && !team.getAliases().isEmpty()) {
            // The array is sized to the list so toArray fills it in place; the aliases are joined
            // with a comma and a space.
            String[] aliasesArray = new String[team.getAliases().size()];
            aliases.setText(ComicFanUtil.stringJoin(team.getAliases().toArray(aliasesArray), ", "));
        } else {
            findViewById(R.id.aliases_section).setVisibility(View.GONE);
        }

        if (team.getPublisher() != null) {
            publisher.setText(team.getPublisher().getName());
            publisher.setOnClickListener(new PublisherOnClickListener(TeamActivity.this, team.getPublisher().getRootId()));
        } else {
            publisher.setVisibility(View.GONE);
        }

        // A description is built from the short and long texts; a null or empty result hides the
        // expandable view.
        desc = ComicFanUtil.getDescription(getResources(), team.getShortDescription(), team.getLongDescription());

        if (desc != null && !desc.isEmpty())
            description.setText(desc);
        else
            description.setVisibility(View.GONE);

        // Passes the team with its average user rating and vote count to the base class for
        // display.
        showRatings(ratingBar, team, team.getUserRating(), team.getUserRatingVotes());

        favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles favorite state: an existing favorite is removed and its tint cleared,
                // otherwise it is added and the icon tinted red; mutate keeps the tint from
                // spreading to other users of the same drawable.
                if(UserUtil.getInstance().isFavorite(TeamActivity.this)) {
                    SocialMediaUtil.removeFromFavorites(TeamActivity.this);
                    favorite.getDrawable().mutate().clearColorFilter();
                } else {
                    SocialMediaUtil.addToFavorites(TeamActivity.this);

                    // Below Android M getColor takes only the resource id; from M on the overload
                    // with a theme is used, here with null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
                    } else {
                        favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SocialMediaUtil.shareContent(TeamActivity.this);
            }
        });

        comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SocialMediaUtil.comment(TeamActivity.this);
            }
        });

        // Sets the starting tint to match the stored favorite state, with the same version split
        // as the click handler.
        if (UserUtil.getInstance().isFavorite(this)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
            } else {
                favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
            }
        }

        // Without a signed-in Firebase user all three buttons are removed from layout, although
        // their listeners were set above.
        if (user == null) {
            favorite.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Lets onCreate reattach this receiver after the activity is recreated.
        savedInstanceState.putParcelable("receiver", receiver);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped while team is null, such as on the first resume when the cache was empty; the
        // screen count and interstitial at the end still run either way.
        if (team != null) {
            setBackgroundImage();

            if (recentActivity == null) {
                recentActivity = new RecentActivity();
                recentActivity.setTeam(team);
                // The timestamp is taken in UTC.
                recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
                recentActivity.setPoints(1); // 1 point for viewing the activity
                recentActivity.setActivityDescription("Viewed " + team.getName());

                UserUtil.getInstance().addRecentActivity(recentActivity);
            }

            // Custom dimension 9 carries the team's root id and dimension 8 its name.
            tracker.setScreenName("team_overview");
            tracker.send(new HitBuilders.ScreenViewBuilder().
                    setCustomDimension(9, String.valueOf(team.getRootId()))
                    .setCustomDimension(8, team.getName()).build());

            Bundle screenBundle = new Bundle();
            screenBundle.putString("item_name", team.getName());
            screenBundle.putLong("item_id", team.getRootId());
            screenBundle.putString("page_type", "detail");
            screenBundle.putString("item_category", "teams");
            application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, screenBundle);
            application.getFirebaseAnalytics().setCurrentScreen(this, "team_overview", null);
        }
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                onReceiveResult(ApiRequestService.STATUS_RUNNING);
                break;
            case ApiRequestService.STATUS_FINISHED:
                onReceiveResult(ApiRequestService.STATUS_FINISHED);
                // The team is read back from TeamCache by id, not from resultData.
                team = TeamCache.getInstance().get(id);

                // The dialog's only button acts like the back button; it is not shown once the
                // activity is finishing, when no window is left to attach it to.
                if (team == null) {
                    if(!isFinishing()) {
                        new AlertDialog.Builder(this, R.style.dialog)
                                .setTitle("Warning")
                                .setMessage("There is no additional information for the selected team.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                }).show();
                    }

                    break;
                }

                populateViews();

                break;
            default:
                break;
        }
    }

    /**
     * Requests the image only after the view is laid out, so its measured width and height become
     * the target size; the focus point at (0.5, 0.15) keeps the upper centre in view when cropped.
     */
    private void setBackgroundImage() {
        final ImageDimensions imageDimensions = new ImageDimensions();
        final SimpleDraweeView background = findViewById(R.id.background_image);

        if (team != null && team.getImage() != null) {
            ViewTreeObserver vto = background.getViewTreeObserver();

            // If the observer is no longer alive no listener is added and no image is loaded.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {
                        imageDimensions.setWidth(background.getWidth());
                        imageDimensions.setHeight(background.getHeight());

                        GenericDraweeHierarchy hierarchy = background.getHierarchy();
                        hierarchy.setActualImageFocusPoint(new PointF(0.5f, 0.15f));
                        ImageUtil.setUrlDrawable(background, team.getImage(), null, ImageUtil.IMAGE_TYPE_FULL, imageDimensions);

                        // The listener removes itself after its first call, using the older method
                        // name before Jelly Bean.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        } else {
            // With no team or no team image the toolbar is collapsed instead.
            collapseToolbar();
        }
    }

    /**
     * Used on pause, stop and destroy; setBackgroundImage on resume and restart loads the image
     * again.
     */
    private void recycleImageBitmap() {
        final SimpleDraweeView background = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(background);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleImageBitmap();
    }

    @Override
    public void onPause() {
        super.onPause();
        recycleImageBitmap();
    }

    @Override
    public void onStop() {
        super.onStop();
        recycleImageBitmap();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        setBackgroundImage();
    }
}
