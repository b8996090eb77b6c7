/*
 * Plain holder for two Link values, accountProfile and guestProfile, in public fields.
 */
package com.netease.mpay.oversea;

public class ProtocolConfig {
    public Link accountProfile;
    public Link guestProfile;
}
