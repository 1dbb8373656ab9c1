/*
 * Keeps one process-wide offset between the local clock and an SNTP server. init sends a single
 * query on a new thread. query computes the offset from the server's receive and transmit
 * timestamps and the local send and reply times. currentTimeMillis adds the offset to
 * System.currentTimeMillis, and hasNtpTime tells whether any query has succeeded. A failed query
 * changes neither field, so an offset from an earlier success remains.
 */
package com.velvadex.android.time;

import com.velvadex.android.common.MmfLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The system clock corrected by the offset an SNTP server reports. Until a query succeeds, and
 * after one fails, the system time stands uncorrected.
 */
public class NtpSystemTime {

	/** The NTP server queried by init(); the system properties ntp.host and ntp.port set it. */
	public static String ntpHost = System.getProperty("ntp.host", "pool.ntp.org");
	/**
	 * Both are public and mutable, and init's thread reads their values at the moment it runs.
	 */
	public static int ntpPort = Integer.getInteger("ntp.port", 123);

	private static final int TIMEOUT_MS = 5000;
	// Seconds from the NTP era (1900) to the Unix epoch (1970).
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	private static NtpSystemTime instance;

	/**
	 * Both fields are volatile, and the offset is written before the flag, so a reader that sees
	 * hasNtpTime true also sees its offset.
	 */
	private volatile boolean hasNtpTime = false;
	private volatile long offsetMs = 0;

	public static synchronized NtpSystemTime getInstance() {
		if (instance == null) {
			instance = new NtpSystemTime();
		}
		return instance;
	}

	/**
	 * Queries the server on a thread of its own, so a server that never answers holds up no other
	 * request; the offset is updated when the answer comes.
	 */
	public void init() {
		// Each call starts another thread and another query; the last query to succeed sets the
		// offset.
		new Thread(new Runnable() {
			@Override
			public void run() {
				query(ntpHost, ntpPort);
			}
		}, "NtpSystemTime").start();
	}

	public boolean hasNtpTime() {
		return hasNtpTime;
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis() + offsetMs;
	}

	private void query(String host, int port) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// Caps the wait for a reply at 5 seconds; a timeout is an IOException and leaves the
			// fields unchanged.
			socket.setSoTimeout(TIMEOUT_MS);
			byte[] buffer = new byte[48];
			// Leap indicator 0, version 3, mode 3 (client).
			buffer[0] = 0x1B;
			long requestTime = System.currentTimeMillis();
			socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), port));
			// The reply overwrites the request in the same 48-byte buffer.
			socket.receive(new DatagramPacket(buffer, buffer.length));
			long responseTime = System.currentTimeMillis();

			// Bytes 32 and 40 hold the server's receive and transmit timestamps.
			long receiveTime = readTimestamp(buffer, 32);
			long transmitTime = readTimestamp(buffer, 40);
			// The offset is the mean of the two one-way differences. With request 1000, server
			// receive 1500, server transmit 1510 and reply 1020, it is (500 + 490) / 2 = 495 ms
			// ahead.
			offsetMs = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
			hasNtpTime = true;
		} catch (IOException e) {
			MmfLogger.warn("NTP query to " + host + " failed, keeping the system time", e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/** Reads a 64-bit NTP timestamp (seconds since 1900, then a 32-bit fraction) as Unix ms. */
	private static long readTimestamp(byte[] buffer, int offset) {
		long seconds = readUnsigned32(buffer, offset);
		long fraction = readUnsigned32(buffer, offset + 4);
		// The fraction counts units of 2^-32 s, so fraction × 1000 >>> 32 gives milliseconds; a
		// fraction of 2^31 gives 500.
		return (seconds - SECONDS_1900_TO_1970) * 1000 + (fraction * 1000L >>> 32);
	}

	private static long readUnsigned32(byte[] buffer, int offset) {
		// Masking with 0xFFL prevents sign extension, so a first byte of 0x80 yields 2147483648
		// rather than a negative number.
		return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
				| ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
	}
}
