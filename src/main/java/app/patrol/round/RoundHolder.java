package app.patrol.round;

import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;

/**
 * Holds a patrol round.
 */
public class RoundHolder {

    /**
     * Round.
     */
    public final PatrolRoundDto round;

    /**
     * Creates a new instance of round holder.
     * @param round Round.
     */
    public RoundHolder(PatrolRoundDto round) {
        // The round is stored exactly as passed, without a null check.
        this.round = round;
    }
}
