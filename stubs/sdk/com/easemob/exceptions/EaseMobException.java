// Stand-in for the Easemob chat SDK 2.x (com.easemob.exceptions.EaseMobException): in-memory, for running under Robolectric.
package com.easemob.exceptions;

/**
 * Thrown by the stand-in's synchronous calls when the in-memory server refuses them.
 */
public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
