/*
 * Checked exception that records a position with its message; toString prefixes both, so position
 * 7 with message "bad token" reads "Evaluation error at position 7: bad token".
 */
package IxriBex;

public class EvaluationException extends Exception {

	private int position;

	public EvaluationException(int position, String message) {
		super(message);
		this.position = position;
	}

	public EvaluationException(int position, String message, Throwable cause) {
		super(message, cause);
		this.position = position;
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String toString() {
		return "Evaluation error at position " + this.position + ": " + getMessage();
	}
}
