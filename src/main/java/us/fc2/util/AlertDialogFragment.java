/*
 * Builds a DialogFragment that shows an AlertDialog. The title, message and icon travel in the
 * fragment's argument Bundle, while button labels and click listeners sit in plain fields set
 * through chained setters before the dialog is shown. The static factories create the instance and
 * fill the arguments. onCreateDialog then reads them back and adds each part only when its value
 * is present, so a caller can omit any of them.
 */
package us.fc2.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	private static AlertDialogFragment instance;

	/**
	 * Resolves both string resources with the given context, then hands off to create, which
	 * builds the fragment that is returned.
	 */
	public static AlertDialogFragment createFromResources(Context context, int titleId, int messageId, int iconId) {
		instance = new AlertDialogFragment();
		return create(context.getString(titleId), context.getString(messageId), iconId);
	}

	public static AlertDialogFragment create(String title, String message, int iconId) {
		instance = new AlertDialogFragment();

		// Title, message and icon go into the arguments Bundle, which the framework keeps with the
		// fragment, under the same keys that onCreateDialog reads back.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putInt("icon_id", iconId);
		instance.setArguments(args);

		return instance;
	}
	
	/**
	 * A value of -1, or any id not above zero, means the part is left out of the dialog; see the
	 * checks in onCreateDialog.
	 */
	private int positiveButtonId = -1;
	private int negativeButtonId = -1;
	private int neutralButtonId = -1;
	private int itemsId = -1;
	
	private OnClickListener positiveListener;
	private OnClickListener negativeListener;
	private OnClickListener neutralListener;
	private OnClickListener itemListener;

	/**
	 * Returns this so calls can be chained after a factory, for example create(t, m,
	 * -1).setPositiveButton(id, listener).setNegativeButton(id2, null).
	 */
	public AlertDialogFragment setPositiveButton(int buttonId, OnClickListener listener) {
		positiveButtonId = buttonId;
		positiveListener = listener;
		return this;
	}

	public AlertDialogFragment setNegativeButton(int buttonId, OnClickListener listener) {
		negativeButtonId = buttonId;
		negativeListener = listener;
		return this;
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Null or empty text is skipped with TextUtils.isEmpty, so an empty string never sets a
		// title or a message.
		String title = getArguments().getString("title");
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}

		String message = getArguments().getString("message");
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}

		// The default of -1 covers arguments without the key; only a positive resource id sets an
		// icon, so passing 0 or -1 to create shows none.
		int iconId = getArguments().getInt("icon_id", -1);
		if (0 < iconId) {
			builder.setIcon(iconId);
		}

		// Each button or item list is added only when its label or array id was set to a positive
		// value; the listener handed to the builder may be null.
		if (0 < positiveButtonId) {
			builder.setPositiveButton(positiveButtonId, positiveListener);
		}

		if (0 < negativeButtonId) {
			builder.setNegativeButton(negativeButtonId, negativeListener);
		}

		if (0 < neutralButtonId) {
			builder.setNeutralButton(neutralButtonId, neutralListener);
		}

		if (0 < itemsId) {
			builder.setItems(itemsId, itemListener);
		}

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Routes on the which code. The three BUTTON_ constants are negative, so any other value,
		// such as a list position from 0 upward, goes to the item listener.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			if (positiveListener != null) {
				positiveListener.onClick(dialog, which);
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			if (negativeListener != null) {
				negativeListener.onClick(dialog, which);
			}
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			if (neutralListener != null) {
				neutralListener.onClick(dialog, which);
			}
			break;
		default:
			if (itemListener != null) {
				itemListener.onClick(dialog, which);
			}
			break;
		}

		// Dismisses after the listener has run, whichever button or item was chosen.
		dialog.dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
