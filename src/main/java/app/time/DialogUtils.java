/*
 * Helpers that build and show Android dialogs: a non-cancelable progress dialog and message,
 * confirm and OK alerts. Each alert is built with AlertDialog.Builder and passed to showDialog,
 * which creates it, sizes its window to its content and shows it, logging instead of throwing on
 * failure. The progress variant is shown at once by ProgressDialog.show and resized afterwards.
 * Message and confirm dialogs cast the context to Activity and show nothing when it is finishing.
 */
package app.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

public class DialogUtils {

    private static final String TAG = "DialogUtils";

    public static ProgressDialog showProgressDialog(Context context, String message) {
        return showProgressDialog(context, "", message);
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = ProgressDialog.show(context, title, message);
        // Back cannot cancel it, and the key listener consumes the first Search press (repeat
        // count 0) while repeats fall through; the caller closes it with dismissProgressDialog.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    // Don't respond to Search button
                    return true;
                }
                return false;
            }
        });

        wrapDialogContent(dialog);

        return dialog;
    }


    /**
     * Both arguments are string resource ids, resolved through the context before delegating.
     */
    public static void showAlertById(int messageId, int buttonId, Context context) {
        showMessageDialog(context.getString(messageId), context.getString(buttonId), context);
    }

    /**
     * Any exception from create or show, such as a window that can no longer be attached, is
     * logged as a warning and the dialog is dropped.
     */
    private static void showDialog(AlertDialog.Builder builder) {
        try {
            AlertDialog dialog = builder.create();
            wrapDialogContent(dialog);
            dialog.show();
        } catch (Exception ex) {
            Log.w("DialogUtils", "Unexpected error showing the dialog window. ", ex);
        }
    }

    /**
     * Copies the current window attributes and changes only width and height to WRAP_CONTENT; the
     * window must already exist, which is why callers run this after create or show.
     */
    private static void wrapDialogContent(Dialog dialog) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(params);
    }


    /**
     * Exceptions from dismiss, such as when its Activity is gone, are logged at info level and not
     * rethrown.
     */
    public static void dismissProgressDialog(ProgressDialog dialog) {
        try  {
            dialog.dismiss();
        }
        catch (Exception ex) {
            Log.i(TAG, "A progress dialog was closed with a missing Activity instance.");
        }
    }

    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener confirmListener) {
        showConfirmDialog(context, message, context.getString(android.R.string.ok), context.getString(android.R.string.cancel), confirmListener);
    }

    /**
     * The context must be an Activity or the cast throws. Cancel only dismisses the dialog;
     * confirmListener handles the positive button.
     */
    public static void showConfirmDialog(Context context, String message, String confirm, String cancel, DialogInterface.OnClickListener confirmListener) {
        // Avoid showing dialogs on an activity that is finishing.
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setMessage(message)
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                                Log.w("DialogUtils", "Error dissmising dialog. Probably not atached to view.", ex);
                            }
                        }
                    })
                    .setPositiveButton(confirm, confirmListener);
            showDialog(builder);
        }
    }

    /**
     * The single button calls cancel, which also fires any cancel listener, unlike the confirm
     * dialog's dismiss.
     */
    public static void showMessageDialog(String message, String closeMessage, Context context) {
        // Avoid showing dialogs on an activity that is finishing.
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setMessage(message)
                    .setNegativeButton(closeMessage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.cancel();

                                } catch (Exception ex) {
                                    Log.w("DialogUtils", "Error closing dialog. Probably not atached to view.", ex);
                                }
                            }
                        });
            showDialog(builder);
        }
    }

    /**
     * Skips the finishing check and the Activity cast, so any Context works; being non-cancelable,
     * it closes only through OK, whose click goes to confirmListener.
     */
    public static void showOkDialog(Context context, String message, DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    // Don't respond to Search button
                    return true;
                }
                return false;
            }
        });
        builder.setPositiveButton(android.R.string.ok, confirmListener);
        showDialog(builder);
    }
}
