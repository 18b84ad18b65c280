/*
 * Parses buy records with JsonParser and checks four things: the prize name, the winner nickname
 * fallback, reusing the winner's JSON as a user record, and the countdown of an open prize.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopRecordsJsonTest {

    @Test
    public void buyRecordsCarryPrizeAndWinnerToTheUserCenter() {
        BuyRecord[] records = new JsonParser().fromJson("[{\"bc\":3,\"pz\":{\"id\":1,\"pid\":8,"
                + "\"np\":12,\"pn\":\"iPhone\",\"wn\":{\"uid\":5,\"nick\":\"\",\"head\":\"h.png\"}}},"
                + "{\"pz\":{\"np\":13,\"ot\":\"2016051612003000\",\"svt\":\"2016051611590000\"}}]",
                BuyRecord[].class);
        PrizeInfo won = records[0].prize;
        assertEquals(8, won.productId);
        // The name joins the period number 12 from np with pn.
        assertEquals("[第12期]iPhone", won.getName());
        // With an empty nick, the nickname falls back to the uid.
        assertEquals("5", won.winner.getNickname());
        // toString on the winner gives JSON that parses again as a PrizeRecord.
        PrizeRecord user = new JsonParser().fromJson(won.winner.toString(), PrizeRecord.class);
        assertEquals(5, user.id);
        assertEquals("h.png", user.headUrl);

        PrizeInfo open = records[1].prize;
        assertNull(open.winner);
        open.updateRemaining();
        // svt and ot are 90 seconds apart, which gives 90000 ms.
        assertEquals(90000, open.remaining);
    }
}
