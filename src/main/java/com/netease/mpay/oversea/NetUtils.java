/*
 * Helpers for the request layer. They build URL-encoded query strings, read a stream into bytes,
 * and fetch network time from an NTP server to judge whether the local clock is off. A birth-date
 * range check is also here. The time and date checks return lenient answers when they fail.
 */
package com.netease.mpay.oversea;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class NetUtils {
    
    public static String buildQueryString(ArrayList<NameValue> params) {
        // Returns null, not an empty string, for a null or empty list, and also if UTF-8 encoding
        // is unavailable.
        if (params == null || params.isEmpty()) {
            return null;
        }

        try {
            return buildQueryString(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
    
    // Local clock counts as synced when within six hours of network time
    static boolean isClockSynced() {
        try {
            Calendar local = Calendar.getInstance();
            // The network time falls back to local time when the query fails, so the difference is
            // then about 0 and the clock counts as synced.
            long diff = Math.abs(getNetworkTime() - local.getTimeInMillis());
            // Six hours is 6 * 3600 * 1000 = 21,600,000 ms.
            return diff < 6 * 3600 * 1000L;
        } catch (Exception fatal) {
            return true;
        }
    }

    static String buildQueryString(ArrayList<NameValue> list, String encoding) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); ++i) {
            NameValue p = list.get(i);
            // The separator is written before the null check, so a skipped pair still leaves its
            // ampersand. For example, a=1, then (b, null), then c=3 gives a=1&&c=3.
            if (i != 0) {
                builder.append("&");
            }
            if (p.getName() == null || p.getValue() == null) {
                continue;
            }
            builder.append(URLEncoder.encode(p.getName(), encoding));
            builder.append("=");
            builder.append(URLEncoder.encode(p.getValue(), encoding));
        }
        return builder.toString();
    }

    static byte[] readAllBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int bytesRead;
        // Reads in 16 KB chunks until the end of the stream; the stream is not closed here.
        while ((bytesRead = stream.read(buffer, 0, buffer.length)) != -1) {
            b.write(buffer, 0, bytesRead);
        }
        b.flush();
        return b.toByteArray();
    }

    static long getNetworkTime() {
        try {
            NtpClient client = new NtpClient();
            return client.queryTime("time.google.com");
        } catch (Exception e) {
            Calendar local = Calendar.getInstance();
            return local.getTimeInMillis();
        }
    }
    
    public static boolean isValidBirthDate(int year, int month, int day) {
        try
        {
            Calendar current = Calendar.getInstance();
            Calendar local = Calendar.getInstance();
            local.set(year, month - 1, day);
            // A date after now is rejected. For a current year Y, year Y-100 passes because Y+1 >
            // Y, while Y-101 fails.
            int err = current.compareTo(local);
            if (err < 0) {
                return false;
            }
            
            return year + 101 > current.get(Calendar.YEAR);
        }
        catch (Exception e)
        {
            return true;
        }
    }
}
