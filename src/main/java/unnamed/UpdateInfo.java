package unnamed;

/**
 * An optional update offered in the config.
 */
public final class UpdateInfo {
	@JsonField(value = "vc")
	public int versionCode;
	@JsonField(value = "u")
	public String url;
}
