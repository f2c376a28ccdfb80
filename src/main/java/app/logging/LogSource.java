/*
 * Fixed set of two log source constants, with ordinals in declaration order.
 */
package app.logging;

public enum LogSource {
  UNKNOWN,

  ANDROID_FIREBASE
}
