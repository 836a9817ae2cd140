package com.garretor.segurapp.guard.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.R;

/** Responsible for map dashboard errors to localized error messages. */
public class ErrorMapper {
  public static final String TAG = "tag_";

  /**
   * Get a localized error message by error key.
   *
   * @param context The context.
   * @param errorKey The error key.
   * @return the localized error message.
   */
  public static String get(Context context, String errorKey) {
    final Resources resources = context.getResources();
    // getIdentifier returns 0 for an unknown key. getString(0) then throws NotFoundException, so
    // an unknown key is reported and falls back to the generic message.
    final int resId = resources.getIdentifier(errorKey, "string", context.getPackageName());
    try {
      return resources.getString(resId);
    } catch (Resources.NotFoundException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      return context.getString(R.string.msgExceptionUnknown);
    }
  }

  /**
   * Get a localized message by message ID and message type prefix.
   *
   * @param context The context.
   * @param messageId The message ID.
   * @param type The message type.
   * @return the localized message.
   */
  public static String get(Context context, String messageId, String type) {
    // The type prefix goes before the id, so ("timeout", TAG) looks up the string resource
    // "tag_timeout".
    return get(context, type + messageId);
  }
}
