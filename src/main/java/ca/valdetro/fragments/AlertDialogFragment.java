/*
 * Builds an Android alert dialog with one or two buttons from settings a caller puts on the
 * fragment before it is shown, and routes button clicks to an optional callback. Setters store the
 * title, message and button labels either as string resource ids or as literal strings.
 * onSaveInstanceState writes these into the Bundle, and onCreateDialog reads them back on
 * recreation before choosing which form to use. The type decides whether a negative button is
 * added, and the dismiss flag controls both back-key cancel and outside-touch cancel. Cancelling
 * while hosted by a VideoPlayerActivity also finishes that activity.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import ca.valdetro.R;
import ca.valdetro.activities.VideoPlayerActivity;
import ca.valdetro.interfaces.FragmentAlertDialogCallback;

public class AlertDialogFragment extends DialogFragment {
	/**
	 * Only TYPE_OK leaves out the negative button; TYPE_OK_CANCEL and TYPE_CUSTOM both get one in
	 * onCreateDialog.
	 */
	public static final int TYPE_OK = 0;
	public static final int TYPE_OK_CANCEL = 1;
	public static final int TYPE_CUSTOM = 2;
	
	private static String BUNDLE_KEY_ALERT_DIALOG_TITLE = "AlertDialogFragment_title";
	private static String BUNDLE_KEY_ALERT_DIALOG_MESSAGE = "AlertDialogFragment_message";
	
	private static String BUNDLE_KEY_ALERT_POSITIVE_BUTTON_ID = "AlertDialogFragment_id";
	private static String BUNDLE_KEY_ALERT_NEGATIVE_BUTTON_ID = "AlertDialogFragment_negative_id";
	private static String BUNDLE_KEY_ALERT_POSITIVE_BUTTON = "AlertDialogFragment_positive";
	private static String BUNDLE_KEY_ALERT_NEGATIVE_BUTTON = "AlertDialogFragment_negative";
	private static String BUNDLE_KEY_ALERT_DIALOG_TITLE_STRING = "AlertDialogFragment_title_string";
	private static String BUNDLE_KEY_ALERT_DIALOG_MESSAGE_STRING = "AlertDialogFragment_message_string";
	private static String BUNDLE_KEY_ALERT_TYPE = "AlertDialogFragment_type";
	private static String BUNDLE_KEY_CAN_DISMISS = "AlertDialogFragment_can_dismiss";
	
	/**
	 * False by default, which makes the dialog modal: neither the back key nor a touch outside it
	 * closes the dialog.
	 */
	private boolean _canDismiss = false;
	
	/**
	 * Resource ids. Title and message start at 0, and the buttons default to the OK and Cancel
	 * strings.
	 */
	private int _title, _message, _positiveId = R.string.alert_dialog_ok, _negativeId = R.string.alert_dialog_cancel;
	private int _type;
	
	/**
	 * Literal text. A non-null title or message string switches onCreateDialog to literal mode,
	 * where the title and message resource ids are ignored.
	 */
	private String _titleStr, _messageStr, _positiveIdStr, _negativeIdStr;
	
	/**
	 * Any object the caller wants to keep with the dialog and read back later; the dialog itself
	 * never reads it.
	 */
	private Object _payload;
	
	public void setType(int type) {
		_type = type;
	}
	
	private FragmentAlertDialogCallback _callback;

	public void setCallback(FragmentAlertDialogCallback callback) {
		_callback = callback;
	}
	
	public void setPositiveId(int id) {
		_positiveId = id;
	}
	
	public void setNegativeId(int id) {
		_negativeId = id;
	}
	
	public void setTitle(int id) {
		_title = id;
	}
	
	public void setMessage(int id) {
		_message = id;
	}
	
	public void setPositiveString(String id) {
		_positiveIdStr = id;
	}
	
	public void setNegativeString(String id) {
		_negativeIdStr = id;
	}
	
	public void setTitle(String id) {
		_titleStr = id;
	}
	
	public void setMessage(String id) {
		_messageStr = id;
	}
	
	public void setPayload(Object payload) {
		_payload = payload;
	}
	
	public Object getPayload() {
		return _payload;
	}
	
	public void setCanDismiss(boolean dismiss) {
		_canDismiss = dismiss;
	}
	
	/**
	 * Runs when the dialog is cancelled rather than closed by a button, since the button handlers
	 * call dismiss. If the host is a VideoPlayerActivity that is not already finishing, that
	 * activity is closed too. The callback is not notified on this path.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.e("AlertDialogFragment", "OnCancel triggered.");
		
		Activity activity = getActivity();
		if (activity != null) {
			if (!activity.isFinishing()) {	
				if (activity instanceof VideoPlayerActivity) {
					activity.finish();
				}
			}
		}
		
		super.onCancel(dialog);
	}
	
	/**
	 * Saves every setting except the callback and payload, so a recreated fragment has both as
	 * null unless the caller sets them again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(BUNDLE_KEY_ALERT_DIALOG_TITLE, _title);
		outState.putInt(BUNDLE_KEY_ALERT_DIALOG_MESSAGE, _message);
		outState.putInt(BUNDLE_KEY_ALERT_POSITIVE_BUTTON_ID, _positiveId);
		outState.putInt(BUNDLE_KEY_ALERT_NEGATIVE_BUTTON_ID, _negativeId);
		
		outState.putString(BUNDLE_KEY_ALERT_POSITIVE_BUTTON, _positiveIdStr);
		outState.putString(BUNDLE_KEY_ALERT_NEGATIVE_BUTTON, _negativeIdStr);
		outState.putString(BUNDLE_KEY_ALERT_DIALOG_TITLE_STRING, _titleStr);
		outState.putString(BUNDLE_KEY_ALERT_DIALOG_MESSAGE_STRING, _messageStr);
		outState.putInt(BUNDLE_KEY_ALERT_TYPE, _type);
		
		outState.putBoolean(BUNDLE_KEY_CAN_DISMISS, _canDismiss);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		
		// On recreation the saved values replace whatever the fields hold, and only the negative
		// id is read with the current field as its fallback.
		if (savedInstanceState != null) {
			_title = savedInstanceState.getInt(BUNDLE_KEY_ALERT_DIALOG_TITLE);
			_message = savedInstanceState.getInt(BUNDLE_KEY_ALERT_DIALOG_MESSAGE);
			_positiveId = savedInstanceState.getInt(BUNDLE_KEY_ALERT_POSITIVE_BUTTON_ID);
			_negativeId = savedInstanceState.getInt(BUNDLE_KEY_ALERT_NEGATIVE_BUTTON_ID, _negativeId);
			
			_positiveIdStr = savedInstanceState.getString(BUNDLE_KEY_ALERT_POSITIVE_BUTTON);
			_negativeIdStr = savedInstanceState.getString(BUNDLE_KEY_ALERT_NEGATIVE_BUTTON);
			_titleStr = savedInstanceState.getString(BUNDLE_KEY_ALERT_DIALOG_TITLE_STRING);
			_messageStr = savedInstanceState.getString(BUNDLE_KEY_ALERT_DIALOG_MESSAGE_STRING);
			_type = savedInstanceState.getInt(BUNDLE_KEY_ALERT_TYPE);
			
			_canDismiss = savedInstanceState.getBoolean(BUNDLE_KEY_CAN_DISMISS);
		}
		
		final int title = _title;
		final int message = _message;
		
		AlertDialog.Builder ret = new AlertDialog.Builder(getActivity());
		
		// Literal mode. If either string is set, the title and message both come from the strings,
		// so a null one shows no text. The positive label comes only from _positiveIdStr, and
		// _positiveId is ignored here.
		if (_titleStr != null || _messageStr != null) {
			ret.setTitle(_titleStr);
			ret.setMessage(_messageStr);
			ret.setPositiveButton(_positiveIdStr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					// Dismisses the dialog before calling back, so the callback runs while the
					// dialog is already closing.
					dialog.dismiss();
					if (_callback != null)
						_callback.doPositiveClick();
				}
			});
		} else {
			// Resource mode. The title and message come from the ids, and the positive label uses
			// the literal string if one was given, otherwise _positiveId.
			ret.setTitle(title);
			ret.setMessage(message);
			
			if (_positiveIdStr == null) {
				ret.setPositiveButton(_positiveId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dialog.dismiss();
						if (_callback != null)
							_callback.doPositiveClick();
					}
				});
			} else {
				ret.setPositiveButton(_positiveIdStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dialog.dismiss();
						if (_callback != null)
							_callback.doPositiveClick();
					}
				});
			}
		}
		
		// The cancelable flag governs the back key.
		if (_canDismiss)
			ret.setCancelable(true);
		else
			ret.setCancelable(false);
		
		// Any type other than TYPE_OK gets a negative button. It is labelled by _negativeIdStr
		// when set, otherwise by _negativeId (Cancel by default), and its click calls
		// doNegativeClick.
		if (_type != TYPE_OK) {
			if (_negativeIdStr == null) {
				ret.setNegativeButton(_negativeId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						if (_callback != null)
							_callback.doNegativeClick();
					}
				});
			} else {
				ret.setNegativeButton(_negativeIdStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						if (_callback != null)
							_callback.doNegativeClick();
					}
				});
			}
		}
		
		Dialog dLog = ret.create();
		// Outside-touch cancel follows the same flag, so with _canDismiss true, the back key and
		// an outside touch both reach onCancel rather than a button callback.
		dLog.setCanceledOnTouchOutside(_canDismiss);
		
		return dLog;
	}
}
