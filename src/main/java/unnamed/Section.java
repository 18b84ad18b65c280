/*
 * Titled group of AppItem entries, forming one list section.
 */
package unnamed;

public final class Section {
	@JsonField(value = "tt")
	public String title;
	@JsonField(value = "al")
	public AppItem[] items;
}
