/*
 * Builds the body of the protocol dialog and pages its long text. onCreateView inflates a layout
 * looked up by resource name, sets the logo and button labels, and wires either one confirm button
 * or accept/reject buttons to EventCallback with the protocol id and version. The text is cut into
 * StaticLayout pages sized to the measured ProtocolView: the first page is built on the first
 * pre-draw, and later pages only when nextPage reaches them. mShowedFirstCharPos tracks where the
 * shown page starts in the full text, so openLink can map a tap back to a URLSpan. onCreateView
 * must run before any paging, because paging reads mDialogInfo and the views it binds.
 */
package com.netease.ntunisdk.external.protocol.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ntunisdk.external.protocol.Scene;
import com.netease.ntunisdk.external.protocol.data.GlobalInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolProp;
import com.netease.ntunisdk.external.protocol.utils.L;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class ContentView implements ProtocolView.OnPageListener {

    private static final String TAG = "ContentView";

    /**
     * Scaled by mDialogInfo.mDensity in initTextPage, so at density 3.0 the paint size is 39 px.
     */
    private static final int TEXT_PAINT_SIZE = 13;

    public static final int BOTTOM_ONE_BUTTON = 1;
    public static final int BOTTOM_TWO_BUTTON = 2;

    private View mView;

    private Scene mScene;

    private ProtocolProp mProtocolProp;

    private int mProtocolType;

    private ProtocolInfo mProtocolInfo;

    private boolean mIsSubProtocol;

    private EventCallback mEventCallback;

    private Spanned mContentText;
    /**
     * URL of the protocol this one was opened from; the confirm button of a sub-protocol and
     * openLink use it to go back.
     */
    private String mParent;

    private ContentDialog.DialogInfo mDialogInfo;

    //以下为分页数据

    private ProtocolView mContentTextView;

    private TextView  mPageTextView;

    private ImageView mPrePageBtn, mNextPageBtn;

    private TextPaint mTextPaint;

    /**
     * Offset in mContentText of the first char of the page on screen. nextPage adds the length of
     * the page it leaves, and prePage subtracts the length of the page it returns to.
     */
    private int mShowedFirstCharPos;

    /**
     * End offset of the text already cut into pages; the next page built by crateTextPage starts
     * here.
     */
    private int mShowedLastCharPos;

    /**
     * Built pages in order, where index = page number - 1, so prePage can reuse them without
     * rebuilding.
     */
    private ArrayList<StaticLayout> mPageList;

    private URLSpan[] mUrlSpans;

    private boolean mHasNextPage;

    /**
     * 1-based page number; mTotalPage stays 0 until crateTextPage or hasNextPage fixes it.
     */
    private int mCurPage;
    private int mTotalPage;
    private int mTextViewHeight;
    private int mTextViewWidth;
    private int mContentTextLength;

    /**
     * Layout of the whole text at view width; it is used only to find page-break offsets through
     * getLineEnd.
     */
    private StaticLayout unShowWholeLayout;
    /**
     * Lines per page, derived from the view height in crateTextPage.
     */
    private int pageLine = 0;
    /**
     * Makes the pre-draw listener run initTextPage only once until resetParams clears it again.
     */
    private boolean mInitPageFlag = false;

    private boolean isRTL = false;
    private int mViewStyle;

    public ContentView(Scene scene, ProtocolProp protocolProp, int protocolType, ProtocolInfo protocolInfo, boolean isSubProtocol
            , Spanned contentText, URLSpan[] urlSpans, String parent, int viewStyle) {
        mScene = scene;
        mProtocolProp = protocolProp;
        mProtocolType = protocolType;
        mIsSubProtocol = isSubProtocol;
        mProtocolInfo = protocolInfo;
        mUrlSpans = urlSpans;
        mContentText = contentText;
        mParent = parent;
        mViewStyle = viewStyle;
        // textAlign 2 means right-to-left: the arrows swap roles and the page counter is written
        // in reverse.
        isRTL = (protocolInfo.textAlign == 2);
        resetParams();
    }

    /**
     * Returns paging to its unbuilt state, so the next pre-draw rebuilds every page from offset 0;
     * mContentText must not be null here.
     */
    public void resetParams() {
        mInitPageFlag = false;
        pageLine = 0;
        mTotalPage = 0;
        mCurPage = 1;

        mShowedLastCharPos = 0;
        mShowedFirstCharPos = 0;
        mHasNextPage = true;

        mContentTextLength = mContentText.length();

        if(mPageList != null && !mPageList.isEmpty()) {
            mPageList.clear();
            mPageList = null;
        }

        unShowWholeLayout = null;
    }

    public int getViewStyle(){
        return mViewStyle;
    }

    public View onCreateView(Context context, ContentDialog.DialogInfo info, EventCallback callback) {
        mDialogInfo = info;
        mEventCallback = callback;

        // Layout, ids and drawables are all resolved by name at runtime through getResId, so the
        // names must match the app's resources.
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(context).inflate(getResId(context, "uni_p_view", "layout"), null);

        {
            // Protocol types 1 and 2 get their own logo; any other type keeps the logo the layout
            // declares.
            if (1 == mProtocolType) {
                ImageView logoView = (ImageView) contentView.findViewById(getResId(context, "uni_p_logo_iv", "id"));
                logoView.setImageResource(getResId(context, "unisdk_protocol_logo_long", "drawable"));
            } else if (2 == mProtocolType){
                ImageView logoView = (ImageView) contentView.findViewById(getResId(context, "uni_p_logo_iv", "id"));
                logoView.setImageResource(getResId(context, "unisdk_protocol_logo_envoy", "drawable"));
            }
        }

        // 替换各个button的文案信息
        GlobalInfo info1 = mProtocolInfo.globalInfo;
        // Each label is replaced only when the server text is non-empty; otherwise the layout's
        // default text stays.
        if (info1 != null) {
            if (!TextUtils.isEmpty(info1.confirm)) {
                ((Button)contentView.findViewById(getResId(context, "uni_p_confirm_btn", "id"))).setText(info1.confirm);
            }

            if (!TextUtils.isEmpty(info1.accept)) {
                ((Button)contentView.findViewById(getResId(context, "uni_p_accept_btn", "id"))).setText(info1.accept);
            }

            if (!TextUtils.isEmpty(info1.reject)) {
                ((Button)contentView.findViewById(getResId(context, "uni_p_reject_btn", "id"))).setText(info1.reject);
            }
        }

        // 显示同意提示行的描述文本
        if ("1".equals(mProtocolProp.getShowAgreeLineFlag())) {
            String desc1 = mProtocolProp.getAgreeLineText();
            if (!TextUtils.isEmpty(desc1)) {
                TextView agreeLineTextView = contentView.findViewById(getResId(context, "protocol_agree_tv", "id"));
                if (agreeLineTextView != null) {
                    agreeLineTextView.setVisibility(View.VISIBLE);
                    agreeLineTextView.setText(desc1);
                }
            }
        }

        // Style 1 shows a single confirm button; any other value shows the accept/reject pair.
        if (mViewStyle == 1) {
            contentView.findViewById(getResId(context,"uni_p_confirm_ll","id")).setVisibility(View.VISIBLE);
            contentView.findViewById(getResId(context,"uni_p_accept_ll","id")).setVisibility(View.GONE);
            contentView.findViewById(getResId(context,"uni_p_reject_ll","id")).setVisibility(View.GONE);
            Button confirmBtn = (Button) contentView.findViewById(getResId(context, "uni_p_confirm_btn", "id"));

            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A sub-protocol's confirm returns to its parent page, while a top-level one
                    // closes the flow with result code 0.
                    if(mIsSubProtocol) {
                        L.d(TAG, "parent:" + mParent);
                        if(mEventCallback != null) {
                            mEventCallback.back(mParent);
                        }
                    } else {
                        if(mEventCallback != null) {
                            JSONObject jsonObject = new JSONObject();
                            // A failed put is ignored, so finish still runs with whatever fields
                            // made it into the JSON.
                            try {
                                jsonObject.put("protocolId", mProtocolInfo.id);
                                jsonObject.put("protocolVersion", mProtocolInfo.version);
                            } catch (Exception e) {

                            }
                            mEventCallback.finish(0, jsonObject);
                        }
                    }
                }
            });
        } else {
            contentView.findViewById(getResId(context,"uni_p_confirm_ll","id")).setVisibility(View.GONE);
            contentView.findViewById(getResId(context,"uni_p_accept_ll","id")).setVisibility(View.VISIBLE);
            contentView.findViewById(getResId(context,"uni_p_reject_ll","id")).setVisibility(View.VISIBLE);

            Button acceptBtn = (Button) contentView.findViewById(getResId(context, "uni_p_accept_btn", "id"));
            Button rejectBtn = (Button) contentView.findViewById(getResId(context, "uni_p_reject_btn", "id"));

            acceptBtn.setVisibility(View.VISIBLE);
            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEventCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("protocolId", mProtocolInfo.id);
                            jsonObject.put("protocolVersion", mProtocolInfo.version);
                        } catch (Exception e) {

                        }
                        // Accept reports result code 1, with the same id/version payload as
                        // confirm.
                        mEventCallback.finish(1, jsonObject);
                    }
                }
            });

            rejectBtn.setVisibility(View.VISIBLE);
            rejectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEventCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("protocolId", mProtocolInfo.id);
                            jsonObject.put("protocolVersion", mProtocolInfo.version);
                        } catch (Exception e) {

                        }
                        // Reject reports result code 2.
                        mEventCallback.finish(2, jsonObject);
                    }
                }
            });
        }

        mPageTextView = contentView.findViewById(getResId(context, "uni_p_page_tv", "id"));
        // In RTL the left arrow moves forward, so the page turn follows the reading direction.
        if(isRTL) {
            mNextPageBtn = contentView.findViewById(getResId(context, "uni_p_left_btn", "id"));
            mPrePageBtn = contentView.findViewById(getResId(context, "uni_p_right_btn", "id"));
        } else {
            mPrePageBtn = contentView.findViewById(getResId(context, "uni_p_left_btn", "id"));
            mNextPageBtn = contentView.findViewById(getResId(context, "uni_p_right_btn", "id"));
        }

        // These buttons and ProtocolView's page listener call the same methods; those methods do
        // nothing while their button is not visible.
        mNextPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        mPrePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prePage();
            }
        });

        mContentTextView = contentView.findViewById(getResId(context, "uni_p_tv", "id"));
        mContentTextView.setRTL(isRTL);
        // setTextDirection exists only from API 17, so older devices rely on the direction set on
        // each page layout.
        if(isRTL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mContentTextView.setTextDirection(TextView.TEXT_DIRECTION_RTL);
        }
        mContentTextView.addOnPageListener(this);

        ViewTreeObserver observer = mContentTextView.getViewTreeObserver();
        // By pre-draw time the text view has been measured, so initTextPage can read its real
        // width and height. Returning true lets the frame draw, and mInitPageFlag stops repeat
        // runs on later frames.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                initTextPage();
                return true;
            }
        });
        mView = contentView;
        return contentView;
    }

    public View getView() {
        return mView;
    }

    public String getParent() {
        return mParent;
    }

    public boolean isSubProtocol() {
        return mIsSubProtocol;
    }

    private void initTextPage() {

        if (mInitPageFlag) {
            return;
        }
        mInitPageFlag = true;

        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // Links in the page layouts are drawn in this color, because the pages use this paint
        // rather than the TextView's.
        mTextPaint.linkColor = Color.parseColor("#23b260");

        float textSize = mDialogInfo.mDensity * TEXT_PAINT_SIZE;
        L.d(TAG, "textSize = " + textSize);
        mTextPaint.setTextSize(textSize);

        // If the height fits no full line, crateTextPage returns null and the view keeps its
        // current layout.
        mTextViewWidth = mContentTextView.getMeasuredWidth();
        mTextViewHeight = mContentTextView.getMeasuredHeight();

        L.d(TAG, String.format("textSize:%f,mTextViewWidth = %d,mTextViewHeight = %d", textSize, mTextViewWidth, mTextViewHeight));

        mPageList = new ArrayList<StaticLayout>();

        // Builds page 1 and, on this first call, works out pageLine and mTotalPage.
        StaticLayout nextLayout = crateTextPage();

        if (nextLayout != null) {
            mContentTextView.setLayout(nextLayout);
        }

        mPrePageBtn.setVisibility(View.INVISIBLE);

        // If page 1 already used all the text, hasNextPage sets mTotalPage to 1 and the next arrow
        // is hidden.
        mHasNextPage = hasNextPage();

        updatePageText();

        if (!mHasNextPage) {
            mNextPageBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In RTL, page 2 of 5 is written "5/2", so read right to left it still gives current/total.
     */
    private void updatePageText() {
        if (isRTL) {
            mPageTextView.setText(mTotalPage + "/" + mCurPage);
        } else {
            mPageTextView.setText(mCurPage + "/" + mTotalPage);
        }
    }

    /**
     * Pages before the current one are always cached, so going back never builds a layout.
     */
    @Override
    public void prePage() {
        if (mPrePageBtn.getVisibility() != View.VISIBLE) {
            return;
        }
        mCurPage--;
        updatePageText();
        StaticLayout preLayout = null;
        try {
            preLayout = mPageList.get(mCurPage - 1);
        } catch (Exception e) {

        }

        if (preLayout != null) {
            // Pages are contiguous slices of the text. Returning from page 2 (start 400) to a
            // 400-char page 1 gives start 0.
            mShowedFirstCharPos -= preLayout.getText().length();
            mContentTextView.setLayout(preLayout);
        }
        if (mCurPage == 1) {
            mPrePageBtn.setVisibility(View.INVISIBLE);
        }
        // Stepping back from the last page is the only case where the next arrow was hidden, so it
        // is shown again.
        if (mTotalPage > 0 && mCurPage == mTotalPage - 1) {
            mNextPageBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * index is a char offset within the shown page. The first URLSpan whose range holds the
     * whole-text offset wins, with both span ends inclusive. For example, a page starting at 800
     * with a tap at 15 checks offset 815.
     */
    @Override
    public void openLink(int index) {
        if (mUrlSpans == null || mUrlSpans.length <= 0) {
            return;
        }

        final int wholeOff = mShowedFirstCharPos + index;
        L.d(TAG,"wholeOff  = " + wholeOff);

        if(wholeOff >= mContentTextLength) {
            return;
        }

        URLSpan urlSpan = null;
        for (URLSpan item : mUrlSpans) {
            int spanStart= mContentText.getSpanStart(item);
            int spanEnd = mContentText.getSpanEnd(item);
            L.d(TAG,"spanStart  = " + spanStart);
            L.d(TAG,"spanEnd  = " + spanEnd);
            if(wholeOff >= spanStart && wholeOff <= spanEnd) {
                urlSpan = item;
                break;
            }
        }
        if (urlSpan != null) {
            String url = urlSpan.getURL();
            L.d(TAG, "url = " + url);

            if(!TextUtils.isEmpty(url)) {
                url = url.trim();
            }
            // A URL that names a known protocol opens in-dialog, either going back if it is the
            // parent or pushing the child page; any other URL goes to the browser.
            ProtocolInfo info = mProtocolInfo.findProtocolByUrl(url);

            if (info != null) {
                if(mEventCallback != null) {

                    if(url.equals(mParent)) {
                        mEventCallback.back(mParent);
                    } else {
                        mEventCallback.next(mScene, info, 1);
                    }
                }
            } else {
                if(mEventCallback != null) {
                    mEventCallback.openBrowser(url);
                }
            }
        }
    }

    /**
     * Pages are built lazily: an index miss in mPageList means this page was never shown, so
     * crateTextPage builds it from mShowedLastCharPos.
     */
    @Override
    public void nextPage() {

        if (mNextPageBtn.getVisibility() != View.VISIBLE) {
            return;
        }
        mCurPage++;

        updatePageText();

        StaticLayout curLayout = null;
        try {
            curLayout = mPageList.get(mCurPage - 1);
        } catch (IndexOutOfBoundsException e) {
            // 该页尚未生成, 现在创建
            curLayout = crateTextPage();
        }catch (Exception e) {
        }

        if (curLayout != null) {
            // The outgoing page's length must be read before setLayout replaces it, or
            // mShowedFirstCharPos would skip the wrong amount.
            mShowedFirstCharPos += mContentTextView.getLayout().getText().length();
            mContentTextView.setLayout(curLayout);
        }

        // When mTotalPage is still unknown, hasNextPage checks the remaining text and may fix
        // mTotalPage at this page.
        if (mTotalPage > 0) {
            if (mCurPage == mTotalPage) {
                mNextPageBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            mHasNextPage = hasNextPage();
            if (!mHasNextPage) {
                mNextPageBtn.setVisibility(View.INVISIBLE);
            }
        }
        if (mCurPage >= 2) {
            mPrePageBtn.setVisibility(View.VISIBLE);
        }
    }

    private StaticLayout crateTextPage() {

        if (mTotalPage == 0) {

            unShowWholeLayout = new StaticLayout(mContentText, mTextPaint, mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true);

            pageLine = unShowWholeLayout.getLineForVertical(mTextViewHeight);
            L.d(TAG, "pageLine ==== " + pageLine);
            // 每页少显示一行
            if (pageLine > 1) {
                pageLine--;
            }
            if (pageLine <= 0) {
                return null;
            }
            mTotalPage = unShowWholeLayout.getLineCount() / pageLine;
            if (unShowWholeLayout.getLineCount() % pageLine != 0) {
                mTotalPage++;
            }

            int lineEndPos = unShowWholeLayout.getLineEnd((mTotalPage - 1) * pageLine) ;
            if (lineEndPos >= mContentTextLength) {
                mTotalPage--;
            } else {
                CharSequence unCreateText = safeSubSequence(mContentText, lineEndPos, mContentTextLength);
                if(unCreateText == null) {
                    mTotalPage--;
                } else {
                    String text1 = unCreateText.toString();
                    if (TextUtils.isEmpty(text1)) {
                        mTotalPage--;
                    } else if (TextUtils.isEmpty(text1.replace("\n", "").trim())) {
                        mTotalPage--;
                    }
                }
            }
        }

        int unShowWholeLayoutEnd = -1;
        try {
            // getLineEnd past the last line throws, leaving -1; that and the last page both take
            // the rest of the text, so no tail is lost.
            unShowWholeLayoutEnd = unShowWholeLayout.getLineEnd(mCurPage * pageLine);
        } catch (Exception e) {
        }

        if (unShowWholeLayoutEnd != -1 && unShowWholeLayoutEnd <= mContentTextLength && mCurPage != mTotalPage) {

        } else {
            unShowWholeLayoutEnd = mContentTextLength;
        }
        CharSequence curPageText = safeSubSequence(mContentText, mShowedLastCharPos, unShowWholeLayoutEnd);

        StaticLayout retLayout = null;
        // API 23+ sets text direction through the builder. Older versions use the constructor and,
        // for RTL on API 18+, set the private mTextDir field by reflection, printing and ignoring
        // any failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(curPageText, 0, curPageText.length(), mTextPaint, mTextViewWidth);
            builder.setTextDirection(isRTL ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.FIRSTSTRONG_LTR);
            builder.setIncludePad(true);
            builder.setLineSpacing(0, 1.0f);
            retLayout = builder.build();
        }else {
            retLayout = new StaticLayout(curPageText, 0, curPageText.length(), mTextPaint, mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true);
            if(isRTL) {
                try {
                    Field f = StaticLayout.class.getDeclaredField("mTextDir");
                    f.setAccessible(true);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        f.set(retLayout, TextDirectionHeuristics.RTL);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        // Appending here keeps list index equal to page number - 1, because nextPage calls this
        // only for the page just past the cache.
        mPageList.add(retLayout);
        mShowedLastCharPos = unShowWholeLayoutEnd;

        return retLayout;
    }

    /**
     * Reports false once all text is paged or only whitespace is left, and then fixes mTotalPage
     * at the current page.
     */
    private boolean hasNextPage() {
        //最后一页
        if (mShowedLastCharPos >= mContentTextLength) {
            L.d(TAG, "mShowedLastCharPos =" + mShowedLastCharPos);

            mTotalPage = mCurPage;
            return false;
        }

        CharSequence unShowWholeText = safeSubSequence(mContentText, mShowedLastCharPos, mContentTextLength);

        if (unShowWholeText == null || TextUtils.isEmpty(unShowWholeText.toString().trim())) {
            L.d(TAG, "unShowWholeText is empty");
            mTotalPage = mCurPage;
            return false;
        }

        return true;
    }

    /**
     * Resources.getIdentifier returns 0 when the name is not found in the app package.
     */
    private int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Returns null instead of throwing when start and end fall outside the text or are out of
     * order.
     */
    private CharSequence safeSubSequence(Spanned text, int start, int end) {
        CharSequence retStr = null;
        try {
            retStr = text.subSequence(start, end);
        } catch (Exception e) {
        }

        return retStr;
    }

    public String getKey() {
        // 用url字段作为界面的唯一Key
        return mProtocolInfo.url;
    }
}
