/*
 * Turns int arrays into strings: each int indexes OBFS_TABLES, and the char found there is XORed
 * with 0x88. Each public array feeds one constant in BoosterCore through getString, so those texts
 * appear in source only as index arrays.
 */
package booster.core;

class StringConstants {
  /**
   * Holds 128 entries. Every array value is used directly as an index, so any value below 0 or
   * above 127 throws ArrayIndexOutOfBoundsException.
   */
  private static final char[] OBFS_TABLES = {
      136, 137, 138, 139, 140, 141, 142, 143, 128, 129, 130, 131, 132, 133, 134, 135,
      152, 153, 154, 155, 156, 157, 158, 159, 144, 145, 236, 147, 148, 248, 150, 151,
      168, 169, 170, 171, 172, 173, 174, 175, 225, 161, 162, 163, 164, 165, 166, 167,
      184, 185, 186, 187, 188, 189, 190, 191, 176, 177, 178, 179, 180, 181, 182, 183,
      200, 201, 202, 203, 204, 205, 206, 207, 192, 193, 194, 195, 196, 197, 198, 227,
      216, 217, 218, 219, 220, 221, 222, 223, 208, 209, 210, 211, 212, 213, 214, 215,
      232, 233, 234, 235, 146, 237, 238, 253, 224, 160, 226, 199, 228, 229, 230, 231,
      149, 249, 250, 251, 252, 239, 254, 255, 240, 241, 242, 243, 244, 245, 246, 247,
  };

  public static final int[] HTTPS___PLAY_GOOGLE_COM_STORE_APPS_DETAILS_ID_ = {104, 116, 116, 29, 115, 58, 47, 47, 29, 108, 97, 121, 46, 117, 111, 111, 117, 108, 101, 46, 99, 111, 109, 47, 115, 116, 111, 114, 101, 47, 97, 29, 29, 115, 47, 26, 101, 116, 97, 40, 108, 115, 63, 40, 26, 61};

  public static final int[] MARKET___DETAILS_ID_ = {109, 97, 114, 79, 101, 116, 58, 47, 47, 26, 101, 116, 97, 40, 108, 115, 63, 40, 26, 61};

  public static final int[] COM_ANDROID_VENDING = {99, 111, 109, 46, 97, 110, 26, 114, 111, 40, 26, 46, 118, 101, 110, 26, 40, 110, 117};

  public static final int[] NAME = {110, 97, 109, 101};

    public static final int[] PKG = {29, 79, 117};

    public static final int[] GID = {117, 40, 26};

  public static final int[] STATE = {115, 116, 97, 116, 101};

  public static final int[] BOOSTING = {98, 111, 111, 115, 116, 40, 110, 117};

  public static final int[] ACCELERATE_GAME = {97, 99, 99, 101, 108, 101, 114, 97, 116, 101, 47, 117, 97, 109, 101};

  public static final int[] _PKG_ = {47, 29, 79, 117, 47};

  public static final int[] _GID_ = {47, 117, 40, 26, 47};

  public static final int[] LAUNCH_PACKAGE = {108, 97, 103, 110, 99, 104, 95, 29, 97, 99, 79, 97, 117, 101};

  /**
   * Null input returns null. Otherwise the output has exactly one char for each int in the input.
   */
  public static String getString(int[] array) {
    if (array == null) {
      return null;
    }
    StringBuilder builder = new StringBuilder();
    for (int ch : array) {
      // Changing either the table or the 0x88 mask changes every string built here, including all
      // the BoosterCore constants.
      builder.append((char) (OBFS_TABLES[ch] ^ 0x88));
    }
    return builder.toString();
  }
}
