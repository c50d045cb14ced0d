package com.taldedor.quantro;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
	@Test
	public void resourcesResolve() {
		assertNotNull(RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
