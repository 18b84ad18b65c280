/*
 * Shortcut record pairing a numeric id with an icon URL.
 */
package unnamed;

public final class ShortcutEntry {
	@JsonField(value = "id")
	public long entryId;
	@JsonField(value = "iu")
	public String iconUrl;
}
