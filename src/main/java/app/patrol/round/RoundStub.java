/*
 * Accepts a patrol round in its constructor but keeps nothing from it.
 */
package app.patrol.round;

import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;

public class RoundStub {

    public RoundStub(PatrolRoundDto round) {
    }
}
