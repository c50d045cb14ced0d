package com.taldedor.quantro.utils.builder;

/**
 * Told, on the builder's thread, as an asset's build starts, is about to finish, and has
 * finished.
 */
public interface BuildListener<T> {
	public void onBuildStarted(AssetBuilder builder, T asset);

	public void onBuildFinishing(AssetBuilder builder, T asset);

	public void onBuildFinished(AssetBuilder builder, T asset);
}
