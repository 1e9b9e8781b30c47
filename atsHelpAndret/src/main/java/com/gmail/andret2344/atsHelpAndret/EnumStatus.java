/*
 * Defines the four states that a help request can be in.
 */
package com.gmail.andret2344.atsHelpAndret;

public class EnumStatus {
	public enum Status {
		WAITING, FIXING, DONE, PROBLEM;
	}
}
