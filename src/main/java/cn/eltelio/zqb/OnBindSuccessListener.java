/*
 * One callback method, so callers can pass a lambda or an anonymous class.
 */
package cn.eltelio.zqb;

/** Told when the user has bound a phone number; headUrl is the account's avatar, if it changed. */
public interface OnBindSuccessListener {
	void onPhoneBinded(String headUrl);
}
