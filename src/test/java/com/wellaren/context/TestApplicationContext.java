package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** The application under Robolectric: the JVM has no Android native libraries, so SoLoader is in test mode. */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
