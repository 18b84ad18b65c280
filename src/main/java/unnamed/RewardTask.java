package unnamed;

import android.content.Context;

import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;

import kf156.application.MyApplication;

/**
 * Once a day reminds a user who earned money without an account that signing up keeps it. The
 * service runs it only while no account exists on the device.
 */
public class RewardTask extends NotificationTask {

	static final long INTERVAL = 24 * 60 * 60 * 1000L;
	static final int NOTIFICATION_ID = 22;

	public RewardTask(Context context) {
		super(context);
	}

	@Override
	public long getWaitTime() {
		return timeLeft(INTERVAL);
	}

	@Override
	public void execute() {
		markRun();
		FormatUtils config = MyApplication.config != null ? MyApplication.config : AccountUtils.loadConfig();
		if (!cancelled && config != null && config.getBalance() > 0 && !AccountUtils.isLoggedIn())
			notify(NOTIFICATION_ID, "您已赚取" + FormatUtils.formatAmount(config.getBalance())
					+ "元，注册账号后才能保住收益，快来注册吧！");
	}
}
