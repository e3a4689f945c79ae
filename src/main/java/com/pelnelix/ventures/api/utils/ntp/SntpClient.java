/*
 * requestTime sends one 48-byte client packet stamped with the local transmit time. It reads the
 * server's receive and transmit stamps and derives the clock offset and the round trip. The
 * results stay in instance fields, and the getters hold meaningful values only after a true
 * return. The offline window is static, shared by all instances and threads.
 */
package com.pelnelix.ventures.api.utils.ntp;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Simple SNTP client (RFC 4330): asks one server for the time over UDP port 123.
 * When a host can't be resolved or the network is unreachable, every request fails at once for
 * the next 30 seconds, so that a caller trying a list of servers offline does not wait on each.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    /**
     * Byte offsets of the server's receive and transmit stamps within the packet.
     */
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /** Seconds from 1900-01-01 (NTP) to 1970-01-01 (Unix). */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
    private static final long OFFLINE_MS = 30 * 1000;

    /**
     * Compared with elapsedRealtime, so changes to the wall clock do not shorten or stretch the
     * backoff.
     */
    private static volatile long offlineUntil;

    /**
     * Server time in ms at the answer; current server time later is ntpTime + (elapsedRealtime() -
     * ntpTimeReference).
     */
    private long ntpTime;
    private long ntpTimeReference;
    /**
     * Elapsed ticks minus the time the server held the packet.
     */
    private long roundTripTime;

    /**
     * @return true when the server answered within timeoutMs; the time is then in getNtpTime().
     */
    public boolean requestTime(String host, int timeoutMs) {
        if (SystemClock.elapsedRealtime() < offlineUntil) {
            return false;
        }
        DatagramSocket socket = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMs);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // Mode 3 in the low 3 bits and version 3 in bits 3 to 5: 3 | 24 = 27.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            // The wall clock stamps the packet, while elapsedRealtime measures the interval so
            // that a clock change during the exchange does not distort it.
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            // Reuses the request buffer; the answer overwrites the bytes that were sent.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // Blocks up to timeoutMs; a timeout is an IOException, not a SocketException, so it
            // starts no backoff.
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Derived from ticks instead of reading the wall clock again.
            long responseTime = requestTime + (responseTicks - requestTicks);

            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // For example, 120 ms of ticks with the server holding the packet 20 ms gives 100.
            roundTripTime = responseTicks - requestTicks - (transmitTime - receiveTime);
            // With request 1000, receive 1600, transmit 1620 and response 1120, the offset is (600
            // + 500) / 2 = 550, so ntpTime = 1670.
            long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            ntpTimeReference = responseTicks;
            return true;
        } catch (UnknownHostException | SocketException e) {
            // A name that cannot be resolved, or a socket error such as an unreachable network,
            // starts the 30 s window.
            offlineUntil = SystemClock.elapsedRealtime() + OFFLINE_MS;
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // Null when resolution failed before the socket was made.
            if (socket != null) {
                socket.close();
            }
        }
    }

    /** Server time in ms since 1970 at the moment of the answer. */
    public long getNtpTime() {
        return ntpTime;
    }

    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    public long getRoundTripTime() {
        return roundTripTime;
    }

    private static long read32(byte[] buffer, int offset) {
        // Big-endian unsigned 32-bit read; the first byte is widened to long before << 24, so a
        // set high bit stays positive.
        return ((long) (buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
                | ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // Seconds since 1900 minus (365*70+17)*86400 = 2208988800, times 1000, plus the fraction
        // scaled from 1/2^32 s to ms: 0x80000000 gives 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        // Milliseconds scaled to 1/2^32 s: 500 ms gives 0x80000000.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        // The lowest fraction byte is random, which moves the stamp by at most 255/2^32 s, under
        // 60 ns.
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
