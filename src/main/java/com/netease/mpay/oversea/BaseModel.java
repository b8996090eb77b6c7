package com.netease.mpay.oversea;

/** The base of the login SDK's models and of the requests that answer no model. */
public class BaseModel {
}
