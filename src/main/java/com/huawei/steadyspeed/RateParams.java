package com.huawei.steadyspeed;

/**
 * Defaults shared by RateCalculator and InitBufferEstimator; with these, initWindow * mtu * 8 is
 * 120000 and sqrt(tolerance) about 0.00316.
 */
public final class RateParams {
	/** loss rate used in the TCP rate estimate */
	double tolerance = 0.00001;

	/** Maximum Transmission Unit (MTU), in bytes */
	int mtu = 1500;

	/** Maximum Segment Size (MSS), in bytes */
	int mss = 1460;

	/** the initial number of transferred packets */
	int initWindow = 10;

	/** transferred packets count used for the buffer delay estimate */
	int packetCount = 2;

	/** calculation mode, 0 or 1 */
	int mode = 0;

	/** site type, 0: youku or migu; 1: other sites; 2: youtube */
	int siteType = 0;

	/** download bits derived from the first buffer bytes */
	double downloadBits = 0;

	/** user-defined initial buffer size */
	int bufferSize = 4;

	int offset = 0;

	/** extra bytes subtracted from the initial buffer size */
	float extraBytes = 53;
}
