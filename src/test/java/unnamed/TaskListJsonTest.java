/*
 * Parses the reward page and the home page JSON with JsonParser. It checks that each short key
 * lands in its field, that absent sections stay null, and which values the home-page rows expose
 * through their getters.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskListJsonTest {

    @Test
    public void rewardPageReadsItsSectionsAndLeavesAMissingOneNull() {
        TaskListResult page = new JsonParser().fromJson("{\"cn\":120,"
                + "\"cj\":[{\"id\":2489,\"st\":1,\"tn\":\"<b>分享</b>\",\"rw\":20,\"fc\":1}],"
                + "\"jx\":[{\"id\":7,\"bt\":\"去体验\"}]}", TaskListResult.class);
        assertEquals(120, page.coins);
        TaskItem share = page.rewardTasks[0];
        assertEquals(2489, share.id);
        assertEquals(1, share.status);
        assertEquals(20, share.reward);
        // The numeric fc is read into a String field as "1".
        assertEquals("1", share.finishedCount);
        assertEquals("去体验", page.appTasks[0].buttonText);
        // With no st key, status stays at 0.
        assertEquals(0, page.appTasks[0].status);
        // Sections missing from the JSON stay null rather than becoming empty arrays.
        assertNull(page.dailyTasks);
        assertNull(page.eventTasks);
    }

    @Test
    public void homePageRowsCarryTheAppIdUnderBothNames() {
        HomeData page = new JsonParser().fromJson("{\"cp\":1,\"tp\":3,\"rc\":[5,6],"
                + "\"ad\":[{\"id\":3,\"ai\":3,\"t\":7,\"u\":\"http://x\"}],"
                + "\"it\":[{\"id\":9,\"ai\":9,\"t\":0,\"tn\":\"App\",\"pn\":[\"a.b\"],\"rw\":1.5,"
                + "\"cm\":0.5,\"et\":90}]}", HomeData.class);
        assertEquals(3, page.totalPages);
        // rc becomes the long array of removed cache ids.
        assertArrayEquals(new long[] { 5, 6 }, page.removedCacheIds);
        // items is filled from the ad entries, so u becomes the first item's url.
        assertEquals("http://x", page.items[0].url);
        AppItem2 row = page.rawItems[0];
        assertEquals(9, row.id);
        // id and ai both carry 9, so the row's id and appId agree.
        assertEquals(9, row.appId);
        assertEquals("a.b", row.packageNames[0]);
        assertEquals(1.5f, row.reward, 0f);
        assertEquals(0.5f, row.currentMoney, 0f);
        // et 90 is expected to give 2 minutes.
        assertEquals(2, row.getExperienceMinutes());
        // Type 0 is expected to give this reward label.
        assertEquals("奖励", row.getRewardTypeText());
    }
}
