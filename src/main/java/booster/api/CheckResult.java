package booster.api;

public @interface CheckResult {
  /**
   * The game is boosting
   */
  int CHECK_RESULT_BOOSTING = 0;
  /**
   * The game is not boosting
   */
  int CHECK_RESULT_NOT_BOOSTING = 1;
  /**
   * Booster is not installed, may be out of date
   */
  int CHECK_RESULT_NOT_SUPPORTED = 2;
  /**
   * Any unknown error
   */
  int CHECK_RESULT_UNKNOWN_ERROR = 99;
}
