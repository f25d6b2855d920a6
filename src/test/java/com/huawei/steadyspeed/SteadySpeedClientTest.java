package com.huawei.steadyspeed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls the library as the player does. With an RTT of 40 ms, 2000000 first
 * buffer bytes, a buffer size of 4 and 1000 ms of play time, the slow start
 * model puts the end of the initial buffer 120 ms after the start for
 * youtube, 120 + 2.5 * 40 ms for other sites and 160 + 300 (buffer delay)
 * + 2.5 * 40 ms for youku and migu.
 */
@RunWith(RobolectricTestRunner.class)
public class SteadySpeedClientTest {

	/*
	 * two samples before the start at 1000, then 100000 bytes every 100 ms
	 * up to 1600 and 50000 bytes every 100 ms up to 2000
	 */
	private static final String[] LOG = { "0,800", "100000,900", "300000,1000", "400000,1100", "500000,1200",
			"600000,1300", "700000,1400", "800000,1500", "900000,1600", "950000,1700", "1000000,1800",
			"1050000,1900", "1100000,2000" };

	/**
	 * JUnit makes a new instance per test, so each test starts with a fresh client, but calls
	 * within one test share it.
	 */
	private final SteadySpeedClient client = new SteadySpeedClient();

	/**
	 * First buffer bytes and buffer size stay fixed at the values the class comment's delays
	 * assume.
	 */
	private static DataInfo dataInfo(String site, String rtt, long playTime, long startTime) {
		DataInfo info = new DataInfo();
		info.setWebsiteName(site);
		info.setPingNumBytesVideoServerAvgRTT(rtt);
		info.setFirstBufRxBytesFromCreate(2000000);
		info.setInitialBufferSizeUserDefined(4);
		info.setCreate_to_play_time(playTime);
		info.setStartCreatetime(startTime);
		return info;
	}

	/**
	 * Loads the log into the shared client and then reads the rate, so a log the client keeps from
	 * an earlier call still counts.
	 */
	private int rate(String site, String rtt, long playTime, long startTime, int windowKB, String... log) {
		client.initTrafficArrayByLog(new ArrayList<String>(Arrays.asList(log)),
				dataInfo(site, rtt, playTime, startTime));
		return client.getInitBufPeekThr(windowKB);
	}

	@Test
	public void loadsTheNumericLinesOfALogAndKeepsThemForAShortOne() {
		// youtube, from the sample at 1200 to the last one
		assertEquals(6000, rate("youtube", "40", 1000, 1000, 0, "0,800", "bad line", "100000,900", "300000,1000",
				"400000,1100", "500000.5,1200.5", "x,1250", "600000,1300", "1100000,2000"));
		// Still 6000: this two-line log leaves the log loaded above in place.
		assertEquals(6000, rate("youtube", "40", 1000, 1000, 0, "1,2", "3,4"));
	}

	@Test
	public void estimatesTheRateAfterTheInitialBuffer() {
		String[] log = new String[101];
		for (int i = 0; i < log.length; i++) {
			// Sample i holds 25000 * i bytes at 1000 + 10 * i ms, so 2500 bytes per ms, or 20000
			// kbit/s.
			log[i] = (25000 * i) + "," + (1000 + 10 * i);
		}
		// 25000 bytes every 10 ms
		assertEquals(20000, rate("other", "40", 1000, 1000, 0, log));
		// At a constant rate, a fractional RTT must not change the result.
		assertEquals(20000, rate("other", "40.5", 1000, 1000, 0, log));
	}

	@Test
	public void startsTheRateWhereTheSiteEndsItsInitialBuffer() {
		// The buffer ends at 1120, so the rate runs from 500000 bytes at 1200 to 1100000 at 2000.
		// Bytes * 8 / ms gives kbit/s.
		assertEquals(600000 * 8 / 800, rate("youtube", "40", 1000, 1000, 0, LOG));
		// The buffer ends at 1220, so the rate starts at the sample at 1300.
		assertEquals(500000 * 8 / 700, rate("tencent", "40", 1000, 1000, 0, LOG));
		// The buffer ends at 1560, so the rate starts at the sample at 1600.
		assertEquals(200000 * 8 / 400, rate("youku", "40", 1000, 1000, 0, LOG));
		assertEquals(200000 * 8 / 400, rate("migu", "40", 1000, 1000, 0, LOG));
	}

	@Test
	public void dropsTheSamplesBeforeTheStartAndEndsTheWindowWindowKBPastIt() {
		// 600 KB past the sample at 1000 is 914400 bytes, first reached at 1700
		assertEquals(450000 * 8 / 500, rate("youtube", "40", 1000, 1000, 600, LOG));
	}

	@Test
	public void returnsZeroWhenTheRateCannotBeEstimated() {
		// the modelled delay (448 ms) is longer than the play time
		assertEquals(0, rate("tencent", "40", 400, 1000, 0, LOG));
		// no playback information
		client.initTrafficArrayByLog(new ArrayList<String>(Arrays.asList(LOG)), null);
		assertEquals(0, client.getInitBufPeekThr(0));
		assertEquals(0, rate("tencent", "n/a", 1000, 1000, 0, LOG));
		// no sample after the start
		assertEquals(0, rate("tencent", "40", 1000, 2000, 0, LOG));
		// two samples
		assertEquals(0, rate("tencent", "40", 1000, 1000, 0, "0,1000", "bad", "25000,1010"));
	}
}
