/*
 * A page of QuestionAnswer items; both page counters start at 1, not 0.
 */
package unnamed;

public final class QuestionPage {
	@JsonField(value = "qal")
	public QuestionAnswer[] questions;
	@JsonField(value = "cp")
	public int currentPage = 1;
	@JsonField(value = "tp")
	public int totalPages = 1;
}
