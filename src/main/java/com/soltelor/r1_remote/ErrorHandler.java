package com.soltelor.r1_remote;

/**
 * Passed to inputs so they can report failures to the hosting activity.
 */
public interface ErrorHandler {
	
	/**
	 * Display the error message by a toast and finish this activity.
	 * 
	 * @param pMessage
	 */
	public void handleError(String pMessage);
	
}
