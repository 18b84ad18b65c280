/*
 * Bundles lock-screen tasks, shortcut entries, dismissed ids and a sort order, all read from JSON.
 */
package unnamed;

/**
 * 锁屏任务配置
 * 
 */
public final class LockTaskConfig {
	@JsonField(value = "tkl")
	public LockTaskItem[] lockTasks;
	@JsonField(value = "stl")
	public ShortcutEntry[] shortcuts;
	@JsonField(value = "dcl")
	public long[] dismissedIds;
	@JsonField(value = "sor")
	public int sortOrder;
}
