/*
 * Stand-in for the VK SDK's share dialog builder: keeps what is shared; the VK wall can't be reached here, so
 * showing the dialog reports an error to the listener.
 */
package com.vk.sdk.dialogs;

import android.app.FragmentManager;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialogBuilder {
    public CharSequence text;
    public String linkTitle;
    public String link;
    public VKUploadImage[] images;
    private VKShareDialog.VKShareDialogListener listener;

    public VKShareDialogBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialogBuilder setAttachmentLink(String title, String link) {
        this.linkTitle = title;
        this.link = link;
        return this;
    }

    public VKShareDialogBuilder setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialog.VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        if (listener != null) {
            listener.onVkShareError(new VKError("the VK wall can't be reached"));
        }
    }
}
