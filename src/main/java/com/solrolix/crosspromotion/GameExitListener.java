/*
 * Callback that the dialog's exit button invokes after dismissing, in place of the native exit
 * hook.
 */
package com.solrolix.crosspromotion;

public interface GameExitListener {
    public void onCrossPromotionExit();
}
