/*
 * Checks that the guide's ViewPager and its indicator row stay in step and that the last page's
 * start button closes the guide with RESULT_OK.
 */
package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide pages: paging moves the indicator, and the start button on the last page closes the guide. */
@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

    @Test
    public void pagesThroughAndClosesWithTheStartButton() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        ViewGroup indicators = guide.findViewById(R.id.guide_indicators);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, indicators.getChildCount());
        // The current page's indicator is disabled and the others are enabled.
        assertFalse(indicators.getChildAt(0).isEnabled());

        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            assertFalse(indicators.getChildAt(page).isEnabled());
            assertTrue(indicators.getChildAt(page - 1).isEnabled());
        }
        // An indicator also works as a button that moves the pager to its page.
        indicators.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);

        // The RelativeLayout found in the pager is taken as the last page's layout; its second
        // child is the start button.
        ViewGroup last = AppRunner.find(pager, RelativeLayout.class);
        last.getChildAt(1).performClick();
        assertTrue(guide.isFinishing());
        // RESULT_OK tells the starting screen that the guide was completed.
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }
}
