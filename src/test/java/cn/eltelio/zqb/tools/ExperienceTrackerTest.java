package cn.eltelio.zqb.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ExperienceTrackerTest {

	@Test
	public void anAppCountsAsTriedOnceUsedForItsSeconds() {
		ExperienceTracker tracker = ExperienceTracker.getInstance();
		tracker.startTracking(7, 90);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(89));
		assertFalse(tracker.isLongEnough(7));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		assertTrue(tracker.isLongEnough(7));

		tracker.stopTracking(7);
		assertFalse(tracker.isLongEnough(7));
	}
}
