package com.huawei.steadyspeed;

import java.util.ArrayList;

/**
 * Wrapper over the InitBufferEstimator singleton, so every client instance reads and writes the
 * same traffic samples and playback information.
 */
public class SteadySpeedClient {

	/**
	 * Initializes the traffic array from the traffic log received in the
	 * streaming process.
	 * 
	 * @param traffic traffic log lines, each "traffic,time"
	 * @param dataInfo playback information
	 */
	public void initTrafficArrayByLog(ArrayList<String> traffic,
			DataInfo dataInfo) {
		InitBufferEstimator.getInstance().loadTrafficLog(traffic, dataInfo);
	}

	/**
	 * Uses traffic peak analysis to calculate the rate after the initial
	 * buffer phase.
	 * 
	 * @param bufferPeekWindowSize length of the buffer peek window
	 * @return the estimated rate, 0 if it cannot be calculated
	 */
	public int getInitBufPeekThr(int bufferPeekWindowSize) {
		return InitBufferEstimator.getInstance().computeInitBufPeekTime(bufferPeekWindowSize);
	}
	
	}
