/*
 * Holds a list answer: the task rows found under the "it" key.
 */
package unnamed;

public final class AppListResult {
	@JsonField(value = "it")
	public AppItem2[] items;
}
