package com.garretor.segurapp.guard.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Wrapper class to send and receive guard bus events on activities or fragments.
 */
public class BusHolder
{
	/**
	 * Attribute to event bus to send guard bus events.
	 */
	private final static Bus bus = new Bus();

	/** Handler to unsure using uithread. */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Get event bus.
	 *
	 * @return bus
	 */
	public static Bus bus()
	{
		return bus;
	}

	/**
	 * Runs the given runnable on the UI thread
	 *
	 * @param runnable runnable
	 */
	private static void enforceUiThread(final Runnable runnable)
	{
		// On the main thread the action runs at once, keeping the caller's order. From other
		// threads it is posted, so the call returns before the action runs.
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			runnable.run();
		}
		else
		{
			uiHandler.post(runnable);
		}
	}

	/**
	 * Method to post a bus event.
	 *
	 * @param info the {@link Object}.
	 */
	public static void post(final Object info)
	{
		// Post, register and unregister all reach the bus only from the main thread.
		enforceUiThread(() -> BusHolder.bus().post(info));
	}

	/**
	 * Method to register to guard bus events.
	 */
	public static void register(final Object obj)
	{
		enforceUiThread(() -> BusHolder.bus().register(obj));
	}

	/**
	 * Method to unregister to guard bus events.
	 */
	public static void unregister(final Object obj)
	{
		enforceUiThread(() -> BusHolder.bus().unregister(obj));
	}
}
