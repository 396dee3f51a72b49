/*
 * Builds MainActivity under Robolectric and checks what the tab bar shows and switches. After each
 * action the test idles the main looper so fragment transactions have run. visibleFragment then
 * reports which fragment is shown. Three cases are covered: the initial Home state, switching
 * between Home and Me, and recreating the activity. The recreate case checks that the fragment
 * manager restores the two tab fragments without adding duplicates, and that the tab shown before
 * recreation is still shown.
 */
package solvevel.hlx.yu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 7: starting the app and switching tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the first visible fragment in the manager's list, or null if none is visible.
     */
    private static Fragment visibleFragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void startShowsHomeTabWithTopBarAndBottomNav() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(visibleFragment(activity) instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomNavBar).getVisibility());
        assertEquals("首页", ((TextView) activity.findViewById(R.id.navHomeText)).getText().toString());
        assertEquals("我", ((TextView) activity.findViewById(R.id.navMeText)).getText().toString());
        // The status bar color is expected to be opaque black in ARGB form.
        assertEquals(0xFF000000, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void tabsSwitchBetweenFeedAndMePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView navMe = activity.findViewById(R.id.navMeText);
        TextView navHome = activity.findViewById(R.id.navHomeText);

        navMe.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleFragment(activity) instanceof MeFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.topBar).getVisibility());
        // The selected tab's label is expected in bold.
        assertEquals(Typeface.BOLD, navMe.getTypeface().getStyle());

        navHome.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleFragment(activity) instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topBar).getVisibility());
    }

    @Test
    public void recreatingKeepsOneOfEachTabAndTheShownOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.navMeText).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        // After recreation the restored fragments must not be joined by newly added ones, so
        // exactly two remain and Me is still the one shown.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(visibleFragment(activity) instanceof MeFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.topBar).getVisibility());

        activity.findViewById(R.id.navHomeText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching tabs after recreation must reuse the restored Home fragment rather than add
        // another.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(visibleFragment(activity) instanceof HomeFragment);
    }
}
