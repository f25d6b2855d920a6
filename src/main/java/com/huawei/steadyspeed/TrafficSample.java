/*
 * Pairs a cumulative traffic count with its timestamp, parsed from one "traffic,time" log line;
 * toString prints both.
 */
package com.huawei.steadyspeed;

public final class TrafficSample {
	/* information of total traffic */
	public long traffic;
	/* system timestamp */
	public long time;

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("traffic: ").append(traffic);
		builder.append(" time: ").append(time);
		return builder.toString();
	}
}
