/*
 * An EditText that shows a "tab" action label on the soft keyboard and also edits its own text on
 * backspace. onCreateInputConnection wraps the keyboard connection so each deleteSurroundingText
 * call first runs handleEditTextDeleteEvent and then passes the call to the parent connection.
 */
package com.garsato.mouse.socket.client;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class CCollaborateCustomView extends EditText {

	private int _inputType = 0;
	private int _imeOptions = EditorInfo.IME_ACTION_NEXT;

	public CCollaborateCustomView(Context context) {
		super(context);
		// The keyboard action key (IME_ACTION_GO) is labelled "tab". Every constructor sets it.
		setImeActionLabel("tab", EditorInfo.IME_ACTION_GO);
	}

	public CCollaborateCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImeActionLabel("tab", EditorInfo.IME_ACTION_GO);
	}

	public CCollaborateCustomView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setImeActionLabel("tab", EditorInfo.IME_ACTION_GO);
	}

	/**
	 * Works from the start of the selection: with the cursor at 3, the character at index 2 is
	 * removed; with the cursor at 0 the index becomes -1 and removeAll runs instead.
	 */
	private void handleEditTextDeleteEvent() {
		int _iPosition = getSelectionStart();
		_iPosition--;
		if (_iPosition < 0) {
			removeAll();
		} else {
			removeChar(_iPosition);
		}

	}

	/**
	 * Clears the text only when a range is selected; a bare cursor at 0 leaves the text unchanged.
	 */
	private void removeAll() {
		int _iStartPosition = getSelectionStart();
		int _iEndPosition = getSelectionEnd();
		int length = _iEndPosition - _iStartPosition;

		if (length > 0) {
			setText("");
		}
	}

	/**
	 * Rebuilds the text without the character at position and puts the cursor back there, so
	 * "abcd" with position 2 gives "abd" and cursor 2.
	 */
	private void removeChar(int position) {
		String current = getText().toString();
		StringBuffer buf = new StringBuffer(current.length() - 1);
		buf.append(current.substring(0, position)).append(
				current.substring(position + 1));
		setText(buf.toString());
		setSelection(position);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		CustomInputConnection inputConnection = new CustomInputConnection(this,
				false) {
			@Override
			public boolean deleteSurroundingText(int before, int after) {
				handleEditTextDeleteEvent();
				return super.deleteSurroundingText(before, after);
			}
		};

		// Plain assignment drops any other imeOptions bits.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		setImeActionLabel("tab", EditorInfo.IME_ACTION_GO);
		outAttrs.actionLabel = getImeActionLabel();
		outAttrs.actionId = getImeActionId();

		return inputConnection;

	}

}
