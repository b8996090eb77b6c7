/*
 * Shows a bottom-anchored date picker for choosing a birth date and returns the choice through a
 * callback. The picker starts at the three DateField values: 2000-01-01 by default, or the values
 * given to setDate. init reads these fields only once, in onCreate, so setDate must be called
 * before the dialog is first shown to move the picker. Each picker change rebuilds the three
 * fields with zero-padded text. Every dismissal, whether from the confirm button or any other
 * path, passes the current fields to the callback as a PlatformTriple.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

public class BirthdayPickerDialog extends Dialog {
    private Context context;
    private boolean showLocalizedHints;
    private SuccessCallback<PlatformTriple> callback;
    /**
     * The default date. The second argument is the numeric value. The third is the caption, which
     * gets a unit suffix when showLocalizedHints is set. The fourth is the bare padded text.
     */
    private DateField selectedYear = new DateField(0, 2000, "2000", "2000");
    /**
     * The month is kept 1-based (1 is January), while DatePicker uses 0-based months, so it is
     * shifted whenever it crosses that boundary.
     */
    private DateField selectedMonth = new DateField(0, 1, "01", "01");
    private DateField selectedDay = new DateField(0, 1, "01", "01");

    private DatePicker dateView;
    private TextView confirmButton;

    public BirthdayPickerDialog(Activity context,
                                boolean showLocalizedHints,
                                SuccessCallback<PlatformTriple> callback) {
        super(context, ResourceUtil.getResourceId(R.style.NeteaseMpay_lvu_Dialog));
        this.callback = callback;
        this.context = context;
        this.showLocalizedHints = showLocalizedHints;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A fully transparent background (alpha 0), so only the inflated layout's own drawing
            // is visible.
            window.setBackgroundDrawable(new ColorDrawable(0x00FF0000));
            // Android only accepts requestFeature before content is set, so this has to stay ahead
            // of setContentView below.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            UiUtils.setImmersiveLayout(window);
            window.setGravity(Gravity.BOTTOM);
            final int panelHeight = ResourceUtil.getDimensionOffsetById(R.dimen.netease_mpay_oversea__lvu_region_panel_height);
            // Full width, with the height taken from the panel dimension less 2 px.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight - 2);
        }

        final String yearLevelUnit = context.getString(R.string.netease_mpay_oversea__year_hint);
        final String monthLevelUnit = context.getString(R.string.netease_mpay_oversea__month_hint);
        final String dayLevelUnit = context.getString(R.string.netease_mpay_oversea__day_hint);

        AnalyticsTracker.getInstance().hookDialogViews(this);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.netease_mpay_oversea__simple_date_picker, null, false);

        // Mirrors the layout when the language is Arabic or forceHiddenLogin is set in the
        // settings.
        if ( SdkContext.getSettings().isRtlOrForced() ){
            UiUtils.setRtlDirection(root, 4);
        }

        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dateView = (DatePicker) root.findViewById(R.id.netease_mpay_oversea__date_picker);

        // The stored month is converted to 0-based for the picker. For example, the default 1
        // becomes 0, which is January.
        dateView.init(selectedYear.value, selectedMonth.value - 1, selectedDay.value, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Logger3.logDebug("year:" + year + ",monthOfYear:" + monthOfYear + ",dayOfMonth:" + dayOfMonth);

                String dayString;
                // Pads single-digit days: 5 becomes "05" and 12 stays "12".
                if (dayOfMonth < 10) {
                    dayString = "0" + dayOfMonth;
                } else {
                    dayString = String.valueOf(dayOfMonth);
                }
                selectedDay = new DateField(0, dayOfMonth, showLocalizedHints ? dayString + dayLevelUnit : dayString, dayString);

                String monthString;
                // monthOfYear is 0-based, so the test is < 9 rather than < 10. For example, 8
                // (September) gives "09" and 9 (October) gives "10".
                if (monthOfYear < 9) {
                    monthString = "0" + (monthOfYear + 1);
                } else {
                    monthString = String.valueOf(monthOfYear + 1);
                }
                // The stored month value is 1-based again, matching the convention used at init.
                selectedMonth = new DateField(0, monthOfYear + 1, showLocalizedHints ? monthString + monthLevelUnit : monthString, monthString);

                String yearCaption = String.valueOf(year);
                selectedYear = new DateField(0, year, showLocalizedHints ? yearCaption + yearLevelUnit : yearCaption, yearCaption);
            }
        });

        confirmButton = (TextView) root.findViewById(R.id.netease_mpay_oversea__confirm);

        confirmButton.setText(ResourceUtil.getString(getContext(), R.string.netease_mpay_oversea__confirm_sure));
        confirmButton.setOnClickListener(new UiUtils.DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Confirming only dismisses the dialog. The result is delivered by the dismiss
                // listener below.
                dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This runs on every dismissal, including back press or cancel, so the callback
                // always receives a date. If the picker was never touched, that date is the
                // initial one.
                callback.onSuccess(new PlatformTriple(selectedYear, selectedMonth, selectedDay));
            }
        });
    }

    @Override
    public void show() {
        // The no-limits flag is set only around show(). The immersive layout is applied again
        // after the window is shown, and then the flag is cleared.
        UiUtils.addNoLimitsFlag(getWindow());
        super.show();
        UiUtils.setImmersiveLayout(getWindow());
        UiUtils.clearNoLimitsFlag(getWindow());
    }

    /**
     * Replaces all three fields and returns this for chaining. If called after onCreate, it does
     * not move the picker. It only changes what the callback receives, unless the user changes the
     * date afterwards.
     */
    public BirthdayPickerDialog setDate(DateField year, DateField month, DateField day) {
        this.selectedMonth = month;
        this.selectedYear = year;
        this.selectedDay = day;
        return this;
    }
}
