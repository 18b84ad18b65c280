/*
 * A plain model of one tracked package: its name, label and version, the download and promotion it
 * belongs to, and flags for its progress through install, launch, reward and report. Every field
 * is read and written under the short key given by its JsonField.
 */
package unnamed;

/**
 * An installed package as the app tracks it. PackageReceiver fills it on install and removal, and
 * the list of them is reported to the server.
 */
public final class InstalledApp {
	@JsonField(value = "pn")
	public String packageName;
	@JsonField(value = "lb")
	public String label;
	/** 对应的下载任务id */
	@JsonField(value = "id")
	public long id;
	@JsonField(value = "tid")
	public long taskId;
	/**
	 * How it came: 0 installed by the user, 2 from a download of the app, 3 installed
	 * automatically.
	 */
	@JsonField(value = "st")
	public int state;
	@JsonField(value = "vc")
	public int versionCode;
	@JsonField(value = "pm")
	public PromotionTask promotion;
	@JsonField(value = "ins")
	public boolean installing;
	@JsonField(value = "sys")
	public boolean systemApp;
	@JsonField(value = "pd")
	public boolean pending;
	@JsonField(value = "ln")
	public boolean launched;
	@JsonField(value = "dt")
	public boolean dirty;
	@JsonField(value = "fn")
	public boolean finished;
	@JsonField(value = "pi")
	public boolean pinned;
	@JsonField(value = "rw")
	public boolean rewarded;
	@JsonField(value = "rp")
	public boolean reported;
	@JsonField(value = "ht")
	public boolean hasTask;
}
