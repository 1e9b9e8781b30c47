/*
 * Models a request as a sender, a message and a status that can change later, with equality
 * decided by the sender alone.
 */
package com.gmail.andret2344.atsHelpAndret;

import com.gmail.andret2344.atsHelpAndret.EnumStatus.Status;

public class Request {
	private String sender;
	private String message;
	private Status status;

	public Request(final String sender, final String message,
			final Status stage) {
		this.sender = sender;
		this.message = message;
		this.status = stage;
	}

	/**
	 * Starts with an empty message and status WAIT.
	 */
	public Request(final String sender) {
		this.sender = sender;
		this.message = "";
		this.status = Status.WAIT;
	}

	public String getSender() {
		return sender;
	}

	public String getMessage() {
		return message;
	}

	public EnumStatus.Status getStatus() {
		return status;
	}

	/**
	 * Status is the only field that can change after construction.
	 */
	public void setStatus(final EnumStatus.Status status) {
		this.status = status;
	}

	// Requests are identified by their sender only
	@Override
	public boolean equals(final Object o) {
		// A null argument or a non-Request argument makes the cast or field access throw instead
		// of returning false.
		return sender.equals(((Request) o).sender);
	}
}
