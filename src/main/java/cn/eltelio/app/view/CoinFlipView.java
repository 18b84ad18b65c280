/*
 * A coin-flip betting page. The player picks a stake with the radio group, then checks heads or
 * tails, which sends the bet through ApiClient and starts the coin spinning. While autoFlip is
 * false, the two animations restart each other without end: flip-out swaps the coin face and then
 * starts flip-in, and flip-in starts the next flip-out. PlayResultCallback stores the server reply
 * in pendingResult and sets autoFlip. From then on flipCount advances and the flips slow down
 * until the coin lands on the face that agrees with the reply. Landing shows the balance and
 * message, re-enables both boxes and unchecks the pick, ready for the next bet.
 */
package cn.eltelio.app.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.tools.FormatUtils;
import cn.eltelio.zqb.tools.SoundPlayer;

import com.xd.sdk.utils.UIUtils;

import kf156.application.MyApplication;

import unnamed.ServerMessage;

public final class CoinFlipView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, PanelStateListener {
	private MainActivity activity;
	private TextView betText;
	private TextView balanceText;
	private TextView titleText;
	private RadioGroup betGroup;
	private RadioButton bet10, bet30, bet50;
	private CheckBox headsBox;
	private CheckBox tailsBox;
	private ImageButton backButton;
	private ImageView coinImage;
	private Animation flipInAnim;
	private Animation flipOutAnim;
	/**
	 * Stake in coins. It stays 0 until the constructor checks the 10 button, which is how that
	 * first selection avoids the click sound.
	 */
	private int betAmount = 0;
	/**
	 * True while the coin shows its white face; it flips at the end of every flip-out.
	 */
	private boolean frontSide = true;
	/**
	 * False while a bet is in flight, so the flips loop without counting. It is set true by the
	 * bet callback and by unchecking a box.
	 */
	private boolean autoFlip = false;
	private int maxFlips = 20;
	/**
	 * Spin progress. It rises once per full flip up to 10, then at both half-flip ends while the
	 * durations stretch; once it passes maxFlips, the landing check runs.
	 */
	private int flipCount = 1;
	/**
	 * Server reply for the bet in flight, set by PlayResultCallback. It is null when the request
	 * failed and is cleared after landing.
	 */
	ServerMessage pendingResult;

