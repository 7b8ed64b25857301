/*
 * Shows a cross-promotion overlay inside a host activity's FrameLayout and tracks whether one is
 * on screen. init must run first: it asks native code whether promotion is enabled, stores the
 * activity, container and fallback image, and starts one HTTP thread that Model, Statistic and
 * InstallReferrerStatistic share. displayDialog and displayFullScreen take an app from Model,
 * return 1 when they queue the overlay on the UI thread and 0 otherwise, and dismiss removes it
 * again. They share the static _displaying flag and _view, so a display call made while an overlay
 * is shown does nothing. The dialog falls back to a rate-this-app prompt when no promoted app
 * qualifies.
 */
package com.solrolix.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrolix.crosspromotion.util.net.SimpleHttpThread;
import com.solrolix.view.RatioFrameLayout;
import com.solrolix.view.RatioImageView;

import java.io.File;

public class CrossPromotionUtil {
    private final static String TAG = "CrossPromotion";

    /**
     * Host activity set by init. It is used to post work to the UI thread, inflate layouts, read
     * preferences and get the package name, and it stays null unless init passed the native check.
     */
    private static Activity _context;

    /**
     * True only after init passed the native check; both display methods return 0 while it is
     * false, so calling them before init or with promotion disabled has no effect.
     */
    private static boolean _init = false;
    /**
     * Set on the UI thread when an overlay is attached, cleared by dismiss or a close button, and
     * reported by isDisplaying; it keeps a second overlay from being added on top of the first.
     */
    private static boolean _displaying = false;
    /**
     * Container that overlays are added to, as passed to init; its size also picks the full-screen
     * aspect ratio.
     */
    private static FrameLayout _frameLayout;
    /**
     * Root of the overlay currently attached, or null; every removal path sets it back to null.
     */
    private static View _view;
    private static SimpleHttpThread _httpThread;
    private static GameExitListener _gameExitListener;
    /**
     * -1 means no fallback image; displayDialog only uses the id when it is greater than 0.
     */
    private static int _selfImageResId = -1;

