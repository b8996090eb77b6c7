/*
 * Wraps a single token string passed to the constructor.
 */
package com.netease.mpay.oversea;

/**
 * 登录数据模型
 */
public class TokenData extends BaseModel {

    public TokenData(String token){
        this.token = token;
    }

    /**
     * 用户token信息
     */
    public String token;
}
