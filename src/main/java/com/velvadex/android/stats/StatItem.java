/*
 * Holds the data for one stat tile that StatsView reads; getIcon is a drawable resource id, and 0
 * means no icon.
 */
package com.velvadex.android.stats;

/**
 * One tile of a StatsView: an icon, a value and its label.
 */
public interface StatItem {

	int getIcon();

	String getValue();

	String getLabel();
}
