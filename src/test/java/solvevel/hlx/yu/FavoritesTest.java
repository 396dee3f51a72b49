/*
 * Drives MainActivity under Robolectric through the Me page and the favorites player. The store is
 * filled or emptied directly through FavoriteManager, and the result is read back from views. Each
 * test starts from an empty store via emptyFavorites. Each test builds the activity with start()
 * and acts through tap(), which idles the main looper so posted and short delayed work has run
 * before the assertions. row() finds a favorite's list row by the address shown in it.
 */
package solvevel.hlx.yu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

/** Jobs 8 to 11: the Me page, deleting, the favorites player and persistence. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private static final String A = "http://127.0.0.1:9/videos/a.mp4";
    private static final String B = "http://127.0.0.1:9/videos/b.mp4";
    private static final String C = "http://127.0.0.1:9/videos/c.mp4";

    private FavoriteManager favorites;
    private ActivityController<MainActivity> controller;

    /** The store outlives each test, as FavoriteManager is a singleton, so it is emptied through its own API. */
    static FavoriteManager emptyFavorites() {
        FavoriteManager favorites = FavoriteManager.getInstance(RuntimeEnvironment.getApplication());
        for (String url : favorites.getFavorites()) {
            favorites.removeFavorite(url);
        }
        return favorites;
    }

    @Before
    public void clearFavorites() {
        favorites = emptyFavorites();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 500 ms, running every task that comes due in
        // that time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private void tap(int id) {
        controller.get().findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /**
     * Only rows currently attached to the RecyclerView are searched, so the row must be laid out;
     * an address with no row fails the test with an AssertionError.
     */
    private View row(String url) {
        RecyclerView list = controller.get().findViewById(R.id.favoriteRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.videoUrl)).getText().toString().equals(url)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + url);
    }

    private Fragment shownFragment() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void mePageListsFavoritesAndReloadsWhenShownAgain() {
        start();
        tap(R.id.navMeText);
        // With an empty store, the Me page is expected to show a zero count, show the empty view
        // and hide the list.
        assertEquals("共0个收藏", text(R.id.favoriteCountText));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.favoriteRecyclerView).getVisibility());

        // These are added while the Me page already exists, so the count only changes if the page
        // reloads when shown again; the Home and Me taps below trigger that.
        favorites.addFavorite(A);
        favorites.addFavorite(B);
        tap(R.id.navHomeText);
        tap(R.id.navMeText);
        assertEquals("共2个收藏", text(R.id.favoriteCountText));
        assertEquals(View.GONE, controller.get().findViewById(R.id.emptyView).getVisibility());
        TextView title = row(B).findViewById(R.id.videoTitle);
        // Either number is accepted because the test does not fix the order of the two rows.
        assertTrue(title.getText().toString().matches("收藏的视频 #[12]"));
    }

    @Test
    public void deletingTwoRowsRemovesExactlyThose() {
        favorites.addFavorite(A);
        favorites.addFavorite(B);
        favorites.addFavorite(C);
        start();
        tap(R.id.navMeText);
        RecyclerView list = controller.get().findViewById(R.id.favoriteRecyclerView);
        // The first row is deleted, then the last, whose index has moved up by one meanwhile.
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.videoUrl)).getText().toString();
        String last = ((TextView) list.getChildAt(2).findViewById(R.id.videoUrl)).getText().toString();

        // After this delete the list holds two rows, so the last address is now at index 1; row()
        // finds it by text, not by index.
        row(first).findViewById(R.id.deleteButton).performClick();
        idle();
        row(last).findViewById(R.id.deleteButton).performClick();
        idle();

        Set<String> left = favorites.getFavorites();
        assertEquals(1, left.size());
        // Both the store and the adapter must have dropped to one entry, and the remaining row
        // must show the address still stored.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(left.iterator().next(),
                ((TextView) list.getChildAt(0).findViewById(R.id.videoUrl)).getText().toString());
        assertEquals("共1个收藏", text(R.id.favoriteCountText));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowOpensPlayerAndBackReturnsToMePage() {
        favorites.addFavorite(A);
        favorites.addFavorite(B);
        start();
        tap(R.id.navMeText);

        // Runs once leaving the player with its back button and once with the system back press;
        // each pass must return to a visible Me page with the navigation bar shown.
        for (boolean systemBack : new boolean[] {false, true}) {
            row(B).performClick();
            idle();
            assertTrue(shownFragment() instanceof FavoritePlayerFragment);
            assertEquals(View.GONE, controller.get().findViewById(R.id.bottomNavBar).getVisibility());
            ViewPager2 pager = shownFragment().requireView().findViewById(R.id.viewPager);
            // ViewPager2's first child is its inner RecyclerView, which holds the view holder for
            // the current page.
            View page = ((RecyclerView) pager.getChildAt(0))
                    .findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
            assertEquals(B, shadowOf((FullScreenVideoView) page.findViewById(R.id.videoView)).getVideoURIString());

            if (systemBack) {
                controller.get().onBackPressed();
            } else {
                tap(R.id.backButton);
            }
            idle();
            assertTrue(shownFragment() instanceof MeFragment && shownFragment().isVisible());
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.bottomNavBar).getVisibility());
            assertEquals("共2个收藏", text(R.id.favoriteCountText));
        }
    }

    @Test
    public void favoritesOutliveTheActivity() {
        start();
        favorites.addFavorite(A);
        // Takes the first activity through pause, stop and destroy before a second one is built,
        // so the favorite is found only if it is held outside the activity.
        controller.pause().stop().destroy();

        start();
        tap(R.id.navMeText);
        assertEquals("共1个收藏", text(R.id.favoriteCountText));
        assertEquals(A, ((TextView) row(A).findViewById(R.id.videoUrl)).getText().toString());
    }
}
