/*
 * Holds two menu resource identifiers as constants; the private constructor blocks instantiation.
 */
package androidx.core;

public final class menu {
  public static final int example_menu = 2131951616;

  public static final int example_menu2 = 2131951617;

  private menu() {
  }
}
