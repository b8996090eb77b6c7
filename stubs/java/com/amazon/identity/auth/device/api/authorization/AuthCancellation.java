/* Stand-in for Login with Amazon's AuthCancellation (not served). */
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}
