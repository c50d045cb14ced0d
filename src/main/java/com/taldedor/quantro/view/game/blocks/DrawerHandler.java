/*
 * Runs on the DrawerThread's looper and handles the single message posted by startDrawing. It
 * performs the draw, clears the owner's started flag, notifies the listener, then quits the looper
 * so the thread ends.
 */
package com.taldedor.quantro.view.game.blocks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taldedor.quantro.view.game.DrawSettings;

class DrawerHandler extends Handler
{
	final DrawerThread thread;
	
	DrawerHandler( DrawerThread thread)
	{
		this.thread = thread;
	}
	
	@Override
	public void handleMessage( final Message msg )
	{
	    int what = msg.what;
	    // If the Context has been collected, nothing is drawn and the listener is told the draw was aborted.
	    Context c = (Context) thread.contextRef.get();
	    if ( c == null )
	    {
	    	// started is cleared before the listener runs, so isBusy already reports false inside
	    	// the callback.
	    	thread.owner.started = false;
	    	if ( thread.listener != null )
	    		thread.listener.onDrawAborted(thread.owner, thread.owner.drawer, thread.argument);
	    	getLooper().quit();
	    	return;
	    }
	    switch (what)
		{
		// Code 0 comes from the startDrawing overload with settings, carried in obj.
		case 0:
			DrawSettings settings = (DrawSettings) msg.obj;
			thread.owner.drawer.draw(c, settings);
			thread.owner.started = false;
			if ( thread.listener != null )
				thread.listener.onDrawComplete(thread.owner, thread.owner.drawer, thread.argument);
			getLooper().quit();
			break;
		// Code 1 comes from the overload without settings, so the drawer gets null.
		case 1:
			thread.owner.drawer.draw(c, null);
			thread.owner.started = false;
			if ( thread.listener != null )
				thread.listener.onDrawAborted(thread.owner, thread.owner.drawer, thread.argument);
			getLooper().quit();
			break;
		}
	}
}
