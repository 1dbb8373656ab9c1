/*
 * Holds one sample kind, fixed at construction, with min, max and avg aggregate strings that start
 * null until set; EMPTY is a type value like the others and gets no special handling here.
 */
package com.velvadex.android.api.data;

/**
 * Aggregate values of one kind of time series sample (heart rate, cadence, power), kept as the
 * strings the server is sent.
 */
public class TimeSeriesInfo {

	public enum TYPE {
		HEARTRATE, CADENCE, POWER, EMPTY
	}

	private final TYPE type;
	private String min;
	private String max;
	private String avg;

	public TimeSeriesInfo(TYPE type) {
		this.type = type;
	}

	public TYPE getType() {
		return type;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getAvg() {
		return avg;
	}
}
