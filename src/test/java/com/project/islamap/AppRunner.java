/*
 * A Robolectric runner for the tests in this package that changes only the class-loader
 * configuration.
 */
package com.project.islamap;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric runner that leaves org.apache.http to the httpclient jar (android-all carries stray copies). */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Excluding the org.apache.http. package from instrumentation lets those classes load from
		// the regular classpath rather than from Robolectric's Android classes.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
