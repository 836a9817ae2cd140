package com.garretor.segurapp.guard.util;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.paperdb.Book;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class to store and retrieve information to local cache.
 */
public class CacheUtils
{
	@SuppressWarnings("unused")
	private static final String TAG = "CacheUtils";
	/**
	 * The constructor exists only to run Paper.init once, and this flag records that it ran.
	 */
	private static boolean isInitialized = false;

	private CacheUtils(Context context)
	{
		Paper.init(context);
		isInitialized = true;
	}

	/**
	 * Get an item from cache.
	 *
	 * @param context     the app's context.
	 * @param group       the group.
	 * @param subgroup    the subgroup.
	 * @param id          the id of the entry in the subgroup.
	 * @return the result.
	 */
	public synchronized static Object get(Context context, String group, String subgroup, Long id)
	{
		try
		{
			// Every method builds the key as group_subgroup_id, for example ("rounds", "active",
			// 42) gives "rounds_active_42", and a null id gives "_null". Changing this format
			// orphans entries already stored.
			return getBook(context).read(group + "_" + subgroup + "_" + id);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			// A failed read destroys the whole default book, dropping every cached entry, not only
			// this key, and then returns null.
			getBook(context).destroy();
			return null;
		}
	}

	private synchronized static Book getBook(Context context)
	{
		CacheUtils.init(context);
		return Paper.book();
	}

	/**
	 * Get a list of something from cache.
	 *
	 * @param context     the app's context.
	 * @param group       the group.
	 * @param subgroup    the subgroup.
	 * @param id          the id of the entry in the subgroup.
	 * @return the result.
	 */
	public synchronized static List getList(Context context, String group, String subgroup, Long id)
	{
		try
		{
			// A missing key yields the empty list default.
			return getBook(context).read(group + "_" + subgroup + "_" + id, new ArrayList<>());
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			getBook(context).destroy();
			return new ArrayList<>();
		}
	}

	/**
	 * Initialize singleton on not already.
	 *
	 * @param context The app's context
	 */
	public static void init(Context context)
	{
		if (!CacheUtils.isInitialized)
		{
			new CacheUtils(context);
		}
	}

	/**
	 * Store a item in cache.
	 *
	 * @param context     the app's context.
	 * @param group       the group.
	 * @param subgroup    the subgroup.
	 * @param id          the id of the entry in the subgroup.
	 * @param object      the object.
	 */
	public synchronized static void put(Context context, String group, String subgroup, Long id, Object object)
	{
		try
		{
			getBook(context).write(group + "_" + subgroup + "_" + id, object);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Remove item to cache.
	 *
	 * @param context     the app's context.
	 * @param group       the group.
	 * @param subgroup    the subgroup.
	 * @param id          the id of the entry in the subgroup.
	 * @return indicates if the item was removed.
	 */
	public synchronized static Object remove(Context context, String group, String subgroup, Long id)
	{
		String key = group + "_" + subgroup + "_" + id;
		getBook(context).delete(key);
		// Returns a Boolean that is true once the key is no longer present.
		return !getBook(context).contains(key);
	}

	/**
	 * Store a list in cache.
	 *
	 * @param <T>         the type of objects in the list.
	 * @param context     the app's context.
	 * @param group       the group.
	 * @param subgroup    the subgroup.
	 * @param id          the id of the entry in the subgroup.
	 * @param list        the list.
	 */
	public synchronized static <T> void saveList(Context context, String group, String subgroup, Long id, List<T> list)
	{
		try
		{
			// Holding the list's lock during the write keeps other code synchronized on the same
			// list from changing it mid-serialization. Throwable is caught so even errors are
			// recorded rather than thrown.
			synchronized (list)
			{
				getBook(context).write(group + "_" + subgroup + "_" + id, Collections.synchronizedList(list));
			}
		}
		catch (Throwable e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
}
