/*
 * Thread that owns the drawing looper: run prepares a Looper, publishes a DrawerHandler in
 * handler, and loops until that handler quits after its one message.
 */
package com.taldedor.quantro.view.game.blocks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

class DrawerThread extends Thread
{
	final AsyncBlockDrawer owner;
	Handler handler;
	BlockDrawerListener listener;
	WeakReference contextRef;
	Object argument;
	
	DrawerThread(AsyncBlockDrawer owner, Context c, BlockDrawerListener listener, Object argument)
	{
		this.owner = owner;
		// Only a weak reference to the Context is kept; if it has been collected, the handler
		// aborts instead of drawing.
		this.contextRef = new WeakReference(c);
		this.listener = listener;
		this.argument = argument;
	}
	
	public void run()
	{
		Looper.prepare();
		handler = new DrawerHandler( this );
		Looper.loop();
	}	
}
