/*
 * Runs a page where the user picks an age group, and sometimes a region first, then reports the
 * choice through the login callback. onCreateView takes the region at selectedIndex from the
 * policy binding list. It looks up that region's RegionConfig in the privileges map and hands its
 * age stages to a grid adapter. Picking another region replaces selectedRegion and selectedIndex
 * and reloads the grid. Tapping a stage goes through showAgeConfirm, which submits at once or
 * after a confirmation dialog, and submitAgeGroup sends the tag with an AgeStageTask.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.WebVerifyPage;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.NtSdkTagParser;
import com.netease.mpay.oversea.widget.NtSdkTagStyle;

import java.util.ArrayList;
import java.util.HashMap;

public class AgeGroupPage extends BasePage {
    private TextView regionView;
    private RecyclerView recyclerView;
    private AgeGroupAdapter adapter;
    /**
     * Position in the getRegions list. It starts at 0, so the first region is preselected, and it
     * is handed to the picker so the picker opens on the current choice.
     */
    private int selectedIndex = 0;
    /**
     * Current region: its key picks the RegionConfig and goes to the server on submit, and its
     * value is the name shown in the region label and confirmation text.
     */
    private KeyValue selectedRegion;
    /**
     * RegionConfig of selectedRegion; its ageStages are the items in the grid.
     */
    private RegionConfig selectedGroup;

    /**
     * Needs an account with a non-empty nickname from the policy listener. Without one it reports
     * ERR_REQUIRE_LOGIN and closes the page without sending anything. The region key is null while
     * no region is selected.
     */
    private void submitAgeGroup(final String ageTag) {
        AccountInfo3 accountInfo = SdkContext.getPolicy().getListener();
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.nickname)) {
            this.loginData.getCallback().onFailure(MpayLoginCallback.ERR_REQUIRE_LOGIN, null, 300);
            this.activity.finish();
            return;
        }

        AgeStageTask submit = new AgeStageTask(this.activity, this.loginData.mode, accountInfo.userId, accountInfo.nickname, selectedRegion != null ? selectedRegion.key : null, ageTag, new ResultCallback2<MinorStatusInfo>() {
            @Override
            public void onSuccess(MinorStatusInfo minorStatusInfo) {
                ((LoginCallbackAdapter) AgeGroupPage.this.loginData.getCallback()).onResult(ageTag, selectedRegion != null ? selectedRegion.key : null, minorStatusInfo);
                AgeGroupPage.this.activity.finish();
            }

            @Override
            public void onFailed(int code, AlertInfo errorInfo) {
                // Code 4008 ends the flow with ERROR_LVU_REGISTERED and closes the page. Any other
                // failure only shows a toast and leaves the page open so the user can pick again.
                // A failure with null error info shows nothing.
                if (code == 4008) {
                    AgeGroupPage.this.loginData.getCallback().onFailure(MpayLoginCallback.ERROR_LVU_REGISTERED, errorInfo.message, 300);
                    AgeGroupPage.this.activity.finish();
                } else if (errorInfo != null) {
                    AgeGroupPage.this.showToast(errorInfo.message);
                }
            }
        });
        submit.start();
    }

    /**
     * Ends the flow with failure code 10015 and an empty message, then closes the page. The close
     * confirmation and the back key both lead here.
     */
    private void abortLogin() {
        this.loginData.getCallback().onFailure(10015, "", 300);
        this.activity.finish();
    }

    /**
     * onCreateView reads entry selectedIndex from this list, so it must hold at least one region
     * when the view is built.
     */
    private ArrayList<KeyValue> getRegions() {
        return SdkContext.getPolicy().getBindingList();
    }

    /**
     * Builds the label "select region" followed by the region name, with the name in the highlight
     * color. selectedRegion must be set first. If building the styled text throws, the plain text
     * is shown instead, and both branches attach the same picker listener, so the picker stays
     * reachable either way.
     */
    private void updateRegionText() {
        if (regionView != null) {
            String tips = ResourceUtil.getString(this.activity, R.string.netease_mpay_oversea__lvu_select_region) + " " + selectedRegion.value;
            int highlight = this.activity.getResources().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
            SpannableString sp;
            try {
                sp = TextHelper.colorizeClickableSpans(tips, new int[]{highlight}, new String[]{selectedRegion.value}, null);
                // setTextDirection exists only from API 17, so right-to-left direction is forced
                // only there.
                if (SdkContext.getSettings().isRtlOrForced() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    regionView.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                regionView.setText(sp);
                regionView.setOnClickListener(new CustomClickListener() {
                    @Override
                    public void onCustomClick(View v) {
                        UiUtils.hideKeyboard(AgeGroupPage.this.activity);
                        showRegionPicker();
                    }
                });
            } catch (Exception e) {
                regionView.setText(tips);
                regionView.setOnClickListener(new CustomClickListener() {
                    @Override
                    public void onCustomClick(View v) {
                        UiUtils.hideKeyboard(AgeGroupPage.this.activity);
                        showRegionPicker();
                    }
                });
            }
        }
    }

    /**
     * The tap is logged even when nothing opens. With zero or one region there is nothing to
     * choose, so the picker is skipped. A pick updates region and index, then reloads the grid and
     * the label.
     */
    private void showRegionPicker() {
        Monitor.getInstance().traceUserAction("child_protection2", "child_protection_region");
        if (getRegions().size() <= 1) {
            return;
        }
        RegionPickerDialog dialog = new RegionPickerDialog(this.activity, selectedIndex, getRegions(), new RegionPickerDialog.OnRegionSelectedListener() {
            @Override
            public void onRegionSelected(int index, KeyValue country) {
                Logger3.logDebug("index:" + index + ", country:" + country.value);
                AgeGroupPage.this.selectedRegion = country;
                AgeGroupPage.this.selectedIndex = index;
                refreshAgeGroups();
                updateRegionText();
            }
        });
        dialog.show();
    }

    /**
     * The privileges map needs an entry for every key the picker can offer, because the returned
     * config's ageStages are read at once.
     */
    private void refreshAgeGroups() {
        selectedGroup = SdkContext.getPolicy().getPrivileges().get(selectedRegion.key);
        adapter.setItems(selectedGroup.ageStages);
        adapter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = this.activity.getLayoutInflater().inflate(R.layout.netease_mpay_oversea__lvu_age_group_view, container, false);
        regionView = (TextView) layout.findViewById(R.id.netease_mpay_oversea__lvu_region);
        // A valid session shows the region row. The same flag later decides whether the label is
        // filled in and which confirmation text is used.
        boolean showRegion = SdkContext.getPolicy().isValidSession();
        regionView.setVisibility(showRegion ? View.VISIBLE : View.GONE);
        View closeButton = layout.findViewById(R.id.netease_mpay_oversea__lvu_close);
        if (closeButton != null) {
            // In PAY_REGISTER_LVU mode the close button always shows. Otherwise
            // isBirthdayCloseHidden makes it INVISIBLE, which keeps its layout space.
            // onBackPressed applies the same rule.
            if (loginData.mode != LoginScene.PAY_REGISTER_LVU) {
                closeButton.setVisibility(SdkContext.getInstance().isBirthdayCloseHidden() ? View.INVISIBLE : View.VISIBLE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
            }
            closeButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View view) {
                    // 监控.
                    String tag = "child_protection_close";
                    Monitor.getInstance().traceUserAction("child_protection2", tag);

                    String confirmText = ResourceUtil.getString(AgeGroupPage.this.activity, R.string.netease_mpay_oversea__confirm_sure);
                    String cancelText = ResourceUtil.getString(AgeGroupPage.this.activity, R.string.netease_mpay_oversea__confirm_cancel);
                    String msg = ResourceUtil.getString(AgeGroupPage.this.activity, R.string.netease_mpay_oversea__lvu_agegroup_close_tips);
                    // Only the confirm button aborts the login. Cancel has no listener, so the
                    // user stays on the page.
                    DialogHelper.DialogBuilder.createDialog(AgeGroupPage.this.activity, msg, confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            abortLogin();
                        }
                    }, cancelText, null).show();
                }
            });
        }
        // Region and config are resolved before the adapter is built, because the adapter takes
        // selectedGroup.ageStages directly.
        selectedRegion = getRegions().get(selectedIndex);
        selectedGroup = SdkContext.getPolicy().getPrivileges().get(selectedRegion.key);

        recyclerView = (RecyclerView) layout.findViewById(R.id.netease_mpay_oversea__lvu_age_groups);
        // The grid has 3 columns in landscape and 2 in portrait. The same count goes to the
        // spacing decoration so its gaps line up with the columns.
        int spanCount = UiUtils.isLandscape(this.activity) ? 3 : 2;
        recyclerView.setLayoutManager(new GridLayoutManager(this.activity, spanCount));
        int right = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__spacing_10);
        int bottom = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__spacing_5);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, right, bottom));
        adapter = new AgeGroupAdapter(this.activity, selectedGroup.ageStages, new SuccessCallback<RegionConfig.AgeStage>() {
            @Override
            public void onSuccess(RegionConfig.AgeStage ageStage) {
                // The event tag embeds the stage's display text; for example, text "18+" gives
                // "child_protection_age_18+".
                String tag = String.format("child_protection_age_%s", ageStage.text);
                Monitor.getInstance().traceUserAction("child_protection2", tag);
                AnalyticsTracker.getInstance().logViewClicked(AgeGroupPage.this.activity, tag);
                showAgeConfirm(ageStage);
            }
        });
        recyclerView.setAdapter(adapter);

        if (showRegion) {
            updateRegionText();
        }

        TextView privacyView = (TextView) layout.findViewById(R.id.netease_mpay_oversea__policy_text);
        // The policy text row is hidden when the region code is empty. Otherwise the region code
        // string itself is parsed as tagged rich text.
        if (TextUtils.isEmpty(SdkContext.getPolicy().getRegionCode())) {
            privacyView.setVisibility(View.GONE);
        } else {
            renderPolicyText(activity, privacyView, SdkContext.getPolicy().getRegionCode());
        }
        // 监控.
        String tag = "child_protection_show";
        Monitor.getInstance().traceUserAction("child_protection2", tag);
        return layout;
    }

    @Override
    public boolean onBackPressed() {
        // When the close button is hidden by the rule in onCreateView, back is consumed and does
        // nothing, so the user must choose an age. True is returned in both branches, so back
        // never falls through to the default handling.
        if (loginData.mode != LoginScene.PAY_REGISTER_LVU && SdkContext.getInstance().isBirthdayCloseHidden()) {
            return true;
        }
        this.abortLogin();
        return true;
    }

    @Override
    public String getTitle() {
        return "child_protection2";
    }

    /**
     * Parses the SDK tags in privacyText into privacyView. Outbound link clicks open the page in
     * WebVerifyPage with extra query parameters, and the other link kinds are ignored. Any
     * Throwable while parsing falls back to showing the raw text.
     */
    private void renderPolicyText(Activity activity, TextView privacyView, String privacyText) {
        try {
            NtSdkTagParser.RichTextView richTextView = new NtSdkTagParser.RichTextView(privacyView, new NtSdkTagParser.OnInnerSpanClickListener() {
                @Override
                public boolean onOutLinkClicked(String url, String appId, String client) {
                    // 监控.
                    String tag = "child_protection_policy";
                    Monitor.getInstance().traceUserAction("child_protection2", tag);
                    AnalyticsTracker.getInstance().logViewClicked(AgeGroupPage.this.activity, tag);

                    // An empty url returns false, so the click is reported as not handled.
                    if (!TextUtils.isEmpty(url)) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        // birthday is always added with a null value. iso_code is added only once
                        // a region is selected.
                        params.put("birthday", null);
                        if (selectedRegion != null) {
                            params.put("iso_code", selectedRegion.key);
                        }
                        String newURL = TextHelper.appendQueryParams(url, params);
                        Logger3.logDebug("open:" + newURL);

                        TransmissionData.VerifyWebData transmissionData = new TransmissionData.VerifyWebData(newURL, AgeGroupPage.this.loginData.mode, null);
                        WebVerifyPage.launch(AgeGroupPage.this.activity, transmissionData);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onFFRulesClicked(String ffAppId) {
                }

                @Override
                public void onRealnameClicked() {
                }

                @Override
                public void onUrsRealnameClicked(String appId) {
                }
            });

            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(privacyText), NtSdkTagStyle.from(activity), richTextView);
        } catch (Throwable e) {
            e.printStackTrace();
            privacyView.setText(privacyText);
        }
    }

    /**
     * When the policy reports isLoginSuccess false, the tag is submitted at once with no dialog.
     * Otherwise a confirmation dialog names the age, plus the region when the session is valid.
     */
    private void showAgeConfirm(RegionConfig.AgeStage stage) {
        final String age = stage.text;
        final String tag = stage.key;

        // SdkContext.getPolicy().isAgeReconfirmEnabled() == false 则跳过二次确认.
        if (!SdkContext.getPolicy().isLoginSuccess()) {
            submitAgeGroup(tag);
        } else {
            int highlight = this.activity.getResources().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
            CharSequence msg;
            String text;
            if (SdkContext.getPolicy().isValidSession()) {
                text = ResourceUtil.getFormattedString(this.activity, R.string.netease_mpay_oversea__lvu_agegroup_region_date_reconfirm, selectedRegion.value, age);
                msg = text;
                // If coloring throws, msg keeps the plain text set just above, and in this branch
                // that text lacks the warning paragraph.
                try {
                    CharSequence sp = TextHelper.colorizeSpans(text, new int[]{highlight, highlight}, new String[]{selectedRegion.value, age});
                    msg = sp + "\n\n" + ResourceUtil.getString(this.activity, R.string.netease_mpay_oversea__lvu_agegroup_confirm_warn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Here the warning is joined before coloring, so the plain-text fallback still
                // includes it.
                text = ResourceUtil.getFormattedString(this.activity, R.string.netease_mpay_oversea__lvu_agegroup_date_reconfirm, age) + "\n\n" + ResourceUtil.getString(this.activity, R.string.netease_mpay_oversea__lvu_agegroup_confirm_without_region_warn);
                msg = text;
                try {
                    CharSequence sp = TextHelper.colorizeSpans(text, new int[]{highlight}, new String[]{age});
                    msg = sp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String cancelText = ResourceUtil.getString(this.activity, R.string.netease_mpay_oversea__confirm_cancel);
            String confirmText = ResourceUtil.getString(this.activity, R.string.netease_mpay_oversea__confirm_sure);

            AnalyticsTracker.getInstance().trackPageSwitch(this.activity, "child_protection_confirm");
            Monitor.getInstance().traceUserAction("child_protection_confirm", "child_protection_confirm_show");
            DialogHelper.DialogBuilder.createDialog(this.activity, msg, confirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // One extra event is logged when the confirmed tag equals the policy's default
                    // age tag.
                    if (tag.equals(SdkContext.getPolicy().getDefaultAgeTag())) {
                        AnalyticsTracker.getInstance().trackButtonClick(AgeGroupPage.this.activity, "child_protection_confirm", "child_protection_age_default");
                        Monitor.getInstance().traceUserAction("child_protection_confirm", "child_protection_age_default");
                    }
                    // 监控.
                    Monitor.getInstance().traceUserAction("child_protection_confirm", "child_protection_confirm_confirm");
                    AnalyticsTracker.getInstance().trackButtonClick(AgeGroupPage.this.activity, "child_protection_confirm", "child_protection_confirm_confirm");
                    // Submission happens only on confirm. Cancel just logs two events and leaves
                    // the user on the page.
                    submitAgeGroup(tag);
                }
            }, cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 监控.
                    Monitor.getInstance().traceUserAction("child_protection_confirm", "child_protection_confirm_cancel");
                    AnalyticsTracker.getInstance().trackButtonClick(AgeGroupPage.this.activity, "child_protection_confirm", "child_protection_confirm_cancel");
                }
            }).show();
        }
    }
}
