/*
 * Checks when needLogin asks for a login: not on a fresh install, yes once an account is stored
 * but nobody is signed in, and no again once there is a current user.
 */
package cn.eltelio.zqb.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kf156.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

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
		// Reset so that the static user does not leak into other tests.
		MyApplication.currentUser = null;
	}
}
