/*
 * Stand-in for the outside library com.wwcd.util (not served by any registry): alert dialogs with
 * one or two buttons. Each button closes the dialog and runs its action; a null action only
 * closes. The int is the dialog's icon resource, -1 for none.
 */
package com.wwcd.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
	public static void showButtonDialog(Context context, String msg, String title, String button, DialogAction action) {
		show2ButtonDialog(context, msg, title, button, null, action, null, -1);
	}

	public static void show2ButtonDialog(Context context, String msg, String title, String button1, String button2,
			DialogAction action1, DialogAction action2, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setCancelable(false).setPositiveButton(button1, listener(action1));
		if (button2 != null) {
			builder.setNegativeButton(button2, listener(action2));
		}
		if (icon != -1) {
			builder.setIcon(icon);
		}
		builder.show();
	}

	private static DialogInterface.OnClickListener listener(final DialogAction action) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (action != null) {
					action.doAction();
				}
			}
		};
	}
}
