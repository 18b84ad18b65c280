package cn.eltelio.zqb.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntervalTimerCenterTest {

	@Test
	public void ticksEverySecondOnTheMainThreadUntilUnregistered() {
		final List<Thread> ticks = new ArrayList<Thread>();
		OnInterval listener = new OnInterval() {
			@Override
			public void onInterval(IntervalEvent event) {
				ticks.add(Thread.currentThread());
			}
		};
		IntervalTimerCenter.getInstance().register(listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(3, ticks.size());
		assertSame(Looper.getMainLooper().getThread(), ticks.get(0));

		IntervalTimerCenter.getInstance().unregisterListener(listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3, ticks.size());
	}
}
