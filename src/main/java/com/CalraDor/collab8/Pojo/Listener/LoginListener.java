/*
 * Callback that passes a validation result as a Boolean, used for login checks.
 */
package com.CalraDor.collab8.Pojo.Listener;

public interface LoginListener {
	
	void validation(Boolean isValid);

}
