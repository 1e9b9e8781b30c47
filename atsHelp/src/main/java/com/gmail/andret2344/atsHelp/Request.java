/*
 * Holds one help request: the sender name, the message and a changeable status. Equality looks
 * only at sender names, so new Request(name) works as a lookup key for contains, indexOf and
 * remove.
 */
package com.gmail.andret2344.atsHelp;

public class Request {

	private String					sender;
	private String					message;
	private EnumStatus.Status		status;

	public Request(String sender, String message, EnumStatus.Status status) {
		this.sender = sender;
		this.message = message;
		this.status = status;
	}

	/**
	 * Key-only form, with an empty message and WAITING status.
	 */
	public Request(String sender) {
		this.sender = sender;
		this.message = "";
		this.status = EnumStatus.Status.WAITING;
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

	public void setStatus(EnumStatus.Status status) {
		this.status = status;
	}

	@Override
	public boolean equals(Object o) {
		return this.sender.equals(((Request) o).sender);
	}
}
