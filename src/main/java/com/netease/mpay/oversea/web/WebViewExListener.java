/*
 * The host app's single callback interface for WebViewEx. It inherits every bridge callback from
 * InjectedJsInterface and adds page start, finish, error, URL-override and title callbacks that
 * WebViewEx's two clients forward.
 */
package com.netease.mpay.oversea.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewExListener extends InjectedJsInterface {


     void onPNLogin(String userData);
     void onVerify(String data);

     void openLinkInNativeBrowser(String openLinkInNativeBrowser);

     void postMsgToNative(String msg);

     void onReceivedError(WebView webview, int errorCode, String description, String failingUrl);

     void onPageStarted(WebView webview, String url, Bitmap favicon);

     void onPageFinished(WebView webview, String url);

     /**
      * Returning true cancels the WebView's own loading of that URL.
      */
     boolean shouldOverrideUrlLoading(WebView webview, String url);

     void onReceivedTitle(WebView webview, String title);

}
