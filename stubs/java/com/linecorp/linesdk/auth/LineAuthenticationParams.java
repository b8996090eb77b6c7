/* Stand-in for the LINE SDK's LineAuthenticationParams (not served). */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
    public static class Builder {
        /**
         * Ignores the scopes, which LINE's builder keeps.
         */
        public Builder scopes(List<Scope> scopes) {
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams();
        }
    }
}
