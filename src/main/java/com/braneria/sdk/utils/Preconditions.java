/*
 * Provides static checks that throw IllegalStateException or IllegalArgumentException with the
 * given message when the condition is false, and do nothing otherwise.
 */
package com.braneria.sdk.utils;

public final class Preconditions {
  public static void checkState(boolean expression, String message) {
    if (!expression) {
      throw new IllegalStateException(message);
    }
  }

  public static void checkArgument(boolean expression, String message) {
    if (!expression) {
      throw new IllegalArgumentException(message);
    }
  }

  private Preconditions() { }
}
