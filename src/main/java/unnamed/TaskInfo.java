package unnamed;

/**
 * An app the server asks to have downloaded ahead, added to the download manager as is.
 */
public final class TaskInfo {
	@JsonField(value = "id")
	public long id;
	@JsonField(value = "tn")
	public String name;
	@JsonField(value = "pn")
	public String packageName;
	@JsonField(value = "u")
	public String url;
	@JsonField(value = "m")
	public float money;
	@JsonField(value = "cm")
	public float currentMoney;
	/** 体验时长，秒 */
	@JsonField(value = "et")
	public int experienceTime;
}
