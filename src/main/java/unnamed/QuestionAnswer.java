/*
 * One question-and-answer pair, with a title and a summary string on each side.
 */
package unnamed;

public final class QuestionAnswer {
	@JsonField(value = "qut")
	public String questionTitle;
	@JsonField(value = "qus")
	public String questionSummary;
	@JsonField(value = "ant")
	public String answerTitle;
	@JsonField(value = "ans")
	public String answerSummary;
}
