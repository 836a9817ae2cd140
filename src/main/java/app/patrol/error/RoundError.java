/*
 * Checked exception that carries an ErrorCode, whose string form also becomes the exception
 * message.
 */
package app.patrol.error;

import app.enums.errors.ErrorCode;

public class RoundError extends Exception {
    private ErrorCode error;

    public RoundError(ErrorCode error) {
        super(error.toString());

        this.error = error;
    }

    public ErrorCode getError() {
        return error;
    }
}
