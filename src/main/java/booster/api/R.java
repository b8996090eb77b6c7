package booster.api;

public final class R {
  private R() {
  }
}
