/* Stand-in for HMS's AuthHuaweiId (not served): a signed-in HUAWEI ID. */
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.Collections;
import java.util.Set;

public class AuthHuaweiId {
    private final String unionId, idToken;

    public AuthHuaweiId(String unionId, String idToken) {
        this.unionId = unionId;
        this.idToken = idToken;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * Always only openid, whatever was requested, where HMS reports the scopes actually granted.
     */
    public Set<Scope> getAuthorizedScopes() {
        return Collections.singleton(new Scope("openid"));
    }
}
