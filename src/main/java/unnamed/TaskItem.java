package unnamed;

/**
 * One row of the reward page's task sections.
 */
public final class TaskItem {
	@JsonField(value = "id")
	public long id;
	/** 0 去完成，1 可领取，2 不可做 */
	@JsonField(value = "st")
	public int status;
	/** HTML */
	@JsonField(value = "tn")
	public String title;
	/** HTML */
	@JsonField(value = "ds")
	public String description;
	@JsonField(value = "iu")
	public String iconUrl;
	@JsonField(value = "rw")
	public int reward;
	@JsonField(value = "bt")
	public String buttonText;
	/** 已完成的应用体验数，数字文本 */
	@JsonField(value = "fc")
	public String finishedCount;
}
