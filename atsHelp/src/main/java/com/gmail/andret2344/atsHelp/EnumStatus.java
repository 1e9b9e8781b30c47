/*
 * Defines the four states a help request can hold, set through /helpstatus.
 */
package com.gmail.andret2344.atsHelp;

public class EnumStatus {
	public static enum Status {
		WAITING, FIXING, DONE, PROBLEM
	}
}
