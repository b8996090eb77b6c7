/*
 * Collects a user's birth date and region for an age check and reports the result through the
 * login callback, ending the activity on success, cancellation and some failures. onCreateView
 * sets up the region prompt, close button, policy text, date display and confirm button. The date
 * display opens a birthday picker and the region prompt opens a region picker. Both write the
 * shared yearValue/monthValue/dayValue and selectedCountry fields and then re-run
 * isAgeLimitSatisfied to enable or disable confirm. Confirm validates, builds a day-month-year
 * birthday string, may ask for confirmation in a dialog, and then submitAgeVerification starts
 * MinorStatusTask.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.WebVerifyPage;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.NtSdkTagParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ChildProtectionPage extends BasePage {
    private View confirmButton;
    /**
     * Defaults to 2000-01-01 until fillDefaultDate or the birthday picker replaces all three
     * fields. Every age check, birthday string and displayed date reads them together.
     */
    private DateField yearValue = new DateField(0, 2000, "2000", "2000");
    private DateField monthValue = new DateField(0, 1, "01", "01");
    private DateField dayValue = new DateField(0, 1, "01", "01");
    private View dateView;
    private TextView dateText;
    /**
     * True shows the month first. setupDateField sets it from the SDK language before any date is
     * built or formatted.
     */
    private boolean monthFirst = true;
    /**
     * Chosen region: its key feeds the age-limit lookup, the verification task and policy links,
     * and its value appears in the region and confirmation texts.
     */
    private KeyValue selectedCountry;
    /**
     * Each entry gets returnFocusIfEmpty on every delete key press in onKeyEvent.
     */
    private final ArrayList<FocusAdvanceWatcher> watchers = new ArrayList<>();

    /**
     * Position of selectedCountry in getCountryList(); handed to the region picker so it opens on
     * the current choice.
     */
    private int selectedCountryIndex = 0;
    private TextView regionText;

    /**
     * Sends the birthday and region to the server only when the policy listener holds an account
     * with a non-empty nickname; otherwise the caller gets ERR_REQUIRE_LOGIN and the page closes.
     */
    private void submitAgeVerification(String birthday) {
        AccountInfo3 info = SdkContext.getPolicy().getListener();
        if (info != null && !TextUtils.isEmpty(info.nickname)) {
            // The region key is passed as null when no region is selected.
            MinorStatusTask task = new MinorStatusTask(activity, loginData.mode, info.userId, info.nickname, selectedCountry != null ? selectedCountry.key : null, birthday,
                            new ResultCallback2<MinorStatusInfo>() {
                @Override
                public void onSuccess(MinorStatusInfo status) {
                    ((LoginCallbackAdapter) loginData.getCallback()).onResult(
                            birthday,
                            selectedCountry != null ? selectedCountry.key : null,
                            status);
                    activity.finish();
                }

                @Override
                public void onFailed(int statusCode, AlertInfo alertInfo) {
                    // Status code 4008 is reported as ERROR_LVU_REGISTERED and closes the page.
                    // Any other failure only shows the server message, leaving the page open so
                    // the user can retry.
                    if(statusCode == 4008){
                        loginData.getCallback().onFailure(MpayLoginCallback.ERROR_LVU_REGISTERED,
                                alertInfo.message, 300);
                        activity.finish();
                    } else {
                        if(alertInfo != null){
                            showToast(alertInfo.message);
                        }
                    }
                }
            });
            task.startLogin();
        } else {
            loginData.getCallback().onFailure(MpayLoginCallback.ERR_REQUIRE_LOGIN, null, 300);
            activity.finish();
        }
    }

    /**
     * Reports code 10015 with an empty message to the caller and closes the page. Used by the
     * close button and by back.
     */
    private void cancelVerification() {
        loginData.getCallback().onFailure(10015, "",
                300);
        activity.finish();
    }

    private ArrayList<KeyValue> getCountryList() {
        return SdkContext.getPolicy().getBindingList();
    }

    /**
     * The limit applies only when the policy is closable. Otherwise every date passes. The limit
     * comes from the selected region's key, and the age must be strictly greater: with limit 13,
     * age 13 fails and age 14 passes. selectedCountry must be set before this runs.
     */
    private boolean isAgeLimitSatisfied() {
        if (SdkContext.getPolicy().isClosable()) {
            int limitAge = SdkContext.getPolicy().getAccountIndex(selectedCountry.key);
            int userAge = CommonUtils.getAge(yearValue.value, monthValue.value, dayValue.value);
            Logger3.logDebug("limit age:"+limitAge +", age:" + userAge + ", region:" + selectedCountry.key);
            return userAge > limitAge;
        }
        return true;
    }

    /**
     * Seeds the three date fields from the policy's getAppId() string, read as ddMMyyyy. When it
     * is missing or does not parse, the exception is swallowed and the fields keep their earlier
     * values.
     */
    private void fillDefaultDate() {
        String defaultYearHint = activity.getString(R.string.netease_mpay_oversea__year_hint);
        String defaultMonthHint = activity.getString(R.string.netease_mpay_oversea__month_hint);
        String defaultDayHint = activity.getString(R.string.netease_mpay_oversea__day_hint);
        String birthday = SdkContext.getPolicy().getAppId();
        DateFormat format = new SimpleDateFormat("ddMMyyyy");
        try {
            Date d = format.parse(birthday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            int year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, so March comes back as 2 and becomes 3 here.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            // Pads to two digits: month 3 becomes "03", month 11 stays "11".
            String m = month < 10 ? "0" + month : String.valueOf(month);
            String d2 = day < 10 ? "0" + day : String.valueOf(day);
            yearValue = new DateField(
                    0,
                    year,
                    monthFirst ? String.valueOf(year) : String.valueOf(year) + defaultYearHint,
                    String.valueOf(year));
            monthValue = new DateField(
                    0,
                    month,
                    monthFirst ? m : m + defaultMonthHint,
                    m);
            dayValue = new DateField(
                    0,
                    day,
                    monthFirst ? d2 : d2 + defaultDayHint,
                    d2);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the region prompt followed by the region name with the name highlighted and clickable.
     * Clicking hides the keyboard and opens the region picker.
     */
    private void updateRegionText() {
        if (regionText != null) {
            String locationTips = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__lvu_select_region) + " " + selectedCountry.value;
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
            try {
                SpannableString content = TextHelper.colorizeClickableSpans(locationTips,
                        new int[]{
                                color
                        },
                        new String[]{
                                selectedCountry.value
                        },
                        null);
                // Right-to-left direction is set only on API 17 and above, where setTextDirection
                // exists.
                if (SdkContext.getSettings().isRtlOrForced() && Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    regionText.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                regionText.setText(content);
                regionText.setOnClickListener(new CustomClickListener() {
                    @Override
                    public void onCustomClick(View view) {
                        UiUtils.hideKeyboard(activity);
                        showRegionPicker();
                    }
                });
            } catch (Exception e) {
                // If highlighting throws, the plain prompt is shown with the same click behaviour.
                regionText.setText(locationTips);
                regionText.setOnClickListener(new CustomClickListener() {
                    @Override
                    public void onCustomClick(View view) {
                        UiUtils.hideKeyboard(activity);
                        showRegionPicker();
                    }
                });
            }
        }
    }

    private void showRegionPicker() {
        Monitor.getInstance().traceUserAction("child_protection", "child_protection_region");
        // The picker opens only for two or more regions. With one region, or a null list, clicking
        // does nothing.
        ArrayList<KeyValue> countries = getCountryList();
        if (countries != null && countries.size() > 1) {
            RegionPickerDialog picker = new RegionPickerDialog(activity, selectedCountryIndex, countries,
                            new RegionPickerDialog.OnRegionSelectedListener() {
                @Override
                public void onRegionSelected(int index, KeyValue region) {
                    Logger3.logDebug("index:"+index+", country:" + region.value);
                    selectedCountry = region;
                    selectedCountryIndex = index;
                    updateRegionText();
                    // The age limit depends on the region, so changing region can turn the confirm
                    // button on or off for the same birth date.
                    if (!isAgeLimitSatisfied()) {
                        showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__lvu_limit_age_tips));
                        confirmButton.setEnabled(false);
                    } else {
                        confirmButton.setEnabled(true);
                    }
                }
            });
            picker.show();
        }
    }

    /**
     * When the policy reports login success, the user first confirms the date, and the region too
     * when regions are shown, in a dialog; only the positive button submits. Otherwise the
     * birthday is submitted straight away.
     */
    private void confirmAndSubmit(final String formattedText, final String birthday) {
        if (SdkContext.getPolicy().isLoginSuccess()) {
            String tips;
            CharSequence message;
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__popup_text_highlight);

            // Uses the same isValidSession condition that makes the region prompt visible, so the
            // region is named only when the user could see and change it.
            if (SdkContext.getPolicy().isValidSession()) {
                tips = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__lvu_date_confirm_tips, selectedCountry.value, formattedText);
                message = tips;
                try {
                    // If highlighting throws, the message falls back to the plain formatted text.
                    message = TextHelper.colorizeSpans(tips, new int[] {
                            color, color
                    }, new String[] {
                            selectedCountry.value,
                            formattedText
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tips = ResourceUtil.getFormattedString(activity, R.string.netease_mpay_oversea__lvu_no_region_tips, formattedText);
                message = tips;
                try {
                    message = TextHelper.colorizeSpans(tips, new int[] {
                            color,
                    }, new String[] {
                            formattedText
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String cancelText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
            String sureText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
            AnalyticsTracker.getInstance().trackPageSwitch(activity, "child_protection_confirm");
            Monitor.getInstance().traceUserAction("child_protection_confirm", "child_protection_confirm_show");
            DialogHelper.DialogBuilder.createDialog(activity, message, sureText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Extra tracking fires when the user confirms the unchanged default date, that
                    // is, a birthday equal to the policy string parsed in fillDefaultDate.
                    if (birthday.equals(SdkContext.getPolicy().getAppId())) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity, "child_protection_confirm", "child_protection_age_default");
                        Monitor.getInstance().traceUserAction("child_protection_confirm", "child_protection_age_default");
                    }
                    Monitor.getInstance().traceUserAction("child_protection_confirm", "child_protection_confirm_confirm");
                    AnalyticsTracker.getInstance().trackButtonClick(activity, "child_protection_confirm",
                            "child_protection_confirm_confirm");
                    submitAgeVerification(birthday);
                }
            },
            cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only records tracking; the dialog closes and the page stays open for
                    // changes.
                    Monitor.getInstance().traceUserAction("child_protection_confirm", "child_protection_confirm_cancel");
                    AnalyticsTracker.getInstance().trackButtonClick(activity, "child_protection_confirm",
                            "child_protection_confirm_cancel");
                }
            }).show();
        } else {
            submitAgeVerification(birthday);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.netease_mpay_oversea__lvu_person_info, container, false);

        regionText = (TextView) view.findViewById(R.id.netease_mpay_oversea__lvu_region);
        // INVISIBLE keeps the row's space in the layout, so the form does not shift when regions
        // are not shown.
        regionText.setVisibility(SdkContext.getPolicy().isValidSession() ? View.VISIBLE : View.INVISIBLE);

        View closeBtn = view.findViewById(R.id.netease_mpay_oversea__lvu_close);
        if (closeBtn != null) {
            // Outside PAY_REGISTER_LVU mode the SDK setting may hide the close button; in that
            // mode it is always visible.
            if (LoginScene.PAY_REGISTER_LVU != loginData.mode) {
                closeBtn.setVisibility(SdkContext.getInstance().isBirthdayCloseHidden() ? View.INVISIBLE : View.VISIBLE);
            } else {
                closeBtn.setVisibility(View.VISIBLE);
            }
            closeBtn.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View view) {
                    Monitor.getInstance().traceUserAction("child_protection", "child_protection_close");
                    cancelVerification();
                }
            });
        }
        // Starts with the first region, so the policy's binding list must hold at least one entry.
        selectedCountry = getCountryList().get(selectedCountryIndex);
        if (SdkContext.getPolicy().isValidSession()) {
            updateRegionText();
        }

        TextView policyView = (TextView) view.findViewById(R.id.netease_mpay_oversea__policy_text);
        // An empty region code hides the policy text entirely; otherwise it is parsed for tagged
        // links.
        if (TextUtils.isEmpty(SdkContext.getPolicy().getRegionCode())) {
            policyView.setVisibility(View.GONE);
        } else {
            bindPolicyText(activity, policyView, SdkContext.getPolicy().getRegionCode());
        }
        Monitor.getInstance().traceUserAction("child_protection", "child_protection_show");
        // Must run before the confirm button's setEnabled below, because it sets the date fields
        // that isAgeLimitSatisfied reads.
        setupDateField(view);
        confirmButton = view.findViewById(R.id.netease_mpay_oversea__positive_button);
        Drawable drawable = confirmButton.getBackground();
        UiUtils.setPressBackground(drawable, confirmButton);
        if (confirmButton != null) {
            // The default date may already be under the limit, so the button can start disabled.
            confirmButton.setEnabled(isAgeLimitSatisfied());
            confirmButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View view) {
                    Monitor.getInstance().traceUserAction("child_protection", "child_protection_continue");

                    // A region is required only when the region prompt is shown.
                    if (SdkContext.getPolicy().isValidSession() && selectedCountry == null) {
                        showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__lvu_location_tips));
                        return;
                    }

                    if (!NetUtils.isValidBirthDate(yearValue.value, monthValue.value, dayValue.value)) {
                        showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__lvu_date_tips));
                        return;
                    }
                    if (!isAgeLimitSatisfied()) {
                        showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__lvu_limit_age_tips));
                    } else {
                        try {
                            // Builds day, month and year text with no separators, the same
                            // ddMMyyyy shape fillDefaultDate parses. For example "05", "03" and
                            // "1999" give "05031999".
                            String birthday = String.format(Locale.ROOT, "%s%s%s", dayValue.text, monthValue.text, yearValue.text);
                            // Passing hint as false makes the dialog show the chosen labels rather
                            // than placeholder hints.
                            confirmAndSubmit(formatDate(false, false), birthday);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__lvu_date_tips));
                        }
                    }
                }
            });
        }
        return view;
    }

    @Override
    public boolean onBackPressed() {
        if (LoginScene.PAY_REGISTER_LVU != loginData.mode && SdkContext.getInstance().isBirthdayCloseHidden()) {
            return true;
        }
        cancelVerification();
        return true;
    }

    /**
     * Renders tagged policy text. Only out-links react: a non-empty link label gets the current
     * birthday, and the region key if set, appended as query parameters before it opens in
     * WebVerifyPage. Any Throwable while parsing falls back to the raw text.
     */
    private void bindPolicyText(Activity activity, TextView textView, String policyText) {
        try {
            NtSdkTagParser.RichTextView view = new NtSdkTagParser.RichTextView(textView, new NtSdkTagParser.OnInnerSpanClickListener() {
                @Override
                public void onRealnameClicked() {
                }

                @Override
                public boolean onOutLinkClicked(String label, String type, String value) {
                    Monitor.getInstance().traceUserAction("child_protection", "child_protection_policy");
                    AnalyticsTracker.getInstance().logViewClicked(ChildProtectionPage.this.activity, "child_protection_policy");
                    if (!TextUtils.isEmpty(label)) {
                        String birthday = String.format(Locale.ROOT, "%s%s%s", dayValue.text, monthValue.text, yearValue.text);
                        HashMap<String, String> vars = new HashMap<String, String>();
                        vars.put("birthday", birthday);
                        if (selectedCountry != null) {
                            vars.put("iso_code", selectedCountry.key);
                        }
                        String url = TextHelper.appendQueryParams(label, vars);
                        Logger3.logDebug("open:" + url);
                        WebVerifyPage.launch(ChildProtectionPage.this.activity, new TransmissionData.VerifyWebData(url, loginData.mode, null));
                        return true;
                    }
                    // Returning false for an empty label leaves the click unhandled here.
                    return false;
                }

                @Override
                public void onUrsRealnameClicked(String urs) {
                }

                @Override
                public void onFFRulesClicked(String url) {
                }
            });
            NtSdkTagParser.setNtSdkStrings2TextView(
                    NtSdkTagParser.parseNtSdkTags(policyText),
                    com.netease.mpay.oversea.widget.NtSdkTagStyle.from(activity),
                    view
            );
        } catch (Throwable e) {
            e.printStackTrace();
            textView.setText(policyText);
        }
    }

    @Override
    public void dispatchTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && dateView != null) {
            if (UiUtils.isTouchOutside(dateView, event)) {
                UiUtils.hideKeyboard(activity);
            }
        }
    }

    private void setupDateField(View view) {
        // Chinese and Japanese languages show the year first; every other language shows the month
        // first.
        switch (SdkContext.getInstance().getLanguage()) {
            case ZH_CN:
            case ZH_TW:
            case ZH_HK:
            case JA:
                monthFirst = false;
                break;
            default:
                monthFirst = true;
                break;
        }
        // Runs after monthFirst is set, because the default fields' hint suffixes depend on it.
        fillDefaultDate();

        dateView = view.findViewById(R.id.netease_mpay_oversea__lvu_date);
        dateText = (TextView) view.findViewById(R.id.netease_mpay_oversea__lvu_date_text);

        if (SdkContext.getSettings().isRtlOrForced() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dateText.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        // Starts with localized placeholders unless the policy is recovering, in which case the
        // default date labels are shown.
        dateText.setText(formatDate(true, true));

        UiUtils.DebouncedClickListener l = new UiUtils.DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Monitor.getInstance().traceUserAction("child_protection", "child_protection_age");
                // The picker is told to go year-first exactly when monthFirst is false.
                BirthdayPickerDialog d = new BirthdayPickerDialog(activity, !monthFirst, new SuccessCallback<PlatformTriple>() {
                    @Override
                    public void onSuccess(PlatformTriple selection) {
                        // The picker returns year, month and day as primary, secondary and
                        // tertiary.
                        dayValue = selection.tertiary;
                        monthValue = selection.secondary;
                        yearValue = selection.primary;
                        Logger3.logDebug("onSelect:" + yearValue.label +"," + monthValue.label +"," + dayValue.label);
                        dateText.setText(formatDate(false, true));

                        // A newly picked date is re-checked at once, so the button state always
                        // matches the latest date and region.
                        if (!isAgeLimitSatisfied()) {
                            showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__lvu_limit_age_tips));
                            confirmButton.setEnabled(false);
                        } else {
                            confirmButton.setEnabled(true);
                        }
                    }
                });
                d.setDate(yearValue, monthValue, dayValue).show();
            }
        };
        dateText.setOnClickListener(l);
        dateView.setOnClickListener(l);
    }

    /**
     * Joins day, month and year with " - ", using localized hints when hint is true and the policy
     * is not recovering, and the fields' labels otherwise. In right-to-left mode
     * ignoreHintIfDateSame chooses day-month-year (true) or year-month-day (false). Otherwise
     * monthFirst gives month-day-year, as in "03 - 05 - 1999", and year-first gives "1999 - 03 -
     * 05".
     */
    private String formatDate(boolean hint, boolean ignoreHintIfDateSame) {
        String sd, sm, sy;
        if (hint && !SdkContext.getPolicy().isRecovering()) {
            sd = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__day_hint);
            sm = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__month_hint);
            sy = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__year_hint);
        } else {
            sd = dayValue.label;
            sm = monthValue.label;
            sy = yearValue.label;
        }
        if (SdkContext.getSettings().isRtlOrForced()) {
            if (ignoreHintIfDateSame) {
                return String.format(Locale.ROOT,"%s - %s - %s", sd, sm, sy);
            } else {
                return String.format(Locale.ROOT,"%s - %s - %s", sy, sm, sd);
            }
        }
        if (monthFirst) {
            return String.format(Locale.ROOT,"%s - %s - %s", sm, sd, sy);
        } else {
            return String.format(Locale.ROOT,"%s - %s - %s", sy, sm, sd);
        }
    }

    /**
     * Moves focus between fixed-length text fields. It caps input at maxLength, jumps to the next
     * field when one fills up, and returns to the previous field on delete when the current one is
     * empty.
     */
    private static class FocusAdvanceWatcher implements TextWatcher {

        int maxLength;
        EditText currentField;
        EditText nextField;
        EditText previousField;

        private int lastLength;
        /**
         * True when the last edit did not grow the text. It suppresses truncation and focus jumps
         * while the user deletes.
         */
        private boolean isDeleting;

        /**
         * Acts only on the focused field, and only when it is empty and has a previous field. The
         * cursor is placed at the end of the previous field's text.
         */
        public void returnFocusIfEmpty() {
            if (!currentField.hasFocus()) {
                return;
            }
            if (TextUtils.isEmpty(currentField.getText()) && previousField != null) {
                currentField.clearFocus();
                previousField.requestFocus();
                previousField.setSelection(previousField.getText().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isDeleting = s.length() <= lastLength;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // With maxLength 2, typing "1" then "2" moves focus to nextField. Pasting "123"
            // truncates to "12"; that setText re-enters this watcher with length 2 at most
            // lastLength 3, so it counts as deleting and focus does not jump again.
            int currentLength = currentField.getText().length();
            lastLength = currentLength;
            if (!isDeleting) {
                if (currentLength > maxLength) {
                    currentField.setText(s.subSequence(0, maxLength));
                    currentField.setSelection(maxLength);
                } else if (currentLength == maxLength && nextField != null) {
                    currentField.clearFocus();
                    nextField.requestFocus();
                    nextField.setSelection(nextField.getText().length());
                }
            }
        }
    }

    @Override
    public void onKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                for (FocusAdvanceWatcher watcher: watchers) {
                    watcher.returnFocusIfEmpty();
                }
            }
        }
    }

    @Override
    public String getTitle() {
        // Same name as the page name used in this page's tracking calls.
        return "child_protection";
    }
}
