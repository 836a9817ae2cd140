/*
 * Holds a single patrol round in a public final field and adds no behavior.
 */
package app.patrol.round;

import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;

public class RoundWrapper {

    public final PatrolRoundDto round;

    public RoundWrapper(PatrolRoundDto round) {
        this.round = round;
    }
}
