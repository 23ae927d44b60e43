/*
 * Static helpers that forward to newer Android text, back-navigation and bundle APIs with fixed
 * arguments.
 */
package app.android;

import android.os.Bundle;
import android.text.BoringLayout;
import android.text.Spannable;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.lorrotor.ralnolix.bean.ShareDeviceBean;

import java.util.ArrayList;

public abstract class BackCompat {
  public static BoringLayout.Metrics measureBoring(Spannable spannable, TextPaint paint) {
    // Uses first-strong direction detection that defaults to left-to-right, and passes null so a
    // fresh Metrics is allocated; the result is null when the text cannot be laid out as boring.
    return BoringLayout.isBoring(spannable, paint, TextDirectionHeuristics.FIRSTSTRONG_LTR, true, null);
  }

  public static OnBackInvokedCallback asBackCallback(Object callback) {
    // Throws ClassCastException when the argument is not an OnBackInvokedCallback.
    return (OnBackInvokedCallback)callback;
  }

  public static ArrayList getDevices(Bundle bundle) {
    return bundle.getParcelableArrayList("devices", ShareDeviceBean.class);
  }

  public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
    dispatcher.registerOnBackInvokedCallback(1000000, callback);
  }
}
