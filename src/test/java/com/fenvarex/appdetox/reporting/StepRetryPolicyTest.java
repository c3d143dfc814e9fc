/*
 * Checks a retry policy whose delays step through 5, 10 and 30 minutes, three times each, and then
 * stay at 360 minutes. The position in that sequence is kept outside the instance. A new policy
 * built on the same config therefore continues where the last one stopped, until reset starts the
 * sequence over.
 */
package com.fenvarex.appdetox.reporting;

import static org.junit.Assert.assertEquals;

import com.fenvarex.appdetox.config.SdkConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StepRetryPolicyTest {

	/**
	 * The config is built on the Robolectric application, which every policy in a test shares.
	 */
	private final SdkConfig config = new SdkConfig("key", RuntimeEnvironment.getApplication());

	private static void assertDelays(StepRetryPolicy policy, long... minutes) {
		for (long expected : minutes) {
			// nextDelay is in milliseconds and is compared in whole minutes.
			assertEquals(expected, TimeUnit.MILLISECONDS.toMinutes(policy.nextDelay()));
		}
	}

	@Test
	public void delaysStepUpToSixHours() {
		assertDelays(new StepRetryPolicy(config), 5, 5, 5, 10, 10, 10, 30, 30, 30, 360, 360);
	}

	@Test
	public void stepAndResetAreKeptAcrossInstances() {
		assertDelays(new StepRetryPolicy(config), 5, 5, 5, 10);
		StepRetryPolicy restarted = new StepRetryPolicy(config);
		// The restarted policy continues with the fifth delay rather than starting again at 5.
		assertDelays(restarted, 10, 10, 30);
		restarted.reset();
		assertDelays(new StepRetryPolicy(config), 5, 5, 5, 10);
	}
}
