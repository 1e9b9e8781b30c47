/*
 * A help request pairs a sender name with its message text; the message can be replaced later with
 * set.
 */
package com.gmail.andret2344.atsHelpAndret;

public class Request {
	private String senderName;
	private String messageText;
	
	public Request(String sender, String message) {
		senderName = sender;
		messageText = message;
	}
	public Request(String sender) {
		senderName = sender;
		messageText = "";
	}
	public String getSender() {
		return senderName;
	}
	public String getMessage() {
		return messageText;
	}
	public void set(String message) {
		messageText = message;
	}
	/**
	 * Equality compares sender names only, so list lookups find a player's request whatever its
	 * message.
	 */
	@Override
	public boolean equals(Object o) {
		return senderName.equals(((Request)o).senderName);
	}
}
