package com.dalnovia.comicnews.utility;

import android.content.Context;
import android.widget.Toast;

/** Shows a message as a short or long toast. */
public class ToastUtility {

    public static void ShowToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
