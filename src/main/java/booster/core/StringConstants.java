package booster.core;

class StringConstants {
  private static final char[] OBFS_TABLES = {
  };

  public static final int[] HTTPS___PLAY_GOOGLE_COM_STORE_APPS_DETAILS_ID_ = {

  };

  public static final int[] MARKET___DETAILS_ID_ = {

  };

  public static final int[] COM_ANDROID_VENDING = {

  };

  public static final int[] NAME = {

  };

    public static final int[] PKG = {29, 79, 117};

    public static final int[] GID = {117, 40, 26};

  public static final int[] STATE = {

  };

  public static final int[] BOOSTING = {

  };

  public static final int[] ACCELERATE_GAME = {

  };

  public static final int[] _PKG_ = {

  };

  public static final int[] _GID_ = {

  };

  public static final int[] LAUNCH_PACKAGE = {

  };

  public static String getString(int[] array) {
    if (array == null) {
      return null;
    }
    StringBuilder builder = new StringBuilder();
    for (int ch : array) {
      builder.append((char) (OBFS_TABLES[ch] ^ 0x88));
    }
    return builder.toString();
  }
}
