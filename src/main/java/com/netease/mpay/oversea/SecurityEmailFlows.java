/*
 * Drives the security-email screens as a state machine keyed by LoginResult3 type codes. Each
 * factory builds a flow's first step with its start state. nextFlow maps the current state to the
 * next page key and state, reusing the current group and title. The chains are 101→102→103,
 * 111→115 in steps of one, 121→122→123, 131→132→133, 141→143→145 and 142→144. Steps that finish a
 * bind change set the policy's bind-changed flag, and isValidState accepts exactly the states
 * these chains use.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import com.netease.mpay.oversea.ui.TransmissionData;

public class SecurityEmailFlows {
    /**
     * Starts the change-email chain at 111 with the "modify" page.
     */
    static LoginResult3 createEmailSettingFlow(Context context, TransmissionData.LoginData loginData, LoginResult3.SelectCallback callback) {
        LoginResult3 result = new LoginResult3(111, createModifyStep(context), loginData);
        result.selectCallback = callback;
        return result;
    }

    /**
     * The setting step gets a null frag. Later steps copy the current group, so this flow carries
     * whatever group LoginResult3 derives from it.
     */
    public static LoginResult3 createSafeMailSettingFlow(Context context, TransmissionData.LoginData loginData, LoginResult3.SelectCallback callback) {
        LoginResult3 result = new LoginResult3(141, createSettingStep(context, null, 141, ResourceUtil.getString(context, R.string.netease_mpay_oversea__safe_mail_setting)), loginData);
        result.selectCallback = callback;
        return result;
    }

    public static LoginResult3 createInheritVerifyFlow(Context context, TransmissionData.LoginData loginData, LoginResult3.SelectCallback callback) {
        LoginResult3 result = new LoginResult3(142, createSettingStep(context, null, 142, ResourceUtil.getString(context, R.string.netease_mpay_oversea__inherit_verify)), loginData);
        result.selectCallback = callback;
        return result;
    }

    public static LoginResult3 createRestoreAccountFlow(Context context, TransmissionData.LoginData loginData, LoginResult3.SelectCallback callback) {
        LoginResult3 result = new LoginResult3(121, createRestoreAccountStep(context), loginData);
        result.selectCallback = callback;
        return result;
    }

    static LoginResult3 createUnbindFlow(Context context, TransmissionData.LoginData loginData, LoginResult3.SelectCallback callback) {
        LoginResult3 result = new LoginResult3(131, createUnbindStep(context), loginData);
        result.selectCallback = callback;
        return result;
    }

    static LoginResult3 createModifyEmailFlow(Context context, TransmissionData.LoginData loginData, LoginResult3.SelectCallback callback) {
        LoginResult3 result = new LoginResult3(101, createSettingStep(context, "security_email", 101, ResourceUtil.getString(context, R.string.netease_mpay_oversea__safe_mail_setting)), loginData);
        result.selectCallback = callback;
        return result;
    }

    private static Entrance createRestoreAccountStep(Context context) {
        return newStep("restore_account", "security_email", ResourceUtil.getString(context, R.string.netease_mpay_oversea__safe_mail_retrieving), 121);
    }

    private static Entrance createUnbindStep(Context context) {
        return newStep("unbind", "security_email", ResourceUtil.getString(context, R.string.netease_mpay_oversea__safe_mail_unbind), 121);
    }

    private static Entrance createSettingStep(Context context, String frag, int flow, String title) {
        return newStep("setting", frag, title, flow);
    }

    private static Entrance createModifyStep(Context context) {
        return newStep("modify", "security_email", ResourceUtil.getString(context, R.string.netease_mpay_oversea__safe_mail_edit), 111);
    }


    /**
     * Packs key, frag, title and state into an Entrance with the same fixed trailing defaults that
     * LoginPageInfo uses. frag goes in Entrance's second position and title in its fourth.
     */
    private static Entrance newStep(String key, String frag, String title, int flowState) {
        return new Entrance(key, frag, flowState, title, 1, 2, "", "", "", "", "", true);
    }


    /**
     * Returns null for terminal states (103, 115, 123, 133, 144, 145) and for unknown ones, which
     * ends the flow. For example, type 111 yields a "security_input_code" step with type 112 that
     * keeps the current group and text.
     */
    static LoginResult3 nextFlow(LoginResult3 currentResult, TransmissionData.LoginData loginData) {
        switch (currentResult.type) {
            case 101: {
                Entrance step = newStep("security_input_code", currentResult.group, currentResult.text, 0);
                return new LoginResult3(102, step, loginData);
            }
            case 102: {
                // Once the code is accepted, before the result page appears, the policy is told
                // the binding changed. States 114, 132 and 143 do the same.
                SdkContext.getPolicy().setBindChanged(true);
                Entrance step = newStep("security_result", currentResult.group, currentResult.text, 0);
                return new LoginResult3(103, step, loginData);
            }
            case 111: {
                Entrance step = newStep("security_input_code", currentResult.group, currentResult.text, 0);
                return new LoginResult3(112, step, loginData);
            }
            case 112: {
                Entrance step = newStep("security_input_mail", currentResult.group, currentResult.text, 0);
                return new LoginResult3(113, step, loginData);
            }
            case 113: {
                Entrance step = newStep("security_input_code", currentResult.group, currentResult.text, 0);
                return new LoginResult3(114, step, loginData);
            }
            case 114: {
                SdkContext.getPolicy().setBindChanged(true);
                Entrance step = newStep("security_result", currentResult.group, currentResult.text, 0);
                return new LoginResult3(115, step, loginData);
            }
            case 121: {
                Entrance step = newStep("security_input_code", currentResult.group, currentResult.text, 0);
                return new LoginResult3(122, step, loginData);
            }
            case 122: {
                // Restore leads to a password page rather than a result page. Its group is fixed
                // to "security_email" and its state is 123 instead of 0.
                Entrance step = newStep("restore_set_pwd", "security_email", currentResult.text, 123);
                return new LoginResult3(123, step, loginData);
            }
            case 131: {
                Entrance step = newStep("security_input_code", currentResult.group, currentResult.text, 0);
                return new LoginResult3(132, step, loginData);
            }
            case 132: {
                SdkContext.getPolicy().setBindChanged(true);
                Entrance step = newStep("security_result", currentResult.group, currentResult.text, 0);
                return new LoginResult3(133, step, loginData);
            }

            case 141: {
                // These two code steps pass their own flow type as the step state, while the other
                // code-entry steps pass 0.
                Entrance step = newStep("security_input_code", currentResult.group, currentResult.text, currentResult.type);
                return new LoginResult3(143, step, loginData);
            }

            case 142: {
                Entrance step = newStep("security_input_code", currentResult.group, currentResult.text, currentResult.type);
                return new LoginResult3(144, step, loginData);
            }

            case 143: {
                SdkContext.getPolicy().setBindChanged(true);
                Entrance step = newStep("security_result", currentResult.group, currentResult.text, 0);
                return new LoginResult3(145, step, loginData);
            }
            default:
                return null;
        }
    }

    /**
     * 获取某个界面的state.
     */
    public static int getStateForKey(String key) {
        // Maps a page key to its entry state: "security_email" gives 100, "restore_account" gives
        // 121, and null or any other key gives 0.
        if (key != null && key.equals("security_email")) {
            return 100;
        } else if (key != null && key.equals("restore_account")) {
            return 121;
        }
        return 0;
    }

    /**
     * 判断当前的状态是否有效.
     */
    public static boolean isValidState(int state) {
        // Accepts exactly the start states and the states nextFlow produces, grouped by chain; 0
        // and 100 are rejected.
        if (state == 101
                || state == 102
                || state == 103) {
            return true;
        }
        if (state == 111
                || state == 112
                || state == 113
                || state == 114
                || state == 115) {
            return true;
        }
        if (state == 121
                || state == 122
                || state == 123) {
            return true;
        }
        if (state == 131
                || state == 132
                || state == 133) {
            return true;
        }
        if (state == 141
                || state == 143
                || state == 145) {
            return true;
        }
        if (state == 142
                || state == 144) {
            return true;
        }
        return false;
    }
}
