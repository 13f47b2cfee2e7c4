/*
 * Shows a given layout in a PopupWindow that fills a fraction of the screen width, centered or
 * docked at the bottom. It records itself in Globals.CurrentPopup while open so other code can
 * close it. The constructor sets the content and installs a dismiss listener; show() must be
 * called afterwards to configure and display the window. On dismissal the popup either finishes
 * the host activity or releases the native ad identified by nativeId, asks InterstitialHelper for
 * a full-screen ad and notifies the callback.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class MyPopup {
    /**
     * When true, dismissal finishes the activity and skips the ad cleanup and the callback.
     */
    public boolean _finishActivityOnDismiss = false;
    protected View mView;
    protected Drawable mBackgroundDrawable = null;
    protected PopupWindow mWindow;
    protected WindowManager mWindowManager;
    private final Activity _activity;
    private final Callback mCallback;

    /**
     * nativeId is passed to NativePopup.destroy on dismissal; a value of -1 makes that call return
     * at once.
     */
    public MyPopup(Activity activity, LinearLayout layout, Long nativeId, Callback callback) {
        _activity = activity;
        mCallback = callback;

        mWindow = new PopupWindow(activity);
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        setContentView(layout);

        // Runs for every way the window closes, including outside taps, back presses and
        // dismiss(). Exceptions raised here are swallowed.
        mWindow.setOnDismissListener(() -> {
            try {
                // However the popup closes, it stops being the current one.
                if (Globals.CurrentPopup == this)
                    Globals.CurrentPopup = null;
                if (_finishActivityOnDismiss) {
                    _activity.finish();
                } else {
                    NativePopup.destroy(nativeId);
                    InterstitialHelper.callFullScreenAd(_activity);

                    if (mCallback != null)
                        mCallback.onClose();
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * percentage is a fraction of the screen width in pixels, and maxHeight is applied as the
     * exact window height. The anchor serves as the window token and decides the animation
     * direction.
     */
    public void show(View anchor, float percentage, int maxHeight, boolean isBottomSheet) {
        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect =
                new Rect(
                        location[0],
                        location[1],
                        location[0] + anchor.getWidth(),
                        location[1] + anchor.getHeight()
                );

        mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        // determine whether we need to show the menu in normal or inverted mode
        boolean onTop = anchorRect.top >= screenHeight / 2;

        // setup the popup window
        if (mView != null) {
            // A non-null background is always set, together with the focusable and
            // outside-touchable flags below, so taps outside the popup can close it.
            if (mBackgroundDrawable == null) {
                mWindow.setBackgroundDrawable(new BitmapDrawable());
            } else {
                mWindow.setBackgroundDrawable(mBackgroundDrawable);
            }
            // For example, a 1080 px wide screen with percentage 0.9 gives a width of 972 px.
            mWindow.setWidth((int) (screenWidth * percentage));
            mWindow.setHeight(maxHeight);

            mWindow.setTouchable(true);
            mWindow.setFocusable(true);
            mWindow.setOutsideTouchable(true);

            // A bottom sheet always uses its own animation. Otherwise an anchor whose top lies in
            // the lower half of the screen selects the Center style; for example, a top of 1200 on
            // a 2000 px screen sets onTop.
            if (isBottomSheet)
                mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_BottomSheet);
            else if (onTop)
                mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
            else
                mWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);

            mWindow.setContentView(mView);
        } else {
            throw new IllegalStateException("view undefined");
        }

        if (isBottomSheet)
            mWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        else
            mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        // The popup is registered only after it is shown. NativePopup's ad-click handler dismisses
        // whatever is stored here.
        Globals.CurrentPopup = this;
    }

    /**
     * Returns the width configured in show(), or 0 if there is no window.
     */
    public int getWidth() {
        if (mWindow != null)
            return mWindow.getWidth();

        return 0;
    }

    public void setContentView(View pContentView) {
        mView = pContentView;
        mWindow.setContentView(pContentView);
    }

    /**
     * PopupWindow.dismiss() fires the dismiss listener, so ad cleanup and the callback also happen
     * through this path.
     */
    public void dismiss() {
        try {
            mWindow.dismiss();
            Globals.CurrentPopup = null;
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Called after each dismissal, but only when _finishActivityOnDismiss is false.
     */
    interface Callback {
        void onClose();
    }
}
