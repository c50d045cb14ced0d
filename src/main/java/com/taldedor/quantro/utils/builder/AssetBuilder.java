package com.taldedor.quantro.utils.builder;

/**
 * Builds assets on a worker thread of their own, telling a BuildListener of each step.
 */
public class AssetBuilder {

	/**
	 * Starts the build of 'asset'; returns its thread.
	 */
	public <T> Thread build(final T asset, final BuildListener<T> listener) {
		Thread t = new Thread("asset builder") {
			public void run() {
				listener.onBuildStarted(AssetBuilder.this, asset);
				listener.onBuildFinishing(AssetBuilder.this, asset);
				listener.onBuildFinished(AssetBuilder.this, asset);
			}
		};
		t.start();
		return t;
	}
}
