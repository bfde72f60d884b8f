/*
 * Gives each test method an instrumentation configuration unlike any other, so no two tests share
 * a sandbox and its statics.
 */
package ru.lorvitor.fairytale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a class loader of its own, as a new process: the game keeps its state in
 * static singletons, which live as long as the process.
 */
public class GameTestRunner extends RobolectricTestRunner {

	/**
	 * Static, so the numbers stay unique across every test class this runner runs in the same JVM.
	 */
	private static final AtomicInteger PROCESSES = new AtomicInteger();
	private final Map<FrameworkMethod, InstrumentationConfiguration> mProcesses = new ConcurrentHashMap<FrameworkMethod, InstrumentationConfiguration>();

	public GameTestRunner(Class<?> pTestClass) throws InitializationError {
		super(pTestClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod pMethod) {
		// computeIfAbsent keeps one configuration per method, so repeated calls for that method
		// agree. The doNotAcquireClass name (process.1, process.2 and so on) serves only to make
		// each new configuration distinct.
		return mProcesses.computeIfAbsent(pMethod, m -> new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m))
				.doNotAcquireClass("process." + PROCESSES.incrementAndGet()).build());
	}
}
