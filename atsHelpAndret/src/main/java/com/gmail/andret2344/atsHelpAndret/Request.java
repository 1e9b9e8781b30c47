/*
 * Holds one help request: its sender, its text and its status. Equality compares only the sender
 * name, so list lookups such as contains, indexOf and remove find a player's request by name.
 */
package com.gmail.andret2344.atsHelpAndret;

import com.gmail.andret2344.atsHelpAndret.EnumStatus.Status;

public class Request {
	private String sender;
	private String message;
	private Status status;

	public Request(final String sender, final String message, final Status stage) {
		this.sender = sender;
		this.message = message;
		this.status = stage;
	}

	/**
	 * Builds a name-only probe used for those lookups; it has an empty message and WAITING status.
	 */
	public Request(final String sender) {
		this.sender = sender;
		this.message = "";
		this.status = Status.WAITING;
	}

	public String getSender() {
		return this.sender;
	}

	public String getMessage() {
		return this.message;
	}

	public Status getStatus() {
		return this.status;
	}

	public void setStatus(final Status status) {
		this.status = status;
	}

	@Override
	public boolean equals(final Object o) {
		return this.sender.equals(((Request) o).sender);
	}
}
