/*
 * Holds a single search record string, with no behaviour.
 */
package com.velmerex.search;

public class SearchHistory {
	public String searchRecord;
}
