package cn.eltelio.zqb.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import kf156.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.ApiResponse;
import unnamed.AppItem2;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

	@Test
	public void aLaunchedTaskAppSucceedsOnlyAfterItsExperienceTime() {
		ApiResponse launched = new ApiResponse();
		launched.info = new AppItem2();
		launched.info.id = 7;
		launched.info.experienceTime = 90;
		AccountUtils.addExperienceRecord(launched);

		ShadowSystemClock.advanceBy(Duration.ofSeconds(89));
		assertFalse(AccountUtils.pollExperience().success);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		assertTrue(AccountUtils.pollExperience().success);

		AccountUtils.clearExperience();
		assertNull(AccountUtils.pollExperience());
	}

	@Test
	public void aSignedOutReturningUserMustLogInAgain() {
		MyApplication.currentUser = null;
		assertFalse(AccountUtils.needLogin());
		AccountUtils.accountStore.save("13800000001", "hash");
		assertTrue(AccountUtils.needLogin());

		FormatUtils user = new FormatUtils();
		user.userId = "1001";
		MyApplication.currentUser = user;
		assertFalse(AccountUtils.needLogin());
		MyApplication.currentUser = null;
	}
}
