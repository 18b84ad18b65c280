package unnamed;

/**
 * A promotion the server holds for an installed package, in reply to the installed-apps report.
 */
public final class PromotionTask {
	@JsonField(value = "pn")
	public String packageName;
}
