package cn.eltelio.zqb.tools;

import com.xd.sdk.utils.JsonUtils;

import java.text.DecimalFormat;

import unnamed.JsonField;
import unnamed.ShippingAddress;
import unnamed.TaskSetting;
import unnamed.UpdateInfo;

/**
 * The server's config as SplashActivity receives it, carrying the signed-in user's data; the
 * login replies are the same object (see MyUser). The static helpers format the coin and money
 * figures the screens show.
 */
public class FormatUtils {
	@JsonField(value = "uid")
	public String userId;
	@JsonField(value = "nick")
	public String nickname;
	@JsonField(value = "head")
	public String avatarUrl;
	/** 登录凭证 */
	@JsonField(value = "uk")
	public String userKey;
	@JsonField(value = "qq")
	public String qq;
	@JsonField(value = "tel")
	public String phone;
	@JsonField(value = "ali")
	public String alipay;
	/** 找回密码时须输入图形验证码 */
	@JsonField(value = "sic")
	public boolean showImageCode;
	@JsonField(value = "bl")
	private float balance;
	/** 上次的余额，首页从它滚动到新余额 */
	@JsonField(value = "lbl")
	private float lastBalance;
	@JsonField(value = "cn")
	private int coins;
	/** 此后请求所用的接口地址 */
	@JsonField(value = "ah")
	public String apiHost;
	/** 备用的配置地址，存入LocalConfig */
	@JsonField(value = "hs")
	public String[] hosts;
	@JsonField(value = "ph")
	public String[] probeHosts;
	/** 1 开，2 关，其余按开 */
	@JsonField(value = "om")
	public int optionMode;
	@JsonField(value = "sg")
	public boolean showGuide;
	@JsonField(value = "ud")
	public TaskSetting update;
	@JsonField(value = "ui")
	public UpdateInfo updateInfo;
	@JsonField(value = "stx")
	public String shareText;
	/** 首页自动安装的任务数，0为不自动安装 */
	@JsonField(value = "ail")
	public int autoInstallLimit;
	/** 首页加载后弹出的公告，HTML */
	@JsonField(value = "bh")
	public String bannerHtml;
	/** 安装提示后附加的文字 */
	@JsonField(value = "ext")
	public String extraText;
	/** 首页刷新间隔，分钟 */
	@JsonField(value = "rfm")
	public int refreshMinutes;
	/** 应用详情页不显示邀请奖励 */
	@JsonField(value = "ivh")
	public boolean inviteHidden;
	/** 用户的邀请页地址 */
	@JsonField(value = "shu")
	public String shareUrl;
	/** 本机上的头像文件，先于 avatarUrl 显示 */
	public String localHeadPath;
	/** 收货地址，第一个为默认地址 */
	@JsonField(value = "adr")
	public ShippingAddress[] addresses;

	public boolean hasAddress() {
		return addresses != null && addresses.length > 0;
	}

	public float getBalance() {
		return balance;
	}

	public float getLastBalance() {
		return lastBalance;
	}

	public int getCoins() {
		return coins;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * JSON, which JsonUtils.getJson reads back (MainActivity keeps the config this way across a
	 * restart).
	 */
	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}

	/**
	 * Two decimals; with trimZeros the trailing zeros and a bare point go, so 12.50 reads "12.5"
	 * and 3.00 reads "3".
	 */
	public static String format(float value, boolean trimZeros) {
		return new DecimalFormat(trimZeros ? "0.##" : "0.00").format(value);
	}

	public static String format(float value) {
		return format(value, true);
	}

	public static String formatAmount(float value) {
		return format(value, true);
	}

	public static String formatAmount(float value, boolean trimZeros) {
		return format(value, trimZeros);
	}

	public static String formatCoins(float coins, boolean trimZeros) {
		return format(coins, trimZeros);
	}

	public static String formatReward(float reward, boolean trimZeros) {
		return format(reward, trimZeros);
	}

	public static String formatNumber(float value, boolean trimZeros) {
		return format(value, trimZeros);
	}

	public static String formatMoney(float money, boolean trimZeros) {
		return format(money, trimZeros);
	}

	public static String formatPrice(float price) {
		return format(price, true);
	}
}
