/*
 * Wraps one LoginResult3 in a JsonModel subclass and hands it back unchanged through getService.
 */
package com.netease.mpay.oversea;

public class ServiceWrapper extends JsonModel {
    private LoginResult3 service;

    public ServiceWrapper(LoginResult3 service) {
        this.service = service;
    }

    public LoginResult3 getService() {
        return service;
    }
}
