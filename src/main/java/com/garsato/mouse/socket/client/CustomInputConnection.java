/*
 * Adds nothing to BaseInputConnection but this constructor, which passes both arguments straight
 * to it, so every input method call gets the base class behaviour.
 */
package com.garsato.mouse.socket.client;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection of CCollaborateCustomView, which overrides deleteSurroundingText. Built with
 * fullEditor false, committed text reaches the view as key events.
 */
public class CustomInputConnection extends BaseInputConnection {

	public CustomInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}
}
