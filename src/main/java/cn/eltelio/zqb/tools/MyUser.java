/*
 * Adds no fields or state; both getters return fields inherited from FormatUtils, which stay null
 * until the reply sets them.
 */
package cn.eltelio.zqb.tools;

/**
 * The signed-in user as the password login returns it. The login replies and the config are one
 * object, which the other listeners receive as FormatUtils, so MyUser is FormatUtils under the
 * name LoginView uses, with the two reads it makes.
 */
public class MyUser extends FormatUtils {

	public String getUserId() {
		return userId;
	}

	/** The login credential, kept as userKey. */
	public String getToken() {
		return userKey;
	}
}
