/*
 * Shows a long-duration toast with the given message, with separate entry points for errors and
 * successes.
 */
package com.garretor.segurapp.guard.util;

import android.content.Context;
import android.widget.Toast;

import com.garretor.segurapp.guard.R;

public class ToastUtil {

    public static void error(Context context, String message) {
        show(context, message, R.layout.error, R.id.successText);
    }

    private static void show(Context context, String message, int layout, int resTextId) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void success(Context context, String message) {
        show(context, message, R.layout.success, R.id.successText);
    }
}
