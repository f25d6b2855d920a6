package com.huawei.steadyspeed;

/**
 * Here is a <code>RateCalculator</code> class that estimates download delays
 * from the TCP slow-start behaviour.
 */

public final class RateCalculator {

	/** the magnification of RTT */
	double factor = 2.5;

	private int state = 0;

	/** the base value for udp rate calculation */
	double kilo = 1000d;

	/** extra delay added to the delay estimation */
	int extraDelay = 10;

	/** the normal link efficiency */
	double efficiency = 0.95d;

	/** the buffer delay, in milliseconds */
	int bufferDelay = 0;

	private static double min(double a, double b) {
		return a < b ? a : b;
	}

	// estimate the delay of downloading the extra bytes over TCP
	final int estimateExtraBytesDelay(RateParams param, double delay, double rate) {
		int res = 0;
		double udpRate = rate / this.kilo;
		// estimate the tcp ideal rate
		double maxTcpRate = param.mtu * 8 / (this.kilo * delay * Math.sqrt(param.tolerance));
		// A rate of 0 means no rate is known, so the TCP ideal rate is used instead.
		if (udpRate == 0)
			udpRate = maxTcpRate;
		double minTcpRate = min(maxTcpRate, udpRate);
		// Slow start here begins from packetCount segments, not initWindow.
		int kInt = (int) Math.ceil(Math.log(minTcpRate * delay * this.kilo / (param.packetCount * param.mtu * 8))
				/ Math.log(2));
		kInt = kInt < 0 ? 0 : kInt;

		double kIntBytes = Math.ceil(param.packetCount * (Math.pow(2, kInt) - 1) * param.mss / this.kilo);

		if (kIntBytes < param.extraBytes) {
			double curBytesLenBits = 8d * (param.extraBytes - kIntBytes);
			res = (int) Math.ceil(curBytesLenBits / (min(maxTcpRate, udpRate) * this.efficiency));
		}

		if (kIntBytes < param.extraBytes) {
			return (int) Math.ceil((res + (this.factor + Math.abs(kInt)) * delay));
		} else {
			// With extraBytes 53: 1000 * 53 / 2920 = 18.2, log2 rounds up to 5, giving 7.5 delays.
			return (int) Math
					.ceil((this.factor + Math.ceil(Math.log(this.kilo * param.extraBytes
							/ (param.mss * param.packetCount)) / Math.log(2)))
							* delay);
		}
	}

	// estimate the delay of filling the initial buffer over TCP
	final int estimateDelayMs(RateParams param, double rate, double rtt, double estimateRtt) {
		// Returns -1 for a non-positive rate or RTT; the search in InitBufferEstimator treats -1
		// as fitting any non-negative play time.
		if (rate <= 0 || rtt <= 0 || estimateRtt < 0)
			return -1;
		int res = 0;
		int initDelay = 0;
		double udpRate = rate / this.kilo;
		double buff_size_bytes_rate = (param.downloadBits * param.bufferSize) / 8d;
		// Only mode 0 with siteType 0 subtracts extraBytes and adds their download delay.
		if (param.mode == 0 && param.siteType == 0) {
			buff_size_bytes_rate = (param.downloadBits * (param.bufferSize) / 8d) - param.extraBytes;

			if (param.extraBytes > 0 && estimateRtt > 0) {
				initDelay = estimateExtraBytesDelay(param, estimateRtt, rate);
			}
		}

		// estimate the tcp ideal rate
		double maxTcpRate = (param.mtu * 8) / (this.kilo * rtt * Math.sqrt(param.tolerance));

		double minTcpRate = min(maxTcpRate, udpRate);
		int kInt = (int) Math.ceil(Math.log((minTcpRate * rtt * this.kilo) / (param.initWindow * param.mtu * 8))
				/ Math.log(2));
		kInt = kInt < 0 ? 0 : kInt;

		double kIntBytes = Math.ceil(param.initWindow * (Math.pow(2, kInt) - 1) * param.mss / this.kilo);

		// The cast covers the whole product here, so the fractional RTT is kept.
		int rttCount = (int) (kInt * rtt);
		double checkK = buff_size_bytes_rate;

		int normalTime = 0;
		if (kIntBytes < checkK) {
			double curBytesLenBits = 8d * (buff_size_bytes_rate - kIntBytes);
			normalTime = (int) Math.ceil(curBytesLenBits / (min(udpRate, maxTcpRate) * this.efficiency));
		}

		// initialization
		if (param.mode == 0) {
			if (kIntBytes < checkK) {
				res = (int) (Math.ceil(normalTime + rttCount + this.factor * rtt)
						+ initDelay + this.extraDelay);
			} else {
				res = (int) Math.ceil((this.factor + Math.ceil(Math.abs(Math.log(this.kilo
						* buff_size_bytes_rate / (param.mss * param.initWindow))
						/ Math.log(2)))) * rtt + initDelay + this.extraDelay);
			}
		} else if (param.mode == 1) {
			if (kIntBytes < checkK) {
				res = (int) (Math.ceil(normalTime + rttCount) + this.extraDelay);
			} else {
				res = (int) Math.ceil(Math.ceil(Math.abs(Math.log(this.kilo
						* buff_size_bytes_rate / (param.mss * param.initWindow) + 1)
						/ Math.log(2))) * rtt + this.extraDelay);
			}
		}

		return res;
	}

}
