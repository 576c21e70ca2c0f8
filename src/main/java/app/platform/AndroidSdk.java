package app.platform;

public abstract class AndroidSdk {
  /**
   * Android SDK int or NULL if it's not a real Android.
   */
  public static final Integer sdkInt;

  static {
    Integer value = getSdkInt();
    // Zero, a negative value, a failed lookup or a non-Integer field all become null.
    sdkInt = value != null && value > 0 ? value : null;
  }

  private static Integer getSdkInt() {
    try {
      // Reflection lets this class load on a JVM that lacks the Android classes.
      java.lang.Class<?> cls = java.lang.Class.forName("android.os.Build$VERSION");
      java.lang.reflect.Field field = cls.getField("SDK_INT");
      Object obj = field.get(null);
      if (obj instanceof Integer) {
        return (Integer) obj;
      }

    } catch (Throwable ex) { /* Ignore */ }
    return null;
  }
}
