package com.huawei.steadyspeed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: estimates the rate of a traffic log as a player would. Robolectric
 * stands in for the Android app. Run with
 * mvn -q test -Dtest=SteadySpeedExample -Dlog=FILE -Dsite=youku -Drtt=40 ...
 */
@RunWith(RobolectricTestRunner.class)
public class SteadySpeedExample {

	@Test
	public void run() throws IOException {
		// Files.readAllLines throws IOException if the log file is missing.
		ArrayList<String> traffic = new ArrayList<String>(
				Files.readAllLines(Paths.get(System.getProperty("log", "src/test/resources/sample-traffic.log"))));
		DataInfo dataInfo = new DataInfo();
		dataInfo.setWebsiteName(System.getProperty("site", "youku"));
		dataInfo.setPingNumBytesVideoServerAvgRTT(System.getProperty("rtt", "40"));
		// Long.getLong and Integer.getInteger fall back to the default when the property is unset
		// or not a number.
		dataInfo.setFirstBufRxBytesFromCreate(Long.getLong("firstBufBytes", 2000000));
		dataInfo.setInitialBufferSizeUserDefined(Integer.getInteger("bufferSize", 4));
		dataInfo.setCreate_to_play_time(Long.getLong("playTime", 1000));
		dataInfo.setStartCreatetime(Long.getLong("startTime", 1000));

		SteadySpeedClient client = new SteadySpeedClient();
		client.initTrafficArrayByLog(traffic, dataInfo);
		// A window of 0 is the default case used throughout the tests.
		System.out.println("rate: " + client.getInitBufPeekThr(Integer.getInteger("window", 0)) + " kbit/s");
	}
}
