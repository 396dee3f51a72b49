/*
 * Launches the app under Robolectric against a local video API server that serves three small
 * files, then prints the screen as text. The printout shows the server's address, the visible
 * fragments, every visible non-empty text, the number of videos in the feed and the address given
 * to the current page's player. It asserts nothing.
 */
package solvevel.hlx.yu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The host's part of the README's start command, mvn -q test -Dtest=StartApp: Robolectric plays
 * Android. It starts the video API stand-in with a few small files, launches MainActivity as the
 * launcher would and prints what the screen shows. Surefire's default includes leave it out of the
 * test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The try block closes the server process even if launching or printing throws.
        try (VideoApiServer api = VideoApiServer.start("clip1.mp4", "clip2.mp4", "clip3.mp4")) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager2 feed = activity.findViewById(R.id.viewPager);
            // The result is ignored, so the screen is printed even if the feed did not fill in
            // time.
            VideoApiServer.waitFor(() -> feed.getAdapter().getItemCount() >= 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

            System.out.println("video API: " + api.apiUrl);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    System.out.println("shown: " + fragment.getClass().getSimpleName());
                }
            }
            printTexts(activity.getWindow().getDecorView());
            System.out.println("videos in the feed: " + feed.getAdapter().getItemCount());
            RecyclerView.ViewHolder page = ((RecyclerView) feed.getChildAt(0))
                    .findViewHolderForAdapterPosition(feed.getCurrentItem());
            // The holder is null when no page is laid out, for example with an empty feed, and
            // then the current video line is skipped.
            if (page != null) {
                FullScreenVideoView video = page.itemView.findViewById(R.id.videoView);
                System.out.println("current video: " + shadowOf(video).getVideoURIString());
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        // Children are visited in order, depth first, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
