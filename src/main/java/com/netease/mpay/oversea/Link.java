package com.netease.mpay.oversea;

/** A text with the page it opens, as the game config gives its terms and privacy links. */
public class Link {
    public final String text;
    public final String url;

    public Link(String text, String url) {
        this.text = text;
        this.url = url;
    }
}
