/* Stand-in for the Facebook SDK's profile. */
package com.facebook;

public class Profile {
}
