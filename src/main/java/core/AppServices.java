package core;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import container.AppContainer;

/**
 * The background executor the ad-block tasks share, and the container of the saved data.
 */
public class AppServices {

	public static Executor executor = Executors.newFixedThreadPool(2);
	private static final AppContainer appContainer = new AppContainer();

	public static Executor getExecutor() {
		return executor;
	}

	public static AppContainer getAppContainer() {
		return appContainer;
	}
}
