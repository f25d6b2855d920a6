/*
 * Plain mutable record of one playback session, read by InitBufferEstimator after loadTrafficLog
 * stores it; computeInitBufPeekTime may write the RTT field back.
 */
package com.huawei.steadyspeed;

public class DataInfo {
	/**
	 * Multiplied by 8 and divided by 4000, this gives downloadBits, so 500000 bytes yields 1000.
	 */
	private long FirstBufRxBytesFromCreate;
	private int InitialBufferSizeUserDefined;
	/**
	 * Must be non-null before estimation, which calls equals on it.
	 */
	private String websiteName;
	private long create_to_play_time;
	/**
	 * Replaced by "0" when the estimator finds it non-numeric.
	 */
	private String pingNumBytesVideoServerAvgRTT;
	/**
	 * Samples before this time are dropped, and it is the base of the window start time.
	 */
	private long startCreatetime;

	public long getFirstBufRxBytesFromCreate() {
		return FirstBufRxBytesFromCreate;
	}

	public void setFirstBufRxBytesFromCreate(long firstBufRxBytesFromCreate) {
		FirstBufRxBytesFromCreate = firstBufRxBytesFromCreate;
	}

	public int getInitialBufferSizeUserDefined() {
		return InitialBufferSizeUserDefined;
	}

	public void setInitialBufferSizeUserDefined(int initialBufferSizeUserDefined) {
		InitialBufferSizeUserDefined = initialBufferSizeUserDefined;
	}

	public String getWebsiteName() {
		return websiteName;
	}

	public void setWebsiteName(String websiteName) {
		this.websiteName = websiteName;
	}

	public long getCreate_to_play_time() {
		return create_to_play_time;
	}

	public void setCreate_to_play_time(long create_to_play_time) {
		this.create_to_play_time = create_to_play_time;
	}

	public String getPingNumBytesVideoServerAvgRTT() {
		return pingNumBytesVideoServerAvgRTT;
	}

	public void setPingNumBytesVideoServerAvgRTT(
			String pingNumBytesVideoServerAvgRTT) {
		this.pingNumBytesVideoServerAvgRTT = pingNumBytesVideoServerAvgRTT;
	}

	public long getStartCreatetime() {
		return startCreatetime;
	}

	public void setStartCreatetime(long startCreatetime) {
		this.startCreatetime = startCreatetime;
	}
}
