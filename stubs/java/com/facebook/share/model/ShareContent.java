/* Stand-in for the Facebook SDK's share content: what is shared, kept for the tests to read. */
package com.facebook.share.model;

public abstract class ShareContent {
}
