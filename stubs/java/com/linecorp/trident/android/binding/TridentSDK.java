/* Stand-in for the LINE Game SDK's entry class (not served): its presence is what tells the app the SDK is there. */
package com.linecorp.trident.android.binding;

public class TridentSDK {
}
