/*
 * A result callback that also supplies and refreshes the current login scene.
 */
package com.netease.mpay.oversea;

public interface LoginSessionHost extends ResultCallback4{
    LoginScene getSession();
    void refreshSession();
}
