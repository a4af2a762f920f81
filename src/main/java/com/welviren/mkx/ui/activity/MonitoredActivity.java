package com.welviren.mkx.ui.activity;

import java.util.ArrayList;

/**
 * A screen that tells its listeners when it starts, stops and is destroyed, so a background job
 * can hide, show and clean up its progress dialog with the screen.
 */
public class MonitoredActivity extends BaseActivity {

	private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

	public interface LifeCycleListener {
		void onActivityDestroyed(MonitoredActivity activity);

		void onActivityStarted(MonitoredActivity activity);

		void onActivityStopped(MonitoredActivity activity);
	}

	/**
	 * Base for listeners; subclasses implement the callbacks they need.
	 */
	public static abstract class LifeCycleAdapter implements LifeCycleListener {
	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Listeners may remove themselves while being told, so each pass walks a copy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
			listener.onActivityDestroyed(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
			listener.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
			listener.onActivityStopped(this);
		}
	}
}
