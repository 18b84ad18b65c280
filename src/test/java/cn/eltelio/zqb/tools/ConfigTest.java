package cn.eltelio.zqb.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xd.sdk.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void loginReplyIsTheConfigAndSurvivesARestart() {
        MyUser user = JsonUtils.getJson("{\"uid\":\"42\",\"uk\":\"k1\",\"bl\":2.5,\"cn\":30,"
                + "\"ah\":\"http://api/\",\"ud\":{\"vc\":9,\"u\":\"http://a.apk\",\"f\":1}}",
                MyUser.class);
        assertEquals("42", user.getUserId());
        assertEquals("k1", user.getToken());
        FormatUtils config = JsonUtils.getJson(user.toString(), FormatUtils.class);
        assertEquals(2.5f, config.getBalance(), 0f);
        assertEquals(30, config.getCoins());
        assertEquals("http://api/", config.apiHost);
        assertTrue(config.update.force);
        assertEquals(9, config.update.versionCode);
    }
}
