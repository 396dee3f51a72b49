/*
 * Runs the feed end to end under Robolectric against a local video API server started once for the
 * class with three files. startFeed builds MainActivity, then waits through VideoApiServer.waitFor
 * until at least two addresses have come back. page() and video() reach a page's views through the
 * pager's inner RecyclerView. VideoApiServer.prepare simulates the player finishing preparation,
 * which Robolectric does not do. swipeToNextPage fakes a one-page drag. Most tests first reach a
 * playing first video through startWithFirstVideoPlaying. Favorites are emptied before each test
 * so earlier favorites cannot change the outcome.
 */
package solvevel.hlx.yu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 2 to 6, 12 and 13: the feed, started as the user starts it, against the video API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Shared by every test in the class; its address is also what the failing-API test restores at
     * its end.
     */
    private static VideoApiServer server;

    private ActivityController<MainActivity> controller;
    private ViewPager2 pager;
    private VideoAdapter adapter;

    @BeforeClass
    public static void startApi() throws Exception {
        // The server picks one of these names at random for each request, so tests check only the
        // address form, never which file comes back.
        server = VideoApiServer.start("a.mp4", "b.mp4", "c.mp4");
    }

    @AfterClass
    public static void stopApi() {
        server.close();
    }

    @Before
    public void clearFavorites() {
        FavoritesTest.emptyFavorites();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a page that is not laid out, which makes
     * this throw instead of returning a view.
     */
    private View page(int position) {
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    private VideoView video(int position) {
        return page(position).findViewById(R.id.videoView);
    }

    /** Starts the app and waits until the feed holds two videos and the first is given to its player. */
    private void startFeed() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        pager = controller.get().findViewById(R.id.viewPager);
        adapter = (VideoAdapter) pager.getAdapter();
        // Fails the test if two addresses have not arrived within about ten seconds; the following
        // idle lets the first page bind its video.
        assertTrue(VideoApiServer.waitFor(() -> adapter.getItemCount() >= 2));
        idle(300);
    }

    private void startWithFirstVideoPlaying() throws Exception {
        startFeed();
        VideoApiServer.prepare(video(0));
        assertTrue(video(0).isPlaying());
    }

    /** Drags the feed up by one page and lets it settle. */
    private void swipeToNextPage() {
        pager.beginFakeDrag();
        // A negative drag of one full height moves the content up, which advances to the next
        // page.
        pager.fakeDragBy(-pager.getHeight());
        pager.endFakeDrag();
        idle(500);
    }

    private void tap(View view, long millisAfter) {
        view.performClick();
        idle(millisAfter);
    }

    @Test
    public void feedFillsFromApiAndPlaysFirstVideo() throws Exception {
        startFeed();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertTrue(adapter.getVideoUrl(i).startsWith(server.apiUrl.replace("/api/video", "/videos/")));
        }
        assertEquals(adapter.getVideoUrl(0), shadowOf(video(0)).getVideoURIString());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.progressBar).getVisibility());

        VideoApiServer.prepare(video(0));
        assertTrue(video(0).isPlaying());
        assertEquals(View.GONE, page(0).findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void draggingPausesAndLastPagesFetchMore() throws Exception {
        startWithFirstVideoPlaying();
        // The first page is one of the last two, so two more were fetched at start.
        assertTrue(VideoApiServer.waitFor(() -> adapter.getItemCount() == 4));
        idle(1100);

        pager.beginFakeDrag();
        // Starting the drag alone must pause the video, before the page has moved.
        assertFalse(video(0).isPlaying());
        pager.fakeDragBy(-pager.getHeight());
        pager.endFakeDrag();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(adapter.getVideoUrl(1), shadowOf(video(1)).getVideoURIString());
        // Page 1 of four is not among the last two pages (indices 2 and 3), so no fetch is
        // expected and the count stays at 4.
        assertEquals(4, adapter.getItemCount());

        swipeToNextPage();
        assertEquals(2, pager.getCurrentItem());
        // Page 2 of four is among the last two, so two more addresses are fetched: 4 + 2 = 6.
        assertTrue(VideoApiServer.waitFor(() -> adapter.getItemCount() == 6));
    }

    @Test
    public void pageScrolledAwayWhilePreparingIsStopped() throws Exception {
        startFeed();
        VideoView preparing = video(0);
        // Four pages are needed so that three swipes from page 0 can reach index 3.
        assertTrue(VideoApiServer.waitFor(() -> adapter.getItemCount() >= 4));
        for (int i = 0; i < 3; i++) {
            swipeToNextPage();
        }
        assertEquals(3, pager.getCurrentItem());
        // Video 0 was never prepared; once it is scrolled three pages away it must be stopped with
        // its address cleared.
        assertEquals(ShadowVideoView.STOP, shadowOf(preparing).getCurrentVideoState());
        assertEquals(null, shadowOf(preparing).getVideoURIString());
    }

    @Test
    public void tapPausesWithIconAndTapAgainResumes() throws Exception {
        startWithFirstVideoPlaying();
        View mask = page(0).findViewById(R.id.playPauseMask);
        View pauseIcon = page(0).findViewById(R.id.pauseIcon);

        tap(mask, 300);
        assertFalse(video(0).isPlaying());
        assertEquals(View.VISIBLE, pauseIcon.getVisibility());
        // The pause icon must hide on its own within a further second while the video stays
        // paused.
        idle(1000);
        assertEquals(View.GONE, pauseIcon.getVisibility());

        tap(mask, 300);
        assertTrue(video(0).isPlaying());

        // A stream that cannot seek, such as a live one, resumes all the same.
        ReflectionHelpers.setField(video(0), "mCanSeekForward", false);
        tap(mask, 300);
        assertFalse(video(0).isPlaying());
        tap(mask, 300);
        assertTrue(video(0).isPlaying());
    }

    @Test
    public void doubleTapLikesOnceWithHearts() throws Exception {
        startWithFirstVideoPlaying();
        View mask = page(0).findViewById(R.id.playPauseMask);
        LikeAnimationView hearts = page(0).findViewById(R.id.likeAnimationView);
        FavoriteManager favorites = FavoriteManager.getInstance(controller.get());

        // Robolectric runs each animation to its end at once, so the hearts are counted as added.
        int[] added = {0};
        // Each heart is added as a child and removed at once when its animation ends, so counting
        // additions is the only way to see them.
        hearts.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // Two taps 100 ms apart form a double tap; the later 1000 ms idle lets the hearts finish.
        tap(mask, 100);
        tap(mask, 1000);
        assertTrue(favorites.isFavorite(adapter.getVideoUrl(0)));
        assertEquals(6, added[0]);
        assertEquals(0, hearts.getChildCount());
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // The double tap likes the video without the single-tap pause taking effect.
        assertTrue(video(0).isPlaying());

        idle(2000);
        tap(mask, 100);
        tap(mask, 300);
        assertTrue(favorites.isFavorite(adapter.getVideoUrl(0)));
        // A second double tap on a video that is already a favorite keeps it a favorite and shows
        // no second toast; the count covers the whole test.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void favoriteButtonTogglesCurrentVideo() throws Exception {
        startWithFirstVideoPlaying();
        View collectLayout = controller.get().findViewById(R.id.collectLayout);
        ImageView collectButton = controller.get().findViewById(R.id.collectButton);
        FavoriteManager favorites = FavoriteManager.getInstance(controller.get());
        String url = adapter.getVideoUrl(0);

        collectLayout.performClick();
        assertTrue(favorites.isFavorite(url));
        // The button's drawable shows the state: sc1 when the video is a favorite, sc after it is
        // removed.
        assertEquals(R.drawable.sc1, shadowOf(collectButton.getDrawable()).getCreatedFromResId());
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        collectLayout.performClick();
        assertFalse(favorites.isFavorite(url));
        assertEquals(R.drawable.sc, shadowOf(collectButton.getDrawable()).getCreatedFromResId());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingPausesAndComingBackResumes() throws Exception {
        startWithFirstVideoPlaying();
        controller.pause();
        assertFalse(video(0).isPlaying());
        controller.resume();
        assertTrue(video(0).isPlaying());
    }

    @Test
    public void failingApiAddsNothingAndFavoriteButtonDoesNothing() throws Exception {
        // Callbacks record whether they ran on the main thread, and the list is read from the
        // waiting loop, so a thread-safe list is used.
        List<String> errors = new CopyOnWriteArrayList<>();
        VideoApiHelper.VideoCallback callback = new VideoApiHelper.VideoCallback() {
            @Override
            public void onSuccess(String videoUrl) {
                errors.add("success " + videoUrl);
            }

            @Override
            public void onError(String error) {
                errors.add(Looper.myLooper() == Looper.getMainLooper() ? "error" : "off the main thread");
            }
        };
        // A server with no files answers 503, the first error; pointAtNothing then gives a refused
        // connection, the second.
        try (VideoApiServer empty = VideoApiServer.start()) {
            VideoApiHelper.fetchVideoUrl(callback);
            assertTrue(VideoApiServer.waitFor(() -> errors.size() == 1));
            VideoApiServer.pointAtNothing();
            VideoApiHelper.fetchVideoUrl(callback);
            assertTrue(VideoApiServer.waitFor(() -> errors.size() == 2));
            assertEquals(List.of("error", "error"), errors);

            controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Gives the activity's own requests time to fail before the looper runs their posted
            // callbacks.
            Thread.sleep(500);
            idle(300);
            pager = controller.get().findViewById(R.id.viewPager);
            assertEquals(0, pager.getAdapter().getItemCount());
            // With an empty feed there is no current video, so the favorite button must add
            // nothing and show no toast.
            controller.get().findViewById(R.id.collectLayout).performClick();
            assertTrue(FavoriteManager.getInstance(controller.get()).getFavorites().isEmpty());
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            // Both the empty server and pointAtNothing overwrote the property, so it is restored
            // for the tests that follow.
            System.setProperty(VideoApiHelper.API_URL_PROPERTY, server.apiUrl);
        }
    }
}
