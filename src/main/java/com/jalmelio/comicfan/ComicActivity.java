/*
 * Shows the detail page of one comic issue, chosen by the "id" intent extra. onCreate asks
 * ApiRequestService for the issue's JSON and passes it a result receiver. When the service reports
 * that it has finished, the comic is read from ComicCache and populateViews fills the title, issue
 * number, cover date, price, series link, buy-now grid and description, hiding any part that has
 * no data. The receiver is saved with the instance state so a recreated activity keeps getting
 * results. The background cover image is loaded after layout, recycled when the activity leaves
 * the foreground and loaded again on return.
 */
package com.jalmelio.comicfan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.BuyNowGridAdapter;
import com.jalmelio.comicfan.cache.ComicCache;
import com.jalmelio.comicfan.listener.SeriesOnClickListener;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.AutofitGridRecyclerView;
import com.jalmelio.comicfan.widget.ExpandableTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ComicActivity extends ComicfanBaseActivity implements ApiRequestReceiver.Receiver {
    /**
     * Null until the comic is found in ComicCache, either at start or after the service finishes;
     * onResume and setBackgroundImage check it before use.
     */
    private Comic comic;
    private long id;
    /**
     * Sent to the service inside the intent, and kept across recreation through
     * onSaveInstanceState.
     */
    private ApiRequestReceiver receiver;
    /**
     * Set on the first onResume that has a comic, so each activity instance adds this view to the
     * user's recent activity only once.
     */
    private RecentActivity recentActivity;
    private ComicfanApplication application;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing "id" extra gives 0. A comic not in ComicCache (as after a restart) is asked for
        // under series 0, and the empty answer brings the "no additional information" warning.
        id = this.getIntent().getLongExtra("id", 0);
        comic = ComicCache.getInstance().get(id);
        // The URL embeds the series root id and then the comic id. For example, series 12 and
        // comic 345 give ".../series/12/comic/345.json".
        String url = "http://api.comics.example/comicfan/series/" + (comic == null ? 0 : comic.getSeries().getRootId()) + "/comic/" + id + ".json";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic);
        setMenuItem(R.id.menu_comics);
        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);
        // Reuses the saved receiver so results from the service go on reaching this instance. A
        // wrong type or a missing value falls back to a new receiver built on a Handler for the
        // current thread.
        if(savedInstanceState != null) {
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            }catch(ClassCastException e){
                receiver = new ApiRequestReceiver(new Handler());
            }
        }else{
            receiver = new ApiRequestReceiver(new Handler());
        }
        if(receiver == null){
            receiver = new ApiRequestReceiver(new Handler());
        }
        receiver.setReceiver(this);
        Intent intent = new Intent(Intent.ACTION_SYNC, null, ComicfanApplication.getAppContext(), ApiRequestService.class);
        intent.putExtra("url", url);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestType", 3);
        startService(intent);
    }

    /**
     * Called only after the finished status has found the comic in the cache, so it assumes comic
     * is not null.
     */
    private void populateViews(){
        // Formats in UTC so the stored cover date shows the same calendar day in every time zone,
        // as full month name, day and four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        TextView title = findViewById(R.id.title);
        TextView subtitle = findViewById(R.id.subtitle);
        TextView date = findViewById(R.id.date);
        TextView price = findViewById(R.id.price);
        Button series = findViewById(R.id.series);
        ExpandableTextView description = findViewById(R.id.description);
        AutofitGridRecyclerView buyNowGrid = findViewById(R.id.buy_now_grid);
        // Puts type, id and display name on the activity's own intent so any later getIntent
        // reader sees them. The name joins the series name with the issue number.
        getIntent().putExtra("type", "Comic Issue");
        getIntent().putExtra("id", id);
        getIntent().putExtra("name", comic.getSeries().getName() + " #Issue " + comic.getNumber());
        ComicFanUtil.getBannerAd(this, findViewById(R.id.banner_ad));
        setBackgroundImage();
        // A named issue shows its name as both the screen title and the heading. An unnamed issue
        // uses the series name as the screen title and hides the heading.
        if(comic.getName() != null && !comic.getName().isEmpty()) {
            this.setTitle(comic.getName());
            title.setText(comic.getName());
        } else{
            this.setTitle(comic.getSeries().getName());
            title.setVisibility(View.GONE);
        }
        if(comic.getNumber() != null && !comic.getNumber().isEmpty()){
            subtitle.setText("Issue #" + comic.getNumber());
        } else{
            subtitle.setVisibility(View.GONE);
        }
        if(comic.getCoverDate() != null){
            date.setText(dateFormat.format(comic.getCoverDate()));
        } else{
            date.setVisibility(View.GONE);
        }
        if(comic.getCoverPrice() != null && !comic.getCoverPrice().isEmpty()){
            price.setText(comic.getCoverPrice());
        } else{
            price.setVisibility(View.GONE);
        }
        if(comic.getSeries() != null){
            series.setText(comic.getSeries().getName());
            series.setOnClickListener(new SeriesOnClickListener(this, comic.getSeries().getRootId()));
        }
        // The grid gets an adapter only when the comic has inventory items; otherwise the whole
        // buy-now section is hidden, not just the grid.
        if(comic.getInventoryItems() != null && !comic.getInventoryItems().isEmpty()){
            buyNowGrid.setAdapter(new BuyNowGridAdapter(comic.getInventoryItems(), this));
        } else{
            findViewById(R.id.buy_now).setVisibility(View.GONE);
        }
        // ComicFanUtil builds the text from the short and long descriptions; a null or empty
        // result hides the whole description section.
        String body = ComicFanUtil.getDescription(getResources(), comic.getShortDescription(), comic.getLongDescription());
        if (body != null && !body.isEmpty()) {
            description.setText(body);
        } else{
            findViewById(R.id.description_section).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Saved so that onCreate can take the same receiver back after recreation.
        outState.putParcelable("receiver", receiver);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // comic is usually still null on the first onResume, because it arrives from the service
        // afterwards. The recent-activity record and the detail analytics then wait for a later
        // resume, unless the comic was already cached.
        if(comic != null) {
            setBackgroundImage();
            if(recentActivity == null){
                recentActivity = new RecentActivity();
                recentActivity.setComic(comic);
                recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
                recentActivity.setPoints(1);
                recentActivity.setActivityDescription("Viewed " + comic.getSeries().getName() + " Issue #" + comic.getNumber());
                UserUtil.getInstance().addRecentActivity(recentActivity);
            }
            tracker.setScreenName("comic_overview");
            tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(9, String.valueOf(comic.getRootId())).setCustomDimension(8, comic.getName()).build());
            Bundle bundle = new Bundle();
            bundle.putString("item_name", comic.getName());
            bundle.putLong("item_id", comic.getRootId());
            bundle.putString("page_type", "detail");
            bundle.putString("item_category", "comics");
            application.getFirebaseAnalytics().logEvent("view_item", bundle);
            application.getFirebaseAnalytics().setCurrentScreen(this, "comic_overview", null);
        }
        // Counts a screen view and calls showInterstitial on every resume, with or without a
        // comic.
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
        // A "scrollTo" extra equal to "buy_now", in any letter case, opens the page at the buy-now
        // section. The cast requires that section to sit two parent levels inside a
        // NestedScrollView in the layout.
        if(getIntent().getStringExtra("scrollTo") != null && "buy_now".equalsIgnoreCase(getIntent().getStringExtra("scrollTo"))){
            scrollToView((NestedScrollView)findViewById(R.id.buy_now).getParent().getParent(), findViewById(R.id.buy_now));
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            // Both statuses are first forwarded to the base class's one-argument onReceiveResult.
            case ApiRequestService.STATUS_RUNNING:
                onReceiveResult(ApiRequestService.STATUS_RUNNING);
                break;
            case ApiRequestService.STATUS_FINISHED:
                onReceiveResult(ApiRequestService.STATUS_FINISHED);
                // The finished status triggers a new ComicCache lookup by id; resultData is not
                // read here.
                comic = ComicCache.getInstance().get(id);
                if (comic != null) {
                    populateViews();
                } else {
                    // The dialog is built only while the activity is not finishing, since showing
                    // a dialog on a finishing activity can fail with a bad window token.
                    if(!this.isFinishing()) {
                        new AlertDialog.Builder(this, R.style.dialog)
                                .setTitle("Warning")
                                .setMessage("There is no additional information for the selected comic.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // OK leaves the screen through the normal back handling.
                                        onBackPressed();
                                    }
                                })
                                .show();
                    }
                }
                break;
        }
    }

    /**
     * With a comic image, waits for the next global layout so the view's measured width and height
     * can size the request. With no comic or no image, the toolbar is collapsed instead.
     */
    private void setBackgroundImage(){
        final ImageDimensions dimensions = new ImageDimensions();
        final SimpleDraweeView background = findViewById(R.id.background_image);
        if(comic != null && comic.getImage() != null) {
            ViewTreeObserver viewTreeObserver = background.getViewTreeObserver();
            if(viewTreeObserver.isAlive()){
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        dimensions.setWidth(background.getWidth());
                        dimensions.setHeight(background.getHeight());
                        // A focus point of 0.5 across and 0.15 down keeps the top centre of the
                        // cover visible when the image is cropped.
                        background.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.15f));
                        ImageUtil.setUrlDrawable(background, comic.getImage(), null, ImageUtil.IMAGE_TYPE_FULL, dimensions);
                        // The listener removes itself after its first pass, so each
                        // setBackgroundImage call loads the image once. Before Jelly Bean the same
                        // removal method has the older name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        } else {
            collapseToolbar();
        }
    }

    private void recycleImageBitmap(){
        SimpleDraweeView background = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(background);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        recycleImageBitmap();
    }

    @Override
    public void onPause(){
        super.onPause();
        recycleImageBitmap();
    }

    @Override
    public void onStop(){
        super.onStop();
        recycleImageBitmap();
    }

    @Override
    public void onRestart(){
        super.onRestart();
        setBackgroundImage();
    }
}
