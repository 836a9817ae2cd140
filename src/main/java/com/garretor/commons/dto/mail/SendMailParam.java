/*
 * Describes one outgoing mail as a recipient list, subject, body and replayTo string, all starting
 * null.
 */
package com.garretor.commons.dto.mail;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.List;

public class SendMailParam extends BaseParamDTO {

	private static final long serialVersionUID = 3044367264341610118L;

	/**
	 * The recipients list is stored and returned as the same reference, so later changes to the
	 * caller's list show through here.
	 */
	private List<String> recipients;

	private String subject;

	private String body;

	private String replayTo;

	public String getBody() {
		return body;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public String getReplayTo() {
		return replayTo;
	}

	public String getSubject() {
		return subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setRecipients(List<String> recipients) {
		this.recipients = recipients;
	}

	public void setReplayTo(String replayTo) {
		this.replayTo = replayTo;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

}