	public CoinFlipView(MainActivity activity) {
		super(activity);

		this.activity = activity;
		this.activity.setTabBarVisible(false);

		LayoutInflater inflater = LayoutInflater.from(this.activity);
		inflater.inflate(R.layout.coinflip_view, this, true);

		titleText = (TextView) findViewById(R.id.titleBar_text);
		titleText.setText("猜硬币");

		backButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CoinFlipView.this.activity.removePage(CoinFlipView.this);
			}
		});

		coinImage = (ImageView) findViewById(R.id.coinflip_coin);
		balanceText = (TextView) findViewById(R.id.coinflip_balance);
		betText = (TextView) findViewById(R.id.coinflip_bet);

		betGroup = (RadioGroup) findViewById(R.id.coinflip_bet_group);
		bet10 = (RadioButton) betGroup.findViewById(R.id.coinflip_bet_10);
		bet30 = (RadioButton) betGroup.findViewById(R.id.coinflip_bet_30);
		bet50 = (RadioButton) betGroup.findViewById(R.id.coinflip_bet_50);

		balanceText.setText(String.valueOf(MyApplication.instance.getCoins()));

		headsBox = (CheckBox) findViewById(R.id.coinflip_heads);
		tailsBox = (CheckBox) findViewById(R.id.coinflip_tails);
		headsBox.setOnCheckedChangeListener(this);
		tailsBox.setOnCheckedChangeListener(this);

		betGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (betAmount != 0) {
					SoundPlayer.getInstance(CoinFlipView.this.activity).playSound(R.raw.button_star);
				}
				switch (checkedId) {
				case R.id.coinflip_bet_10:
					betAmount = 10;
					break;
				case R.id.coinflip_bet_30:
					betAmount = 30;
					break;
				case R.id.coinflip_bet_50:
					betAmount = 50;
					break;
				}

				betText.setText(FormatUtils.formatAmount(betAmount));
			}
		});
		// This fires the group listener at once, so betAmount and the bet label start at 10.
		bet10.setChecked(true);

		flipOutAnim = AnimationUtils.loadAnimation(this.activity, R.anim.coin_flip_out);
		flipInAnim = AnimationUtils.loadAnimation(this.activity, R.anim.coin_flip_in);
		flipInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				// Before the reply arrives, autoFlip is false and this listener only restarts
				// flip-out, so the coin spins without stopping.
				if (autoFlip) {
					// Example: after flipCount passes 10, successive half-flips take 40, 80, ...
					// 440 ms, and the flip-in that ends at count 22 runs this landing check.
					if (flipCount > maxFlips) {
						// No stored reply means the request errored or failed. The coin stops
						// without touching the balance, and unchecking the pick re-enters
						// onCheckedChanged, which re-arms autoFlip.
						if (pendingResult == null) {
							pendingResult = null;
							flipCount = 1;
							flipInAnim.setDuration(30);
							flipOutAnim.setDuration(30);
							headsBox.setEnabled(true);
							tailsBox.setEnabled(true);
							if (headsBox.isChecked()) {
								headsBox.setChecked(false);
							} else {
								tailsBox.setChecked(false);
							}
							return;
						}
						// keep flipping until the shown side fits the player's pick for this outcome
						if ((frontSide == (pendingResult.code == 1)) ? headsBox.isChecked() : !headsBox.isChecked()) {
							// Reached only once the face agrees with the reply. With code 1 the
							// coin lands white for a heads pick and grey for tails; any other code
							// gives the reverse, and code 1 gets its own sound.
							if (pendingResult.code == 1) {
								SoundPlayer.getInstance(activity).playSound(R.raw.coinflip_dong);
							} else {
								SoundPlayer.getInstance(activity).playSound(R.raw.button_press);
							}
							balanceText.setText(FormatUtils.formatAmount(pendingResult.balance));
							MyApplication.instance.coinCount = (int) pendingResult.balance; // "as" is the new balance
							UIUtils.showToast(pendingResult.message);
							pendingResult = null;

							// Durations go back to 30 ms so the first ten flips of the next bet
							// are fast.
							flipCount = 1;
							flipInAnim.setDuration(30);
							flipOutAnim.setDuration(30);
							headsBox.setEnabled(true);
							tailsBox.setEnabled(true);
							if (headsBox.isChecked()) {
								headsBox.setChecked(false);
							} else {
								tailsBox.setChecked(false);
							}
							return;
						}
					} else if (flipCount > 10) {
						flipOutAnim.setDuration((flipCount - 10) * 40);
					}
					// A landing check that fails also reaches here, so one more, slower flip
					// follows.
					flipCount++;
				}
				coinImage.startAnimation(flipOutAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		flipOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Past ten, each flip-out end also stretches the next flip-in and counts, so
				// flipCount rises twice per full flip.
				if (autoFlip && flipCount > 10) {
					flipInAnim.setDuration((flipCount - 10) * 40);
					flipCount++;
				}

				// The face changes at the midpoint of a flip, between the out and in halves.
				frontSide = !frontSide;

				coinImage.setImageResource(frontSide ? R.drawable.coin_white : R.drawable.coin_grey);

				coinImage.startAnimation(flipInAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		SoundPlayer.getInstance(activity).playMusic(R.raw.coinflip);
	}

	/**
	 * Serves both boxes. Checking one with too little balance unchecks it again, which re-enters
	 * this method with checked false. Otherwise the bet is sent with the pick read from the heads
	 * box, and both boxes stay locked until landing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		if (checked) {
			boolean enough = MyApplication.instance.getBalance() - betAmount >= 0;
			if (!enough) {
				UIUtils.showToast("当前金币不足，请先赚取更多金币后再玩！");
				buttonView.setChecked(false);
				return;
			}
			ApiClient.placeBet(betAmount, headsBox.isChecked(), new PlayResultCallback(this, activity));
			autoFlip = false;
			coinImage.startAnimation(flipOutAnim);
			tailsBox.setEnabled(false);
			headsBox.setEnabled(false);
		} else {
			// Unchecking happens on landing or on a refused bet. It arms autoFlip; since no flip
			// animation is then running, nothing visible follows.
			autoFlip = true;
		}
		// The background refresh runs for both states so the box image follows its checked state.
		int id = buttonView.getId();
		switch (id) {
		case R.id.coinflip_tails:
			if (tailsBox.isChecked()) {
				tailsBox.setBackgroundResource(R.drawable.tails_checked);
			} else {
				tailsBox.setBackgroundResource(R.drawable.tails_unchecked);
			}
			break;
		case R.id.coinflip_heads:
			if (headsBox.isChecked()) {
				headsBox.setBackgroundResource(R.drawable.heads_checked);
			} else {
				headsBox.setBackgroundResource(R.drawable.heads_unchecked);
			}
			break;
		}
	}

	/**
	 * PlayResultCallback calls this on every outcome, so the spin starts counting toward a stop.
	 */
	protected void enableAutoFlip() {
		autoFlip = true;
	}

	@Override
	public void onReset() {
		SoundPlayer.getInstance(activity).stopMusic();
		activity = null;
		headsBox = null;
		tailsBox = null;
		coinImage = null;
		balanceText = null;
		betText = null;
		titleText = null;
		backButton = null;
		betGroup = null;
		bet10 = bet30 = bet50 = null;
		flipInAnim = flipOutAnim = null;
		pendingResult = null;
	}

	@Override
	public void onShow() {
		SoundPlayer.getInstance(activity).resumeMusic();
	}

	@Override
	public void onHide() {
		SoundPlayer.getInstance(activity).pauseMusic();
	}
}
