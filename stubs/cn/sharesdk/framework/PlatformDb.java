// Stand-in for ShareSDK's per-platform account store (cn.sharesdk.framework.PlatformDb): holds the signed-in identity.
package cn.sharesdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformDb {

    private String token;
    private String userId;
    private String nickname;
    private String avatarUrl;
    private String gender;

    void put(String token, String userId, String nickname, String avatarUrl, String gender) {
        this.token = token;
        this.userId = userId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.gender = gender;
    }

    void clear() {
        put(null, null, null, null, null);
    }

    /** The access token. */
    public String getToken() {
        return token;
    }

    /** The user id on the platform. */
    public String getUserId() {
        return userId;
    }

    /** The nickname. */
    public String getUserName() {
        return nickname;
    }

    /** The avatar URL. */
    public String getUserIcon() {
        return avatarUrl;
    }

    /** The whole account as JSON; "" when nobody is signed in. */
    public String exportData() {
        if (userId == null) {
            return "";
        }
        try {
            return new JSONObject().put("token", token).put("userID", userId).put("nickname", nickname)
                    .put("icon", avatarUrl).put("gender", gender).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** The gender: "m", "f" or null. */
    public String getUserGender() {
        return gender;
    }
}
