package com.snail.statistic.update;

/**
 * Common type of the listeners that VersionUtil reports the end of an update check to.
 */
public interface UpdateListener {
}
