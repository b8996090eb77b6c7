/* Stand-in for the LINE SDK's LineApiResponse (not served). */
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final R data;

    public LineApiResponse(R data) {
        this.data = data;
    }

    public R getResponseData() {
        return data;
    }
}
