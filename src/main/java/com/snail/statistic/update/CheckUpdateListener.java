/*
 * Update listener told, with no arguments, that an update check has finished.
 */
package com.snail.statistic.update;

public interface CheckUpdateListener extends UpdateListener {

	public void onCheckFinished();
}
