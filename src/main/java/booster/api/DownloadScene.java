package booster.api;

public @interface DownloadScene {
  /**
   * Open official site in the browser
   */
  int OFFICIAL_SITE = 0;
  /**
   * In the same channel as the current application
   */
  int CURRENT_CHANNEL = 1;
  /**
   * Download or check in the Google Play Store
   */
  int GOOGLE_PLAY = 2;
}
