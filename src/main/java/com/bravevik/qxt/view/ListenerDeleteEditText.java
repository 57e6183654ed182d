/*
 * EditText that lets callers intercept backspace and paste. Soft-keyboard input flows through one
 * wrapper around the platform InputConnection. The wrapper asks the backspace listener first, both
 * for deleteSurroundingText and for DEL key-down events. A listener result of true swallows the
 * deletion. A paste from the context menu joins all clipboard items as text and hands them to the
 * paste listener; true skips the default paste.
 */
package com.bravevik.qxt.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class ListenerDeleteEditText extends AppCompatEditText {

	/**
	 * Created with no target and as mutable so setTarget can attach the real connection later. The
	 * same wrapper is reused for every connection.
	 */
	private ListeneredInputConnection mInputConnectionWrapper = new ListeneredInputConnection(null, true);

	public ListenerDeleteEditText(Context context) {
		super(context);
	}

	public ListenerDeleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenerDeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Retargeted each time the keyboard requests a connection, so the wrapper always forwards
		// to the current one.
		mInputConnectionWrapper.setTarget(super.onCreateInputConnection(outAttrs));
		return mInputConnectionWrapper;
	}

	public void setOnBackspaceListener(OnBackspaceListener listener) {
		// Stored on the wrapper, so a listener set before any connection exists still takes
		// effect.
		mInputConnectionWrapper.listener = listener;
	}

	private OnPasteListener mOnPasteListener = null;

	public void setOnPasteListener(OnPasteListener onPasteListener) {
		mOnPasteListener = onPasteListener;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context
					.CLIPBOARD_SERVICE);
			// With no primary clip, the paste falls through to the default handling.
			if (clipboardManager.hasPrimaryClip()) {
				ClipData clipData = clipboardManager.getPrimaryClip();
				int count = clipData.getItemCount();
				StringBuilder builder = new StringBuilder();
				// Items are coerced to text and joined with no separator, so items "ab" and "cd"
				// give "abcd".
				for (int i = 0; i < count; i ++) {
					CharSequence addedText = clipData.getItemAt(i).coerceToText(getContext());
					builder.append(addedText);
				}
				if (mOnPasteListener != null) {
					// A false result, or no listener, falls through to the default paste.
					if (mOnPasteListener.onPaste(builder.toString())) {
						return true;
					}
				}
			}

		}
		return super.onTextContextMenuItem(id);
	}

	public interface OnPasteListener {
		boolean onPaste(String text);
	}

	public interface OnBackspaceListener {
		boolean onBackspace();
	}

	private static class ListeneredInputConnection extends InputConnectionWrapper {

		private OnBackspaceListener listener = null;

		public ListeneredInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// Called for deletions of any length; the listener is not told the lengths, only asked
			// whether to swallow the deletion.
			if (listener == null || !listener.onBackspace()) {
				return super.deleteSurroundingText(beforeLength, afterLength);
			} else {
				return true;
			}
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Only key-down is checked, so each press triggers one callback and key-up passes
			// through.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (listener != null && listener.onBackspace()) {
					return true;
				}
			}
			return super.sendKeyEvent(event);
		}
	}
}
