/*
 * Carries a guard id and a round id as one serializable object; both start null and are set only
 * through the setters.
 */
package com.lansavik.dashboard.dto.patrol;

import java.io.Serializable;

public class AssignRoundDto implements Serializable {

	private static final long serialVersionUID = -6773739165525782110L;

	private Long guardId;
	private Long roundId;

	public Long getGuardId() {
		return guardId;
	}

	public Long getRoundId() {
		return roundId;
	}

	public void setGuardId(Long guardId) {
		this.guardId = guardId;
	}

	public void setRoundId(Long roundId) {
		this.roundId = roundId;
	}

}
