/*
 * A one-method sink: the SDK hands each UsageInformation it records to collect.
 */
package com.fenvarex.appdetox.core;

import com.fenvarex.appdetox.sdk.core.reader.model.UsageInformation;

/**
 * Takes the usage sessions that the SDK records.
 */
public interface Collector {

	void collect(UsageInformation usage);
}
