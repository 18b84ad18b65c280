/*
 * Model of the user's coin count as the server sends it.
 */
package unnamed;

public final class CoinBalance {
	@JsonField(value = "cn")
	public int coins;
}
