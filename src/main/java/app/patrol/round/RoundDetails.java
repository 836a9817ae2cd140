/*
 * Holds a patrol round, a round point and a check-in in final public fields. The getters return
 * those same references. The constructor takes its arguments in the order round, point, check-in,
 * which differs from the field order.
 */
package app.patrol.round;

import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;
import com.lansavik.dashboard.dto.patrol.RoundCheckinDto;
import com.lansavik.dashboard.dto.patrol.RoundPointDto;

public class RoundDetails {
    public final RoundCheckinDto checkin;
    public final RoundPointDto point;
    public final PatrolRoundDto round;

    public RoundDetails(PatrolRoundDto round,
                        RoundPointDto point,
                        RoundCheckinDto checkin) {
        this.round = round;
        this.point = point;
        this.checkin = checkin;
    }

    public RoundCheckinDto getCheckin() {
        return checkin;
    }

    public RoundPointDto getPoint() {
        return point;
    }

    public PatrolRoundDto getRound() {
        return round;
    }
}
