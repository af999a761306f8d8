/*
 * Each test builds two or three model items that differ in one part, such as an image, subtitle,
 * network or offer list. It then binds a single holder or view to one item and then to another, as
 * a scrolling list reuses rows. Finally it checks that the views for the parts of the last-bound
 * item are VISIBLE. The activity opened before each test is the Context for every adapter and
 * view. Rows with a nested provider or retailer list get a third bind back to a bare item, after
 * which that list must have no adapter.
 */
package com.jalmelio.comicfan.adapter;

import android.app.SearchManager;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.WatchNowActivity;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Cast;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.EpisodeGuideItem;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.Inventory;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.Network;
import com.jalmelio.comicfan.model.NewReleaseItem;
import com.jalmelio.comicfan.model.OnlineVideo;
import com.jalmelio.comicfan.model.OvdProvider;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.Retailer;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list reuses a scrolled-off row for another item: each row adapter, bound first to an item that lacks a part
 * and then to one that has it (or the reverse), shows what the item it now holds has.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowsTest {
    /**
     * Opened anew before each test; its Context and resources back the adapters, the parent
     * FrameLayouts and the colour lookup.
     */
    private WatchNowActivity screen;

    @Before
    public void openScreen() {
        screen = (WatchNowActivity) Screens.open(WatchNowActivity.class);
    }

    @Test
    public void newEpisodeRowShowsTheNetworkAndImageOfItsShow() {
        // Position 0's episode has an empty TvShow and position 1's has show(), which carries both
        // a network image and a show image. The reused row must therefore switch those views on.
        List<EpisodeGuideItem> rows = new ArrayList<>(Arrays.asList(new EpisodeGuideItem(1, null, episode(new TvShow())),
                new EpisodeGuideItem(1, null, episode(show()))));
        View row = rebind(new NewEpisodesAdapter(new LongSparseArray<>(), rows, screen), 0, 1).itemView;

        assertShown(row, R.id.metadata, R.id.network, R.id.landscape_image);
    }

    @Test
    public void recentActivityRowShowsItsImage() {
        // bare fills positions 0 and 1 and pictured sits at 2, so rebinding 0 then 2 moves the
        // holder from an item with no image to one with an image.
        RecentActivity bare = new RecentActivity(), pictured = new RecentActivity();
        pictured.setImage(image("night-warden"));
        View row = rebind(new RecentActivityListAdapter(Arrays.asList(bare, bare, pictured), screen), 0, 2).itemView;

        assertShown(row, R.id.thumbnail);
    }

    @Test
    public void reusedSuggestionRowShowsAndOpensItsOwnItem() {
        // The cursor uses SearchManager's suggestion column names. The first row has an empty
        // second line and no icon; the second has a subtitle and the extra data naming team 503.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA});
        cursor.addRow(new Object[]{0, "Captain Comet", "", null, "Character:401"});
        cursor.addRow(new Object[]{1, "Warden Watch", "Night Warden's team", null, "Team:503"});
        SearchSuggestionsAdapter suggestions = new SearchSuggestionsAdapter(screen, cursor, 0);
        FrameLayout parent = new FrameLayout(screen);
        // The view made for row 0 is passed back as convertView for row 1, as a ListView hands
        // over a recycled row.
        View row = suggestions.getView(1, suggestions.getView(0, null, parent), parent);

        assertShown(row, R.id.subtitle);
        row.performClick();
        // The click must start an activity for the item now bound: its id extra must be 503 from
        // row 1, not 401 from the row the view was first made for.
        assertTrue(Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(503L, opened.getLongExtra("id", 0));
    }

    @Test
    public void buyNowComicRowShowsItsIssueAndImageAndOnlyItsRetailers() {
        // bare has no image, issue number or offers. full has all three, with one offer whose
        // condition is null.
        Comic bare = comic(null), full = comic(image("night-warden-1"));
        full.setNumber("1");
        full.setInventoryItems(Collections.singletonList(offer(null)));
        LongSparseArray<List<Comic>> days = new LongSparseArray<>();
        days.put(0, Collections.singletonList(bare));
        BuyNowComicAdapter adapter = new BuyNowComicAdapter(days, screen);
        SparseArray<NewReleaseItem> rows = new SparseArray<>();
        // Keys come from rows.size(), so the three items sit under 0, 1 and 2 as bare, full, bare.
        for (Comic comic : Arrays.asList(bare, full, bare)) {
            rows.put(rows.size(), new NewReleaseItem(1, null, comic));
        }
        adapter.setData(rows);
        RecyclerView.ViewHolder holder = rebind(adapter, 0, 1);

        assertShown(holder.itemView, R.id.subtitle, R.id.thumbnail);
        // A third bind returns the holder to bare, which has no inventory, so the retailer list
        // filled for full must be left without an adapter.
        adapter.onBindViewHolder(holder, 2);
        assertNull(((RecyclerView) holder.itemView.findViewById(R.id.provider_scroll)).getAdapter());
    }

    @Test
    public void buyNowGameRowShowsItsRatingAndImageAndOnlyItsRetailers() {
        Game bare = new Game(), full = new Game();
        // Only full has a rating, an image and an offer; bare has none of them.
        full.setOriginalRating("E10+");
        full.setImage(image("star-runner"));
        full.setInventoryItems(Collections.singletonList(offer(null)));
        BuyNowGameAdapter adapter = new BuyNowGameAdapter(screen);
        adapter.setData(rows(bare, full, bare));
        RecyclerView.ViewHolder holder = rebind(adapter, 0, 1);

        assertShown(holder.itemView, R.id.subtitle, R.id.thumbnail);
        adapter.onBindViewHolder(holder, 2);
        assertNull(((RecyclerView) holder.itemView.findViewById(R.id.provider_scroll)).getAdapter());
    }

    @Test
    public void searchResultRowShowsTheImageOfItsKind() {
        // A TV Show result is bound first and a Character result second. The row must then show
        // its portrait image for the character.
        ApiResult show = result("TV Show"), character = result("Character");
        View row = rebind(new SearchResultsListAdapter(Arrays.asList(show, character), screen), 0, 1).itemView;

        assertShown(row, R.id.portrait_image);
    }

    @Test
    public void episodeRowShowsItsDescriptionAndImage() {
        // Both episodes have empty shows. Only full gets a short description and an image, and the
        // row bound to it must show metadata and thumbnail.
        Episode bare = episode(new TvShow()), full = episode(new TvShow());
        full.setShortDescription("The Corps' first mission.");
        full.setImage(image("comet-corps-s1e1"));
        View row = rebind(new EpisodeListAdapter(Arrays.asList(bare, full), screen), 0, 1).itemView;

        assertShown(row, R.id.metadata, R.id.thumbnail);
    }

    @Test
    public void watchNowLogoCellShowsAPlainLogoAfterAnAmazonOne() {
        // LongSparseArray orders by key, so position 0 is the amazon logo under key 1 and position
        // 1 is the vudu logo under key 2.
        LongSparseArray<Image> logos = new LongSparseArray<>();
        logos.put(1, image("amazon"));
        logos.put(2, image("vudu"));
        View cell = rebind(new LogoScrollAdapter(logos, screen, LogoScrollAdapter.TYPE_WATCH_NOW), 0, 1).itemView;

        assertShown(cell, R.id.logo);
        // After the amazon cell, the large logo view must be gone again while the plain logo
        // shows.
        assertEquals(View.GONE, cell.findViewById(R.id.logo_large).getVisibility());
    }

    @Test
    public void newReleaseRowShowsItsCoverDate() {
        Comic undated = comic(image("night-warden-1")), dated = comic(image("night-warden-2"));
        // Only dated has a cover date, set to the epoch by Date(0).
        dated.setCoverDate(new Date(0));
        List<NewReleaseItem> rows = new ArrayList<>(Arrays.asList(new NewReleaseItem(1, null, undated),
                new NewReleaseItem(1, null, dated)));
        View row = rebind(new NewReleasesAdapter(new LongSparseArray<>(), rows, screen), 0, 1).itemView;

        assertShown(row, R.id.subtitle);
    }

    @Test
    public void buyNowOfferCellShowsItsConditionOnItsOwnBackground() {
        // Conditions are null, Used and Near Mint, so position 0 has no condition label while
        // positions 1 and 2 do.
        BuyNowGridAdapter adapter = new BuyNowGridAdapter(Arrays.asList(offer(null), offer("Used"), offer("Near Mint")), screen);
        RecyclerView.ViewHolder holder = rebind(adapter, 0, 1);

        assertShown(holder.itemView, R.id.watch_now_quality);
        // Position 2's label background must be the label_quality colour after the holder showed
        // position 1's; the colour is read with no theme.
        adapter.onBindViewHolder(holder, 2);
        assertEquals(screen.getResources().getColor(R.color.label_quality, null),
                ((ColorDrawable) holder.itemView.findViewById(R.id.watch_now_quality).getBackground()).getColor());
    }

    @Test
    public void browseRowShowsItsSubtitleMetadataAndImage() {
        ApiResult bare = result("Character"), full = result("Character");
        // bare carries only a name. full adds a description, metadata and an image, and the row
        // bound to it must show subtitle, metadata and thumbnail.
        bare.setName("Alpha");
        full.setName("Beta");
        full.setDescription("Dana Reyes");
        full.setMetaData("Hero");
        full.setImage(image("captain-comet"));
        FastScrollIndexAdapter adapter = new FastScrollIndexAdapter(screen);
        adapter.addListItems(Arrays.asList(bare, full));
        View row = rebind(adapter, 0, 1).itemView;

        assertShown(row, R.id.subtitle, R.id.metadata, R.id.thumbnail);
    }

    @Test
    public void watchNowEpisodeRowShowsItsImageAndOnlyItsProviders() {
        // bare's episode has an empty show and no videos. full has show() and one online video
        // whose provider has root id 1.
        Episode bare = episode(new TvShow()), full = episode(show());
        full.setVideos(Collections.singletonList(video()));
        WatchNowEpisodesAdapter adapter = new WatchNowEpisodesAdapter(new LongSparseArray<>(), screen);
        SparseArray<EpisodeGuideItem> rows = new SparseArray<>();
        for (Episode episode : Arrays.asList(bare, full, bare)) {
            rows.put(rows.size(), new EpisodeGuideItem(1, null, episode));
        }
        adapter.setData(rows);
        RecyclerView.ViewHolder holder = rebind(adapter, 0, 1);

        assertShown(holder.itemView, R.id.thumbnail);
        // Back on bare, the provider list must lose the adapter it got for full's video.
        adapter.onBindViewHolder(holder, 2);
        assertNull(((RecyclerView) holder.itemView.findViewById(R.id.provider_scroll)).getAdapter());
    }

    @Test
    public void watchNowMovieRowShowsItsCastAndImageAndOnlyItsProviders() {
        Movie bare = new Movie(), full = new Movie();
        full.setImage(image("first-flight-poster"));
        // Three cast members and an image for full, against none on bare; the row must show
        // subtitle and thumbnail once full is bound.
        full.setCast(Arrays.asList(cast("Dana Reyes"), cast("Omar Reid"), cast("Lena Ortiz")));
        full.setOnlineVideos(Collections.singletonList(video()));
        WatchNowMoviesAdapter adapter = new WatchNowMoviesAdapter(screen);
        adapter.setData(rows(bare, full, bare));
        RecyclerView.ViewHolder holder = rebind(adapter, 0, 1);

        assertShown(holder.itemView, R.id.subtitle, R.id.thumbnail);
        adapter.onBindViewHolder(holder, 2);
        assertNull(((RecyclerView) holder.itemView.findViewById(R.id.provider_scroll)).getAdapter());
    }

    /** One holder, bound to the first position and then to the second, as a list reusing its row. */
    private RecyclerView.ViewHolder rebind(RecyclerView.Adapter adapter, int first, int second) {
        // The holder is created once, for the view type of the first position, and both binds go
        // into it.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), adapter.getItemViewType(first));
        // Binding first and then second mirrors a RecyclerView recycling a row that scrolled off.
        // Whatever the first bind set stays on the views unless the second bind resets it.
        adapter.onBindViewHolder(holder, first);
        adapter.onBindViewHolder(holder, second);
        return holder;
    }

    /** The items keyed 0, 1, 2... as the screens hand them to their adapters. */
    @SafeVarargs
    private static <T> SparseArray<T> rows(T... items) {
        // Each put uses the current size as its key, so items land under 0, 1, 2 in the order
        // given; rows(bare, full, bare) puts bare at 0 and 2.
        SparseArray<T> rows = new SparseArray<>();
        for (T item : items) {
            rows.put(rows.size(), item);
        }
        return rows;
    }

    private static void assertShown(View row, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a failing check names the view
            // that was not visible.
            assertEquals(row.getResources().getResourceEntryName(id), View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }

    private static Image image(String name) {
        Image image = new Image();
        // For example, image("vudu") gives main URI /images/vudu-main.png and alt text vudu.
        image.setMainUri("/images/" + name + "-main.png");
        image.setAlt(name);
        return image;
    }

    private static TvShow show() {
        // Gives the show both the network image and the show image that a bare TvShow lacks.
        Network network = new Network();
        network.setImage(image("network"));
        TvShow show = new TvShow();
        show.setOriginalNetwork(network);
        show.setImage(image("comet-corps"));
        return show;
    }

    private static Episode episode(TvShow show) {
        Episode episode = new Episode();
        // Every episode gets this title and season, so bare and full differ only in what the tests
        // set afterwards.
        episode.setTitle("Liftoff");
        episode.setSeasonNumber(1);
        episode.setTvshow(show);
        return episode;
    }

    private static Comic comic(Image image) {
        Comic comic = new Comic();
        comic.setName("Night Warden");
        // A null image gives the bare comic of the Buy Now test.
        comic.setImage(image);
        return comic;
    }

    private static Inventory offer(String condition) {
        Retailer retailer = new Retailer();
        // Every offer's retailer has root id 1 and the same image; only the condition varies, and
        // it may be null.
        retailer.setRootId(1);
        retailer.setImage(image("retailer"));
        Inventory offer = new Inventory();
        offer.setRetailer(retailer);
        offer.setPrice("4.99");
        offer.setCondition(condition);
        return offer;
    }

    private static OnlineVideo video() {
        OvdProvider provider = new OvdProvider();
        // Every video's provider has root id 1 and the vudu image.
        provider.setRootId(1);
        provider.setImage(image("vudu"));
        OnlineVideo video = new OnlineVideo();
        video.setProvider(provider);
        return video;
    }

    private static Cast cast(String actor) {
        Cast cast = new Cast();
        cast.setActor(actor);
        return cast;
    }

    private static ApiResult result(String type) {
        ApiResult result = new ApiResult();
        // Every result shares this name unless a test renames it; the type string sets its kind.
        result.setName("Comet Corps");
        result.setType(type);
        return result;
    }
}
