/*
 * Asks an NTP server for the time over UDP port 123 with one 48-byte client packet, checks the
 * reply, and returns the local time corrected by the computed clock offset. A single buffer
 * carries both request and reply. Timestamps are kept in a long[8] in milliseconds: 0 originate, 1
 * receive, 2 transmit, 3 local arrival, 4 and 5 raw root delay and dispersion, 6 stratum, 7
 * elapsedRealtime at arrival. Any rejected reply, timeout or network error surfaces as an
 * IOException, and the socket is closed in every case.
 */
package com.netease.mpay.oversea;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {
    /**
     * Largest round-trip network delay accepted, in ms.
     */
    private static int serverResponseDelayMax = 750;

    /**
     * Socket read timeout in ms. When it expires, receive throws SocketTimeoutException, an
     * IOException.
     */
    private static int timeoutMillis = 30 * 1000;

    /**
     * Root delay and dispersion limits in ms, compared after fromFixedPoint conversion.
     */
    private static float rootDelayMax = 100;

    private static float rootDispersionMax = 100;

    // 16.16 fixed-point seconds to milliseconds
    private double fromFixedPoint(long value) {
        // 16.16 seconds divided by 65536 gives seconds, so dividing by 65.536 gives ms. For
        // example, raw 65536 becomes 1000 ms, and the 100 ms limit matches a raw value of about
        // 6554.
        return ((double) value) / 65.536d;
    }

    private long correctedTime(long[] response) {
        long theta = computeOffset(response);
        return response[3] + theta;
    }

    private long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUint32(buffer, offset);
        long fraction = readUint32(buffer, offset + 4);
        // NTP counts seconds from 1900, which is 2208988800 s before the Unix epoch, and the
        // fraction is in units of 2^-32 s. For example, seconds 2208988801 with fraction
        // 0x80000000 gives 1000 + 500 = 1500 ms.
        return ((seconds - 2208988800L) * 1000L) + ((fraction * 1000L) / 0x100000000L);
    }

    /**
     * Returns the current time in milliseconds, corrected by the server's offset.
     */
    public synchronized long queryTime(String ntpServer) throws IOException {
        DatagramSocket socket = null;
        try {
            byte[] buffer = new byte[48];
            InetAddress address = InetAddress.getByName(ntpServer);
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // First byte 0x1B sets leap indicator 0, version 3 and mode 3 (client).
            setRequestHeader(buffer);

            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            // The client timestamp goes in the transmit field. The server echoes it back as the
            // originate time at offset 24, which the checks below use.
            writeTimestamp(buffer, 40, requestTime);

            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMillis);
            socket.send(request);

            long[] response = new long[8];
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            // The reply overwrites the request bytes in the same buffer.
            socket.receive(reply);
            response[7] = SystemClock.elapsedRealtime();

            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            // The arrival time is the wall time at send plus monotonic elapsed ticks, so a clock
            // jump during the round trip does not skew it. For example, 1000000 + 80 gives
            // 1000080.
            long responseTime = requestTime + (response[7] - requestTicks);

            response[0] = originateTime;
            response[1] = receiveTime;
            response[2] = transmitTime;
            response[3] = responseTime;
            // Offsets 4 and 8 hold the root delay and the root dispersion as unsigned 32-bit
            // values.
            response[4] = (long) readUint32(buffer, 4);
            response[5] = (long) readUint32(buffer, 8);
            response[6] = (long) (buffer[1] & 0xff);

            double rootDelay = fromFixedPoint(response[4]);
            if (rootDelay > rootDelayMax)
                throw new IOException("Invalid NTP response: rootDelay > rootDelayMax");
            double rootDispersion = fromFixedPoint(response[5]);
            if (rootDispersion > rootDispersionMax)
                throw new IOException("Invalid NTP response: rootDispersion > rootDispersionMax");
            byte mode = (byte) (buffer[0] & 7);
            // Only server (4) and broadcast (5) replies are accepted.
            if ((mode != 4) && (mode != 5))
                throw new IOException("Invalid NTP response: mode invalid");
            int stratum = buffer[1] & 255;
            // Stratum 0 (unspecified) and 16 and above (unsynchronized) are rejected.
            if ((stratum < 1) || (stratum > 15))
                throw new IOException("Invalid response from NTP server: mode stratum");
            byte leap = (byte) ((buffer[0] >> 6) & 3);
            // Leap indicator 3 means the server clock is not synchronized.
            if (leap == 3)
                throw new IOException("Invalid response from NTP server: unsynchronized");

            // Round-trip delay is (T4 - T1) - (T3 - T2). For T1=1000, T2=1040, T3=1045, T4=1100,
            // that is 100 - 5 = 95, which is under 750.
            if (Math.abs(responseTime - originateTime - (transmitTime - receiveTime)) >= serverResponseDelayMax)
                throw new IOException("Invalid NTP response: delay >= serverResponseDelayMax");
            // The echoed originate time must be within 10 s of the current local clock.
            long diffTime = Math.abs(originateTime - System.currentTimeMillis());
            if (diffTime >= 10 * 1000)
                throw new IOException("Invalid NTP response: time elapsed");

            return correctedTime(response);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private long computeOffset(long[] response) {
        // Offset is ((T2 - T1) + (T3 - T4)) / 2. With the numbers above, (40 - 55) / 2 = -7
        // because integer division truncates, so the corrected time is 1100 - 7 = 1093.
        return ((response[1] - response[0]) + (response[2] - response[3])) / 2;
    }

    private void setRequestHeader(byte[] buffer) {
        byte l = 0;
        buffer[0] = ((byte) (l << 6 | 3 << 3 | 3));
    }

    private void writeTimestamp(byte[] buffer, int offset, long timestamp) {
        long seconds = timestamp / 1000L;
        long milliseconds = timestamp - seconds * 1000L;
        seconds += 2208988800L;

        buffer[(offset++)] = ((byte) (int) (seconds >> 24));
        buffer[(offset++)] = ((byte) (int) (seconds >> 16));
        buffer[(offset++)] = ((byte) (int) (seconds >> 8));
        buffer[(offset++)] = ((byte) (int) (seconds >> 0));

        // Converts ms to a 2^-32 s fraction, so 500 ms gives 0x80000000. Only the top three bytes
        // are written, and the lowest byte is filled at random.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[(offset++)] = ((byte) (int) (fraction >> 24));
        buffer[(offset++)] = ((byte) (int) (fraction >> 16));
        buffer[(offset++)] = ((byte) (int) (fraction >> 8));

        buffer[offset] = ((byte) (int) (Math.random() * 255.0D));
    }

    private long readUint32(byte[] buffer, int offset) {
        byte b0 = buffer[offset];
        byte b1 = buffer[(offset + 1)];
        byte b2 = buffer[(offset + 2)];
        byte b3 = buffer[(offset + 3)];
        // Builds a big-endian unsigned 32-bit value in a long, so values above 2^31 stay positive.
        return ((long) toUnsigned(b0) << 24) + ((long) toUnsigned(b1) << 16) + ((long) toUnsigned(b2) << 8) + toUnsigned(b3);
    }

    private int toUnsigned(byte b) {
        return b & 0xff;
    }
}
