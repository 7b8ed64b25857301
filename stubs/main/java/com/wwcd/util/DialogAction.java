/*
 * Stand-in for the outside library com.wwcd.util (not served by any registry): what a dialog's
 * button does.
 */
package com.wwcd.util;

public interface DialogAction {
	void doAction();
}
