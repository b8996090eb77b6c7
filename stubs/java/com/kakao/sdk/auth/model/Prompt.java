/* Stand-in for the Kakao SDK's Prompt (not served). */
package com.kakao.sdk.auth.model;

public enum Prompt {
    LOGIN
}
