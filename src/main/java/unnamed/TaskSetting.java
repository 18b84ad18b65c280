package unnamed;

/**
 * The update the config announces. With force set, SplashActivity downloads it before anything
 * else.
 */
public final class TaskSetting {
	@JsonField(value = "vc")
	public int versionCode;
	@JsonField(value = "vs")
	public String versionName;
	@JsonField(value = "u")
	public String url;
	@JsonField(value = "f")
	public boolean force;
	/** 更新说明，HTML */
	@JsonField(value = "msg")
	public String message;
}
