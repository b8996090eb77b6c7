/*
 * Receives the result of an asynchronous boost check as one CheckResult value.
 */
package booster.api;

public interface CheckCallback {
  void onCheckBoosting(@CheckResult int result);
}
