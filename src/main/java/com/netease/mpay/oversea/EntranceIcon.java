package com.netease.mpay.oversea;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** An entry's icon: the packaged drawable named by a prefix and the entry's key, on an image or above a label. */
public class EntranceIcon {
    public final boolean enabled;
    private final String name;

    public EntranceIcon(String prefix, Entrance entrance) {
        this.name = prefix + entrance.key;
        this.enabled = entrance.status != 1;
    }

    public void bind(View view, int width, int height) {
        int id = ResourceUtil.getResourceIdByType(name, "drawable");
        if (id == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(id);
        } else if (view instanceof TextView) {
            Drawable icon = ResourceUtil.getResources2().getDrawable(id);
            icon.setBounds(0, 0, width, height);
            ((TextView) view).setCompoundDrawables(null, icon, null, null);
        }
    }
}
