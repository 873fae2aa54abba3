// Stand-in for the Easemob IM SDK's EaseMobException: thrown by chat calls that fail.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
