/*
 * Round error that also holds the round point and patrol round it concerns. Code that catches
 * RoundError can test for this type and read both values.
 */
package app.patrol.error;

import app.enums.errors.ErrorCode;

import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;
import com.lansavik.dashboard.dto.patrol.RoundPointDto;

public class RoundPointError extends RoundError {
    private RoundPointDto point;
    private PatrolRoundDto round;

    public RoundPointError(ErrorCode error, RoundPointDto point, PatrolRoundDto round) {
        super(error);

        this.point = point;
        this.round = round;
    }

    public RoundPointDto getPoint() {
        return point;
    }

    public PatrolRoundDto getRound() {
        return round;
    }
}
