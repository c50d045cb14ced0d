/*
 * Runs one BlockDrawer draw at a time on its own looper thread. startDrawing marks the drawer
 * busy, starts a DrawerThread, waits for its Handler, then posts a message; the handler draws,
 * clears started and calls the listener. A call made while busy returns false and starts nothing.
 */
package com.taldedor.quantro.view.game.blocks;

import android.content.Context;

import com.taldedor.quantro.view.game.DrawSettings;

/**
 * An AsyncBlockDrawer supports a BlockDrawer running in a separate thread, program-controlled
 * with callbacks to signal completion.
 */

public class AsyncBlockDrawer
{
	protected BlockDrawer drawer;
	/**
	 * True from startDrawing until the handler thread finishes or aborts the draw; DrawerHandler
	 * clears it.
	 */
	protected boolean started;
	
	public AsyncBlockDrawer(BlockDrawer drawer)
	{
		this.drawer = drawer;
		this.started = false;
	}
	
	public synchronized boolean isBusy() { return started; }
	
	public synchronized boolean startDrawing(Context context, BlockDrawerListener listener, Object argument)
	{
		if ( started )
			return false;
		
		started = true;
		DrawerThread drawerThread = new DrawerThread(this, context, listener, argument);
		drawerThread.start();
		
		// The Handler is only created inside the new thread's run, so this polls every 3 ms until
		// it exists, holding this object's lock meanwhile.
		while ( drawerThread.handler == null )
		{
			try { Thread.sleep(3); } catch (InterruptedException e) { }
		}
		drawerThread.handler.sendMessage(drawerThread.handler.obtainMessage(1));
		return true;
	}
	
	public synchronized boolean startDrawing(Context context, BlockDrawerListener listener, Object argument, DrawSettings settings)
	{
		if ( started )
			return false;
		
		started = true;
		DrawerThread drawerThread = new DrawerThread(this, context, listener, argument);
		drawerThread.start();
		
		while ( drawerThread.handler == null )
		{
			try { Thread.sleep(3); } catch (InterruptedException e) { }
		}
		drawerThread.handler.sendMessage(drawerThread.handler.obtainMessage(0, settings));
		return true;
	}
}
