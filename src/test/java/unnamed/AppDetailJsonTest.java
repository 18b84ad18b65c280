/*
 * Parses detail JSON with JsonParser into AppInfo and AppInfo2, pinning the field each short key
 * maps to and how its value is typed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDetailJsonTest {

    @Test
    public void taskDetailFindsItsScreenshotStep() {
        AppInfo info = new JsonParser().fromJson("{\"id\":12,\"tn\":\"App\",\"pn\":\"a.b\","
                + "\"usl\":[\"1.png\",\"2.png\"],\"rc\":50,\"sz\":2048,"
                + "\"s\":[{\"id\":1,\"t\":0,\"st\":2,\"lb\":\"注册\"},"
                + "{\"id\":2,\"t\":1,\"st\":-1,\"ds\":\"<b>上传</b>\",\"mp\":2,\"vt\":1}]}", AppInfo.class);
        assertEquals(12, info.appId);
        assertEquals(2, info.screenshotUrls.length);
        // The integer rc is read into a float field.
        assertEquals(50f, info.rewardCoins, 0f);
        // No key in this input sets stepIndex or requireFirstTask, and they come out as 0 and
        // false.
        assertEquals(0, info.stepIndex);
        assertFalse(info.requireFirstTask);
        // The two steps differ in t, st and the upload keys, and only the second counts as
        // required.
        assertFalse(info.subItems[0].isRequired());
        AppInfo.SubItem upload = info.subItems[1];
        assertTrue(upload.isRequired());
        // st -1 is kept as the step state, while mp and vt fill the photo count and the verify
        // type.
        assertEquals(-1, upload.state);
        assertEquals(2, upload.minPhotos);
        assertEquals(1, upload.verifyType);
    }

    @Test
    public void gameDetailReadsTheKeysOfItsListRow() {
        AppInfo2 info = new JsonParser().fromJson("{\"id\":4,\"ai\":\"g4\",\"tn\":\"Game\","
                + "\"iu\":\"i.png\",\"vs\":\"1.2\",\"usl\":[\"s.png\"],\"ush\":[\"首页\",\"个人中心\"],"
                + "\"sz\":1536,\"rw\":0.5,\"st\":1}", AppInfo2.class);
        assertEquals(4, info.gameId);
        // Here id is the game id and ai is a string app id, unlike AppInfo, where id maps to
        // appId.
        assertEquals("g4", info.appId);
        assertEquals("i.png", info.iconUrl);
        assertEquals("1.2", info.version);
        assertArrayEquals(new String[] { "s.png" }, info.screenshotUrls);
        assertEquals(2, info.screenshotHints.length);
        assertEquals(1536, info.size);
        // rw 0.5 keeps its fraction.
        assertEquals(0.5f, info.reward, 0f);
    }
}
