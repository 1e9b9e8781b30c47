/*
 * Nests a four-value Status enum inside a holder class.
 */
package com.gmail.andret2344.atsHelpAndret;

public class EnumStatus {
	public static enum Status {
		WAIT, FIXING, DONE, PROBLEM
	}
}
