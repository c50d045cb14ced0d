/*
 * Callbacks from the drawing thread when an asynchronous draw ends, whether normally or aborted.
 */
package com.taldedor.quantro.view.game.blocks;

public interface BlockDrawerListener
{	
	public void onDrawComplete(AsyncBlockDrawer abd, BlockDrawer drawer, Object argument);
	
	public void onDrawAborted(AsyncBlockDrawer abd, BlockDrawer drawer, Object argument);
}
