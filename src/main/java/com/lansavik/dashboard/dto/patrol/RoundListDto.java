/*
 * Wraps a list of rounds in one serializable object. The list is null after the no-argument
 * constructor. The other constructor and the setter keep the list object passed in.
 */
package com.lansavik.dashboard.dto.patrol;

import java.io.Serializable;
import java.util.List;

/**
 * The RoundListDto wraps a list of PatrolRoundDtos in a single object.
 */
public class RoundListDto implements Serializable {

	private static final long serialVersionUID = -8923640170911855439L;
	
	private List<PatrolRoundDto> rounds;

	public RoundListDto() {
	}
	
	public RoundListDto(List<PatrolRoundDto> patrollingRounds) {
		this.rounds = patrollingRounds;
	}

	public List<PatrolRoundDto> getRounds() {
		return rounds;
	}

	public void setRounds(List<PatrolRoundDto> patrollingRounds) {
		this.rounds = patrollingRounds;
	}
	
}
