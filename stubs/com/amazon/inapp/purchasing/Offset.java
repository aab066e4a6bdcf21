package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's In-App Purchasing SDK: a position in the user's receipts.
 */
public class Offset {
	public static final Offset BEGINNING = new Offset(0);
	final int index;

	Offset(int index) { this.index = index; }
	public static Offset fromString(String offset) { return new Offset(Integer.parseInt(offset)); }
	@Override public String toString() { return String.valueOf(index); }
}
