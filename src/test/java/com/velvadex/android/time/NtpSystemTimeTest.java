/*
 * Tests NtpSystemTime against a one-shot NTP server on a loopback UDP socket whose clock runs
 * AHEAD_MS ahead. A thread answers the first request with both timestamps set to local time plus
 * an hour. The test points ntpHost and ntpPort at the server, calls init(), and polls hasNtpTime()
 * up to 500 times, 10 ms apart. It expects currentTimeMillis() to come within one second of the
 * local clock plus an hour.
 */
package com.velvadex.android.time;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class NtpSystemTimeTest {

	private static final long AHEAD_MS = 3600 * 1000L;

	/** Writes Unix ms as an NTP timestamp: seconds since 1900, then the 32-bit fraction. */
	private static void putTimestamp(byte[] buffer, int offset, long ms) {
		long seconds = ms / 1000 + 2208988800L;
		// The milliseconds become a 32-bit binary fraction of a second: 500 ms gives (500 << 32) /
		// 1000 = 2^31.
		long fraction = ((ms % 1000) << 32) / 1000;
		for (int i = 0; i < 4; i++) {
			// The bytes are written big-endian, starting with bits 31 to 24; the byte cast keeps
			// only the low 8 bits of each shift.
			buffer[offset + i] = (byte) (seconds >>> (24 - 8 * i));
			buffer[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
		}
	}

	@Test
	public void initCorrectsTheClockByTheServersOffset() throws Exception {
		final DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread answer = new Thread(new Runnable() {
			public void run() {
				try {
					byte[] buffer = new byte[48];
					DatagramPacket request = new DatagramPacket(buffer, buffer.length);
					server.receive(request);
					long now = System.currentTimeMillis() + AHEAD_MS;
					buffer[0] = 0x1C;
					putTimestamp(buffer, 32, now);
					putTimestamp(buffer, 40, now);
					server.send(new DatagramPacket(buffer, buffer.length, request.getSocketAddress()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		answer.start();
		NtpSystemTime.ntpHost = "127.0.0.1";
		NtpSystemTime.ntpPort = server.getLocalPort();
		NtpSystemTime time = NtpSystemTime.getInstance();
		assertFalse(time.hasNtpTime());

		time.init();
		for (int i = 0; i < 500 && !time.hasNtpTime(); i++) {
			Thread.sleep(10);
		}
		// The socket is closed only after the wait, so the answer thread can still send while
		// init() runs.
		server.close();

		assertTrue(time.hasNtpTime());
		long error = time.currentTimeMillis() - (System.currentTimeMillis() + AHEAD_MS);
		assertTrue("off by " + error, Math.abs(error) < 1000);
	}
}
