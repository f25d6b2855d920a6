package com.huawei.steadyspeed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared singleton; the sample list is static, so every caller sees the last loaded log, and
 * computeInitBufPeekTime trims that list in place.
 */
public final class InitBufferEstimator {

	/* traffic samples parsed from the log */
	private static List<TrafficSample> trafficArray = new CopyOnWriteArrayList<TrafficSample>();
	/* playback information of the current session */
	private DataInfo dataInfo;
	/*generate this initBufferEstimator class singleton object */
	private static final InitBufferEstimator instance = new InitBufferEstimator();

	public static InitBufferEstimator getInstance() {
		return instance;
	}

	/**this method use regex to judge str data if is numeric*/
	private static boolean isNumeric(String str) {
		// Accepts only unsigned decimals such as "12" or "3.5"; "-1", "1e3" and padded values
		// fail.
		Pattern pattern = Pattern.compile("^\\d+(\\.\\d+)?$");
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads the traffic log into the traffic array. Lines that are not two
	 * numeric values separated by a comma are skipped. The array is only
	 * replaced when the log has at least three lines and dataInfo is set.
	 * @param traffic traffic log lines, each "traffic,time"
	 * @param dataInfo playback information
	 */
	public final void loadTrafficLog(final ArrayList<String> traffic, DataInfo dataInfo) {
		// Stored before the checks, so a rejected log still replaces dataInfo while the earlier
		// samples stay.
		this.dataInfo = dataInfo;
		if (traffic == null || traffic.size() < 3 || dataInfo == null) {
			return;
		}
		List<TrafficSample> newtrafficArray = new ArrayList<TrafficSample>();

		for (int i = 0; i < traffic.size(); i++) {
			TrafficSample trafficSample = new TrafficSample();
			String[] tmpArray = traffic.get(i).split(",");
			if (tmpArray.length >= 2 && tmpArray[0] != null && isNumeric(tmpArray[0]) && tmpArray[1] != null
					&& isNumeric(tmpArray[1])) {
				// The cast truncates: "1500.9" becomes 1500.
				trafficSample.time = (long) Double.parseDouble(tmpArray[1]);
				trafficSample.traffic = (long) Double.parseDouble(tmpArray[0]);
				newtrafficArray.add(trafficSample);
			}
		}

		
		trafficArray = newtrafficArray;
	}
	
	/**
	 * Computes the rate after the initial buffer phase using traffic peak
	 * analysis.
	 * @param bufferPeekWindowLength the length of the buffer peek window
	 * @return the estimated rate, 0 if it cannot be calculated
	 */
	public final int computeInitBufPeekTime(final int bufferPeekWindowLength) {
		// vaildated the array's size, if is not valid just return.
		if (null == trafficArray || trafficArray.size() < 3 || null == dataInfo) {
			return 0;
		}
		long timestamp = dataInfo.getStartCreatetime();

		// drop the samples before the start create time
		List<TrafficSample> editedTrafficArray = trafficArray;
		if (editedTrafficArray != null && editedTrafficArray.size() >= 3) {
			int numberCount = 0;
			int k = 0;

			// Keeps the last sample at or before the start time as the new first one: times
			// 100,200,300 with start 250 drop one sample. A start before all samples, or at or
			// past the last, drops nothing.
			if (timestamp < editedTrafficArray.get(1).time && timestamp > editedTrafficArray.get(0).time) {
			} else {
				for (k = 0; k < editedTrafficArray.size() - 1; k++) {

					if (timestamp >= editedTrafficArray.get(k).time && timestamp < editedTrafficArray.get(k + 1).time) {
						numberCount = k;

					}
				}

				if (numberCount > 0) {
					for (k = 0; k < numberCount; k++) {
						editedTrafficArray.remove(0);
					}
				}
			}
		}

		// find the end index of the peek window
		List<TrafficSample> staticTrafficArray = trafficArray;
		int size = staticTrafficArray.size() - 1;
		int reIndex = size;
		// Walks back to the last sample whose growth over sample 0 is under window << 10 (window 4
		// gives 4096); the end index is the next one, capped at the last index.
		if (staticTrafficArray.size() >= 3 && (bufferPeekWindowLength > 0)) {
			for (int i = staticTrafficArray.size() - 1; i > 0; i--) {
				long delta = staticTrafficArray.get(i).traffic - staticTrafficArray.get(0).traffic;

				if (delta < (bufferPeekWindowLength << 10)) {
					reIndex = i + 1;
					break;
				}
			}
			if (reIndex >= size) {
				reIndex = size;
			}
		} else {
			reIndex = size;
		}
		int index = reIndex;

		// the rate needs at least one sample after the first one
		if (index == 0) {
			index = 1;
		}
		RateParams param = new RateParams();
		RateCalculator calculator = new RateCalculator();
		// Long division happens before the double conversion: 500000 bytes gives 4000000 / 4000 =
		// 1000.
		param.downloadBits = ((dataInfo.getFirstBufRxBytesFromCreate()) << 3) / 4000;
		param.bufferSize = dataInfo.getInitialBufferSizeUserDefined();
		if (dataInfo.getWebsiteName().equals("youtube")) {
			param.siteType = 2;
		} else if (dataInfo.getWebsiteName().equals("youku") || dataInfo.getWebsiteName().equals("migu")) {
			param.siteType = 0;
		} else {
			param.siteType = 1;
		}
		if (dataInfo.getWebsiteName().equals("youtube")) {
			param.mode = 1;
		} else {
			param.mode = 0;
		}

		// Writes "0" back into dataInfo so the parses below succeed.
		if (!isNumeric(dataInfo.getPingNumBytesVideoServerAvgRTT())) {
			dataInfo.setPingNumBytesVideoServerAvgRTT("0");
		}

		// avg rtt
		double avg_rtt = Double.parseDouble(dataInfo.getPingNumBytesVideoServerAvgRTT());

		// estimate_rtt
		double estimate_rtt = Double.parseDouble(dataInfo.getPingNumBytesVideoServerAvgRTT());
		
		long bufferSizeMilliTime = 0;
		int time = (int) dataInfo.getCreate_to_play_time();

		// estimate buffer size use the estimate_rtt
		int m3u8DownloadLatency = 0;
		int estimateBufferSize = (int) (param.downloadBits * (param.bufferSize) / 8);
		Log.d("InitBuffer", estimateBufferSize + "");
		if (param.siteType == 0) {
			estimateBufferSize = (int) ((param.downloadBits * (param.bufferSize) / 8) - param.extraBytes);
			if (param.extraBytes > 0 && estimate_rtt > 0) {
				// A rate of 0 makes estimateExtraBytesDelay fall back to its TCP ideal rate.
				m3u8DownloadLatency = calculator.estimateExtraBytesDelay(param, estimate_rtt, bufferSizeMilliTime);
			}
		}
		Log.d("m3u8DownloadLatency", m3u8DownloadLatency + "");
		/*
		 * estimate the tcp ideal rate
		 */
		double tcpRate = (param.mtu * 8) / (calculator.kilo * avg_rtt * Math.sqrt(param.tolerance));
		Log.d("TcpRate", tcpRate + "");
		/*
		 * estimate the rwnd, cwnd, k
		 */
		int kInt = (int) Math.ceil(Math
				.log((tcpRate * avg_rtt * calculator.kilo) / (param.initWindow * param.mtu * 8))
				/ Math.log(2));
		kInt = kInt < 0 ? 0 : kInt;
		Log.d("RttNum", kInt + "");
		double kIntBytes = Math
				.ceil(param.initWindow * (Math.pow(2, kInt) - 1) * param.mss
						/ calculator.kilo);
		Log.d("HaveInitBuffer", kIntBytes + "");
		// The cast binds to avg_rtt only: 35.7 with kInt 3 gives 105.
		int rttCount = (int) avg_rtt * kInt;
		double checkK = estimateBufferSize;
		double normalTime = 0;
		if (kIntBytes < checkK) {
			double curBytesLenBits = 8 * (estimateBufferSize - kIntBytes);
			normalTime = Math.ceil(curBytesLenBits / (tcpRate * calculator.efficiency));
		}
		Log.d("normalTime", normalTime + "");

		/*
		 * initialization
		 */
		int delayTime = 0;
		// delayTime only decides whether the search below runs; when it exceeds the play time the
		// method returns 0.
		if (param.mode == 0) {
			if (kIntBytes < checkK) {
				delayTime = (int) (Math.ceil(normalTime + rttCount + calculator.factor * avg_rtt)
						+ m3u8DownloadLatency + calculator.extraDelay);
			} else {
				delayTime = (int) Math.ceil(
						(calculator.factor + Math.ceil(Math.abs(Math.log(calculator.kilo * estimateBufferSize
								/ (param.mss * param.initWindow)) / Math.log(2)))) * avg_rtt
						+ m3u8DownloadLatency
						+ calculator.extraDelay);
			}
		} else if (param.mode == 1) {
			if (kIntBytes < checkK) {
				delayTime = (int) (Math.ceil(normalTime + rttCount) + calculator.extraDelay);
			} else {
				delayTime = (int) Math.ceil(Math.ceil(Math.abs(Math
						.log(calculator.kilo * estimateBufferSize / (param.mss * param.initWindow) + 1)
								/ Math.log(2)))
						* avg_rtt
						+ calculator.extraDelay);
			}
		}

		// search, coarse to fine, for the first value whose estimated delay fits the play time
		int minBufferRate = 0;
		int playInitBuffer = time;
		if (delayTime > playInitBuffer) {
			minBufferRate = -1;
		} else {
			// Each pass climbs until the delay fits, then steps back one stride for a finer one.
			// If rate 1 already fits, the step-backs make the result negative and the method
			// returns 0.
			double estimate_byte = 1;
			while (calculator.estimateDelayMs(param, estimate_byte, avg_rtt, estimate_rtt) > playInitBuffer) {
				estimate_byte += 10000;
			}
			estimate_byte -= 10000;
			while (calculator.estimateDelayMs(param, estimate_byte, avg_rtt, estimate_rtt) > playInitBuffer) {
				estimate_byte += 1000;
			}
			estimate_byte -= 1000;
			while (calculator.estimateDelayMs(param, estimate_byte, avg_rtt, estimate_rtt) > playInitBuffer) {
				estimate_byte += 100;
			}
			estimate_byte -= 100;
			while (calculator.estimateDelayMs(param, estimate_byte, avg_rtt, estimate_rtt) > playInitBuffer) {
				estimate_byte += 10;
			}
			estimate_byte -= 10;
			while (calculator.estimateDelayMs(param, estimate_byte, avg_rtt, estimate_rtt) > playInitBuffer) {
				estimate_byte += 1;
			}

			minBufferRate = (int) estimate_byte;
			calculator.bufferDelay = calculator.estimateExtraBytesDelay(param, estimate_rtt, estimate_byte);
		}
		
		/*start calculating init peek*/		
		playInitBuffer = 0;

		if (minBufferRate > 0) {
			int minBufferDurationRtt = (int) avg_rtt;
			minBufferDurationRtt = minBufferRate * minBufferDurationRtt;

			// Integer division by 120000: rate 6000 at RTT 50 gives 300000 / 120000 = 2, so one
			// round. Products under 240000 give no positive round, and the method returns 0.
			int minBufferRttRound = (int) Math.ceil(Math.log(minBufferDurationRtt
					/ (param.initWindow * param.mtu * 8))
					/ Math.log(2));
			if (minBufferRttRound > 0) {
				if (dataInfo.getWebsiteName().equals("youku") || dataInfo.getWebsiteName().equals("migu")) {
					playInitBuffer = minBufferRttRound
							* (int) avg_rtt;
					playInitBuffer += calculator.bufferDelay;
				} else {
					playInitBuffer = minBufferRttRound
							* (int) avg_rtt;

				}
			}
		}


		if (playInitBuffer == 0) {
			return 0;
		}
		long playInitBufferBeginTime = dataInfo.getStartCreatetime() + playInitBuffer;

		// youtube do not use the rtt calculation
		if (dataInfo.getWebsiteName().equals("youtube")) {
		} else if (isNumeric(dataInfo.getPingNumBytesVideoServerAvgRTT())) {
			// Compound assignment truncates the double: factor 2.5 at RTT 50 adds 125.
			playInitBufferBeginTime += calculator.factor * avg_rtt;
		}

		return calcRate(playInitBufferBeginTime, index);
	}

	private static int calcRate(long baseTimeStamp, int reIndex) {
		// Starts from the first sample, excluding the last, at or after the base time. Rate is
		// traffic difference times 8 over time difference: 125000 over 1000 gives 1000.
		for (int i = 0; i < trafficArray.size() - 1; i++) {
			if (trafficArray.get(i).time >= baseTimeStamp) {
				long traffic_d = trafficArray.get(reIndex).traffic - trafficArray.get(i).traffic;
				long time_d = trafficArray.get(reIndex).time - trafficArray.get(i).time;
				if (time_d == 0 || traffic_d == 0) {
					return 0;
				}

				int rate = (int) ((traffic_d << 3) * 1000L / (1000L * time_d));

				return rate;
			}
		}
		return 0;
	}
}
