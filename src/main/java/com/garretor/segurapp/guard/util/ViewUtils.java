package com.garretor.segurapp.guard.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;

import com.garretor.segurapp.guard.R;

/**
 * TouchDelegate needs its rectangle in the container's coordinates, which is why offsets are
 * converted below.
 */
public class ViewUtils {

    /**
     * This method makes it possible to clickview outside of a view's bounds
     * and still click
     * also there are some cases like in a scrollview where the viewRect
     * needs to be expanded even if it's inside a touchable view.
     * In the first case <I>Rect(40, 40, 40, 40)</I>, which makes the view 40px bigger
     * at each direction.
     * In the second case <I>Rect(1000, 1000, 1000, 1000)</I>, which makes the view 1000px
     * bigger at each direction.
     *
     * @param container                 which needs to be expanded
     * @param containerTouchDelegate    which is related to the views inside
     *                                  a container that needs to be expanded
     * @param px how many pixels should the expansion be.
     */
    public static void
    expandTouchArea(final View container,
                    final View containerTouchDelegate,
                    final int px) {
        expandTouchArea(container, containerTouchDelegate, new Rect(px, px, px, px));
    }

    /**
     * This method makes it possible to clickview outside of a view's bounds
     * and still click
     * also there are some cases like in a scrollview where the viewRect
     * needs to be expanded even if it's inside a touchable view.
     * In the first case <I>Rect(40, 40, 40, 40)</I>, which makes the view 40px bigger
     * at each direction.
     * In the second case <I>Rect(1000, 1000, 1000, 1000)</I>, which makes the view 1000px
     * bigger at each direction.
     */
    public static void
    expandTouchArea(final View container,
                    final View drawableTouchDelegate,
                    final Rect expansionRect) {
        // Recompute on every layout pass so getHitRect() reflects the laid-out children.
        container.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {
                    Rect r = new Rect();
                    boolean ok = drawableTouchDelegate.isShown();
                    /**
                     * If the element that receive the touch is shown, lets expand the
                     * clickable area else, no touch area will be created for it before it is
                     * shown.
                     */
                    if(ok){
                        // The bounds for the delegate view
                        drawableTouchDelegate.getHitRect(r);
                        // Adjusts for the container offset
                        int[] csl = new int[2];
                        container.getLocationInWindow(csl);

                        int[] ssl = new int[2];
                        View viewParent = (View) drawableTouchDelegate.getParent();
                        viewParent.getLocationInWindow(ssl);
                        // getHitRect is in the parent's coordinates. With the parent at window x
                        // 100 and the container at x 40, dx is 60, so a left edge of 10 becomes
                        // 70.
                        int dx = ssl[0] - csl[0];
                        r.left += dx;
                        r.right += dx;
                        int dy = ssl[1] - csl[1];
                        r.top += dy;
                        r.bottom += dy;
                        // Expansion is applied after the shift. A 40 px rect on a 70..120 span
                        // gives 30..160.
                        r.top -= expansionRect.top;
                        r.bottom += expansionRect.bottom;
                        r.left -= expansionRect.left;
                        r.right += expansionRect.right;
                    }
                    // A hidden view gets a null delegate, removing any earlier expansion until it
                    // is shown again.
                    TouchDelegate touchDelegate = ok ? new TouchDelegate(r, drawableTouchDelegate) : null;
                    container.setTouchDelegate(touchDelegate);
                });
    }

    /**
     * Returns an empty string when the package info cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getString(R.string.app_version, pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ViewUtils", "The system could not retrieve the app version.");
            return "";
        }
    }
}