    /**
     * Removes the current overlay on the UI thread. The _displaying check is made on the calling
     * thread, so nothing is posted when no overlay is shown, and the view is detached through its
     * parent only while it is still attached.
     */
    static public void dismiss() {
        if (_displaying) {

            _context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        if (_view != null) {
                            if (_view.getParent() != null)
                                ((ViewManager) _view.getParent()).removeView(_view);
                        }
                        Log.d(TAG, "dismiss");
                        _view = null;
                        _displaying = false;
                }
            });
        }
    }

    /**
     * Shows the dialog overlay and returns 1 if it was queued; returns 0 if an overlay is already
     * shown, init has not succeeded, or only the rate prompt is left and the user has already
     * rated. A null item turns the dialog into a rate-me prompt for this app's own store page.
     */
    static public int displayDialog() {
        if (!_displaying) {
            Log.d(TAG, "displayDialog");

            if (!_init) {
                return 0;
            }

            final Model.AppItem item = Model.getDisplayAppItem();
            final boolean rateMe = (item == null);
            if (rateMe)
            {
                Log.d(TAG, "displayDialog rateMe, none valid items or all installed!");
            }
            // The ratedMe flag is written by the rate prompt's click handlers below; once it is
            // true and no promoted app qualifies, the method returns 0 on every later call.
            if (rateMe && _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE).getBoolean("ratedMe", false))
            {
                Log.d(TAG, "displayDialog rateMe, already rated, never display again!");
                return 0;
            }

            if (rateMe) {
                Log.d(TAG, "displayDialog rateMe the first time!");
            }

            // The item and rateMe choice are fixed before posting and captured by every handler;
            // _displaying is checked again inside run because another display call may have been
            // posted first.
            _context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!_displaying) {
                        _displaying = true;

                        if (item != null) {
                            Statistic.displayDialog(item.appid);
                        }

                        // Inflated without a parent, so the XML root's layout attributes are not
                        // applied; the explicit MATCH_PARENT params make the overlay cover the
                        // whole container.
                        _view = LayoutInflater.from(_context).inflate(R.layout.cp_dialog, null);
                        _frameLayout.addView(_view);
                        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        _view.setLayoutParams(fl);

                        // An empty click listener makes the overlay clickable, so it consumes taps
                        // instead of letting them reach the views underneath.
                        _view.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                            }
                        });

                        // Close only detaches the overlay and clears _displaying, with no
                        // statistics call; _view is reset only when it still had a parent.
                        _view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (_view != null) {
                                    ViewManager manager = ((ViewManager) _view.getParent());
                                    if (manager != null) {
                                        manager.removeView(_view);
                                        _view = null;
                                    }
                                }
                                _displaying = false;
                            }
                        });

                        // With no listener registered, exit goes to native code; otherwise the
                        // overlay is dismissed first and then the listener is told.
                        _view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (_gameExitListener == null)
                                {
                                    Log.d(TAG, "nOnExitGame");
                                    nOnExitGame();
                                }
                                else {
                                    Log.d(TAG, "gameExitListener onCrossPromotionExit");

                                    // On the UI thread runOnUiThread runs its action at once, so
                                    // the overlay is already removed when the listener runs.
                                    CrossPromotionUtil.dismiss();
                                    _gameExitListener.onCrossPromotionExit();
                                }
                            }
                        });



                        // The button and the content image behave the same: open the store page
                        // with code "d", dismiss, then either remember that the user rated or
                        // record a click for the promoted app.
                        Button button = (Button) _view.findViewById(R.id.btn_url);
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // In rate mode item is null, so the ternary picks this app's own
                                // package and the branch that reads item.appid is never reached.
                                Model.openGooglePlay(
                                        rateMe ? _context.getPackageName() : item.appid,
                                        _context.getPackageName(), "d");

                                CrossPromotionUtil.dismiss();

                                if (rateMe) {
                                    SharedPreferences mPrefs = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = mPrefs.edit();
                                    editor.putBoolean("ratedMe", true);
                                    // commit writes synchronously, so the flag is stored before
                                    // the next displayDialog reads it.
                                    editor.commit();
                                    Log.d(TAG, "displayDialog rateMe, clicked, never display again!");
                                } else {
                                    Statistic.clickDialog(item.appid);
                                }
                            }
                        });

                        ImageView contentView = (ImageView) _view.findViewById(R.id.img_content);
                        contentView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Model.openGooglePlay(
                                        rateMe ? _context.getPackageName() : item.appid,
                                        _context.getPackageName(), "d");

                                CrossPromotionUtil.dismiss();

                                if (rateMe) {
                                    SharedPreferences mPrefs = _context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = mPrefs.edit();
                                    editor.putBoolean("ratedMe", true);
                                    editor.commit();
                                    Log.d(TAG, "displayDialog rateMe, clicked, never display again!");
                                } else {
                                    Statistic.clickDialog(item.appid);
                                }
                            }
                        });


                        ImageView imgvTitle = (ImageView)_view.findViewById(R.id.imgv_title);

                        // Rate mode swaps the button background and title art; the content image
                        // is replaced only when a fallback resource id was supplied, otherwise the
                        // layout's own image stays.
                        if (rateMe)
                        {
                            button.setBackgroundResource(R.drawable.button_rate);

                            imgvTitle.setImageResource(R.drawable.featured_frame_rate);

                            if (_selfImageResId > 0) {
                                contentView.setImageResource(_selfImageResId);
                            }
                        }
                        else {
                            // The promoted image is the file named by the item's md5 in Model's
                            // save directory; getValidAppItems already required it to exist, and
                            // the check repeats that test at display time before decoding.
                            final File file = new File(Model.getSaveFilePath(item.md5));
                            if (file.exists()) {
                                contentView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                            }
                        }
                    }
                }
            });
            // 1 means the overlay was queued, not that it is on screen yet; run still skips it if
            // _displaying became true first.
            return 1;
        }
        return 0;
    }

    /**
     * Shows the full-screen overlay for a promoted app. Unlike the dialog it has no rate-me
     * fallback: it returns 0 when not initialised, when an overlay is already shown or when no
     * valid item exists, and 1 once the overlay is queued.
     */
    static public int displayFullScreen() {
        if (!_displaying) {
            Log.d(TAG, "displayFullScreen");

            if (!_init) {
                return 0;
            }

            final Model.AppItem item = Model.getDisplayAppItem();
            if (item == null) {
                Log.d(TAG, "displayFullScreen, none valid items or alrady installed!");
                return 0;
            }

            _context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!_displaying) {
                        _displaying = true;

                        Statistic.displayFullScreen(item.appid);

                        _view = LayoutInflater.from(_context).inflate(R.layout.cp_fullscreen, null);
                        _frameLayout.addView(_view);
                        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        _view.setLayoutParams(fl);


                        RatioFrameLayout rflContainer = (RatioFrameLayout) _view.findViewById(R.id.fl_container);
                        RatioImageView imgContent = (RatioImageView) _view.findViewById(R.id.img_content);
                        // The container size is read at display time; before the first layout pass
                        // both values are 0, which falls into the width-based branch below.
                        int width = _frameLayout.getWidth();
                        int height = _frameLayout.getHeight();
                        // Unless the device's aspect ratio > 250/150, size by width at 150/250
                        if (!(width > 0 && height > 0 && (float)width/height > 250f/150f))
                        {
                            // For example a 1280x800 container gives 1.6, not above 1.67, so both
                            // views switch to sizing from their width at a 0.6 ratio; 1920x1080
                            // gives 1.78 and keeps the layout's own sizing.
                            rflContainer.setAdjustWidth(false);
                            rflContainer.setAspectRatio(150f/250f);

                            imgContent.setAdjustWidth(false);
                            imgContent.setAspectRatio(150f/250f);
                        }

                        final File file = new File(Model.getSaveFilePath(item.md5));
                        if (file.exists()) {
                            imgContent.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        }

                        _view.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                            }
                        });

                        _view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (_view != null) {
                                    ViewManager manager = ((ViewManager) _view.getParent());
                                    if (manager != null) {
                                        manager.removeView(_view);
                                        _view = null;
                                    }
                                }
                                _displaying = false;
                            }
                        });

                        // Only the image opens the store here, with code "f" for full screen, and
                        // the click is recorded after the overlay has been dismissed.
                        imgContent.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Model.openGooglePlay(
                                        item.appid,
                                        _context.getPackageName(), "f");

                                CrossPromotionUtil.dismiss();

                                Statistic.clickFullScreen(item.appid);
                            }
                        });
                    }
                }
            });
            return 1;
        }
        return 0;
    }

    /**
     * A registered listener replaces the native exit path of the dialog's exit button; passing
     * null restores it.
     */
    public static void setExitListener(GameExitListener listener)
    {
        _gameExitListener = listener;
    }

    /**
     * Implemented in native code; init returns without setting anything up when this returns
     * false.
     */
    native public static boolean nShouldDisplayCrossPromotion();
    /**
     * Native exit hook, called from the dialog's exit button when no GameExitListener is set.
     */
    native public static void nOnExitGame();

    /**
     * Must run before any display call; when the native check fails it returns early and _init
     * stays false. Otherwise it stores the host objects, starts the shared HTTP thread, and loads
     * cached promotions before requesting fresh ones, so items saved in an earlier session can be
     * shown while the request is pending.
     */
    public static void init(Activity activity, FrameLayout frameLayout, int selfImageResId) {
        if (!nShouldDisplayCrossPromotion())
        {
            Log.d(TAG, "CrossPromotion disabled! nShouldDisplayCrossPromotion = false");
            return;
        }

        _context = activity;
        _init = true;
        _frameLayout = frameLayout;
        _selfImageResId = selfImageResId;

        _httpThread = new SimpleHttpThread();
        _httpThread.init();

        Log.d(TAG, "CrossPromotion init! my packageName = " + _context.getPackageName());

        Model.init(activity, _httpThread);
        Model.loadCacheData();
        Model.requestData();

        Statistic.init(activity, _httpThread);

        InstallReferrerStatistic.init(activity, _httpThread);
    }

    /**
     * Returns an int instead of a boolean: 1 while an overlay is shown, 0 otherwise.
     */
    public static int isDisplaying() {
        return _displaying ? 1 : 0;
    }
}
