/*
 * Receives an upload's result code and the file's name from NetRequest.
 */
package com.netease.androidcrashhandler.callback;

public interface NTEventOccurCallBack {
    void onNTEventOccurCallBack(int event, String data);
}
