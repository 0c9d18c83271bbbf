/*
 * Callback with one no-argument method, dataChange, for signalling that data has changed.
 */
package com.dornelio.fasttao.ui.order;

public interface PriceChange {
	public void dataChange();
}
