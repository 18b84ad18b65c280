package unnamed;

/**
 * The reward page: the coin balance and its four task sections. A section the server leaves out
 * stays null.
 */
public final class TaskListResult {
	@JsonField(value = "cn")
	public int coins;
	/** 成就任务 */
	@JsonField(value = "cj")
	public TaskItem[] rewardTasks;
	/** 精选体验任务 */
	@JsonField(value = "jx")
	public TaskItem[] appTasks;
	/** 日常任务 */
	@JsonField(value = "rc")
	public TaskItem[] dailyTasks;
	/** 活动任务 */
	@JsonField(value = "hd")
	public TaskItem[] eventTasks;
}
