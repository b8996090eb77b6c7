/*
 * Shows a loading layout with no title. When a started activity returns, the host activity takes
 * on that activity's result code and data and finishes.
 */
package com.netease.mpay.oversea;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoadingFragment extends BasePage {

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.netease_mpay_oversea__loading_layout, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the child result before finish so that the host's caller receives the same code
        // and data.
        activity.setResult(resultCode, data);
        activity.finish();
    }

}
