/*
 * Immutable outcome of one send, holding only whether it failed.
 */
package app.location.update;

public class SendResult {
	private final boolean failed;
	public SendResult(boolean failed) {
		this.failed = failed;
	}
	public boolean isFailed() {
		return failed;
	}
}
