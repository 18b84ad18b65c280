/*
 * Plays the coin flip game against the stub server's coin account. open hands MainActivity a
 * type-16 task item and finds the game view it shows. bet clicks a stake and heads, then advances
 * the main looper until the round ends. The first test reads the outcome from the server, since it
 * is not fixed, and checks balance, toast, coin image and sound against it. The second checks a
 * stake refused by the app and one refused by the server.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.eltelio.app.view.CoinFlipView;
import cn.eltelio.zqb.tools.SoundPlayer;
import kf156.application.MyApplication;
import server.StubServer;
import unnamed.AppItem2;

/** The coin flip game (a home-list task of type 16) against the server's coin balance. */
@RunWith(RobolectricTestRunner.class)
public class CoinFlipTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    private static CoinFlipView open(MainActivity main) {
        AppItem2 game = new AppItem2();
        game.type = 16;
        main.handleTaskItem(game);
        // The game view is found in the main screen's view tree once handleTaskItem has shown it.
        return find(main, CoinFlipView.class);
    }

    private static String text(CoinFlipView game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Picks heads and lets the coin spin until the round ends (the boxes come back). */
    private static void bet(CoinFlipView game, int stake) throws InterruptedException {
        // The stake is the id of one of the bet buttons, for example R.id.coinflip_bet_30.
        game.findViewById(stake).performClick();
        CheckBox heads = game.findViewById(R.id.coinflip_heads);
        heads.performClick();
        // The boxes stay disabled while the coin spins.
        assertFalse(heads.isEnabled());
        // At most 600 steps of 50 ms, 30 s of looper time; the short real sleep gives the server's
        // reply time to arrive between steps.
        for (int i = 0; i < 600 && !heads.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("the coin stops", heads.isEnabled());
        // The pick is cleared for the next round.
        assertFalse(heads.isChecked());
    }

    @Test
    public void aBetTurnsTheCoinToTheServersResultWithItsSoundAndTheBalanceFollows() throws Exception {
        server = AppRunner.startServer();
        CoinFlipView game = open(RewardPagesTest.startSignedIn(server));
        assertEquals("120", text(game, R.id.coinflip_balance));
        // Reset so showedToast only sees this round's toasts.
        ShadowToast.reset();
        bet(game, R.id.coinflip_bet_30);
        assertEquals("30", text(game, R.id.coinflip_bet));

        // The result is not fixed, so the server's balance decides which outcome to expect: 120 +
        // 30 = 150 on a win, 120 - 30 = 90 on a loss.
        boolean won = ShareDialogTest.post(server, "getCoinBalance").contains("\"cn\":150");
        String balance = won ? "150" : "90";
        assertEquals(balance, text(game, R.id.coinflip_balance));
        // The app's own balance must agree with the one shown.
        assertEquals(Integer.parseInt(balance), MyApplication.instance.getBalance());
        assertTrue(ShadowToast.showedToast(won ? "是正面，猜对了！赢得30金币" : "是反面，没猜中，输了30金币"));
        ImageView coin = game.findViewById(R.id.coinflip_coin);
        assertEquals(won ? R.drawable.coin_white : R.drawable.coin_grey,
                shadowOf(coin.getDrawable()).getCreatedFromResId()); // heads picked: a win shows heads
        // The SoundPool is read by reflection from the SoundPlayer singleton's private field.
        SoundPool sounds = ReflectionHelpers.getField(SoundPlayer.getInstance(game.getContext()), "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(won ? R.raw.coinflip_dong : R.raw.button_press));
    }

    @Test
    public void aStakeAboveTheBalanceIsRefusedHereOrByTheServer() throws Exception {
        // This account starts with 40 coins, so a stake of 50 exceeds it.
        server = AppRunner.startServer("coins 13800000001 40");
        CoinFlipView game = open(RewardPagesTest.startSignedIn(server));
        game.findViewById(R.id.coinflip_bet_50).performClick();
        CheckBox heads = game.findViewById(R.id.coinflip_heads);
        heads.performClick();
        // Refused by the app itself, before any request.
        assertEquals("当前金币不足，请先赚取更多金币后再玩！", ShadowToast.getTextOfLatestToast());
        assertTrue(heads.isEnabled());
        assertFalse(heads.isChecked()); // the refused pick is not kept for the next bet

        // the same account plays on another device until its coins are gone
        for (int coins = 40; coins > 0; ) {
            String answer = ShareDialogTest.post(server, "placeBet", "amount", String.valueOf(coins), "heads", "true");
            // Pulls the number after "as" out of the JSON reply.
            coins = Integer.parseInt(answer.replaceAll(".*\"as\":(-?\\d+).*", "$1"));
        }
        ShadowToast.reset();
        // The app still believes it has 40 coins, so the 10-coin bet passes its own check and is
        // refused by the server.
        bet(game, R.id.coinflip_bet_10);
        assertTrue(ShadowToast.showedToast("金币不足，您只有0金币"));
        // The refusal does not update the balance shown.
        assertEquals("40", text(game, R.id.coinflip_balance));
    }
}
