/*
 * Mutable holder of usage statistics fields with a no-argument constructor; every field starts at
 * zero or null.
 */
package com.fenneLin.http;

/**
 * Usage statistics as AppStorage stores them in statisticsinfo.json.
 */
public final class StatisticsInfo {
	public long startTime;
	public long endTime;
	public String apiKey;
	public String imei;
	public String lastSubmit;

	public StatisticsInfo() {
	}
}
