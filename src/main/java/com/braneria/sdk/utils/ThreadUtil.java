/*
 * Small helpers for identifying and describing the current thread.
 */
package com.braneria.sdk.utils;

import android.os.Looper;

public class ThreadUtil {
  public static long getCurrentThreadId() {
    return Thread.currentThread().getId();
  }

  public static boolean isUiThread() {
    // A thread without a Looper gets null from myLooper, so it never counts as the UI thread.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static String getCurrentThreadSignature() {
    Thread thread = Thread.currentThread();
    long id = thread.getId();
    return thread.getName() + ", id=" + id + ", priority=" + thread.getPriority()
        + ", group=" + thread.getThreadGroup().getName();
  }
}
