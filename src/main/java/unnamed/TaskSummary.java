/*
 * Serializable task summary: a background colour, total and finished counts, an ad show count and
 * an array of TimeSlot entries.
 */
package unnamed;

import java.io.Serializable;

public final class TaskSummary implements Serializable {
	@JsonField(value = "bg")
	public int bgColor;
	@JsonField(value = "ts")
	public int totalCount;
	@JsonField(value = "fn")
	public int finishedCount;
	@JsonField(value = "as")
	public int adShowCount;
	@JsonField(value = "tsi")
	public TimeSlot[] timeSlots;
}
