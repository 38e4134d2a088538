/*
 * Update listener whose check-finished callback receives a message string.
 */
package com.snail.statistic.update;

public interface ActiveCheckUpdateListener extends UpdateListener {

	public void onCheckFinished(String message);
}
