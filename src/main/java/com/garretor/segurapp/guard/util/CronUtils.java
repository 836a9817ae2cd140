package com.garretor.segurapp.guard.util;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Utility class for cron date calculus.
 */

public class CronUtils
{
	//create a general purpose cron parser.
	private static final CronParser CRON_PARSER = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));

	/**
	 * @param lastExecution       last execution time of a round.
	 * @param executionEndTimeStr time string in format HH:MM
	 * @return the new DateTime.
	 */
	public static DateTime calculateEndOfExecution(DateTime lastExecution, String executionEndTimeStr)
	{
		//copy date info
		DateTime executionEndTime = lastExecution;
		// Malformed input such as "8" or "ab:cd" leaves lastExecution returned unchanged.
		try
		{
			//read and validate information
			String[] splittedStr = executionEndTimeStr.split(":");
			// "08:30" gives hour 8 and minute 30. Parts after the second are ignored.
			Integer hour = Integer.valueOf(splittedStr[0]);
			Integer minute = Integer.valueOf(splittedStr[1]);

			//only minutes and hours are considered
			executionEndTime = lastExecution.withHourOfDay(hour).withMinuteOfHour(minute);
		}
		catch (NumberFormatException | IndexOutOfBoundsException ignore)
		{

		}
		return executionEndTime;
	}

	/**
	 * @param cron The cron expresion to get execution time object
	 * @return The execution time.
	 */
	private static ExecutionTime getExecutionTime(String cron)
	{
		return ExecutionTime.forCron(CronUtils.CRON_PARSER.parse(cron));
	}

	/**
	 * calculate last execution for a cron expresion in the current date time.
	 *
	 * @param cron the cron expresion.
	 * @return the calculated last execution or null if the cron expresion was invalid or some other exception was thrown.
	 */
	public static DateTime lastExecution(String cron)
	{
		return CronUtils.lastExecution(cron, DateTimeZone.getDefault());
	}

	/**
	 * calculate last execution for a cron expresion in the current date time for the specified time zone.
	 *
	 * @param cron the cron expresion.
	 * @param zone the time zone.
	 * @return the calculated last execution or null if the cron expresion was invalid or some other exception was thrown.
	 */
	public static DateTime lastExecution(String cron, DateTimeZone zone)
	{
		try
		{
			// The reference instant is the current time taken in UTC.
			DateTime lastExecution = CronUtils.getExecutionTime(cron).lastExecution(DateTime.now(DateTimeZone.UTC));
			if (lastExecution != null)
			{
				return lastExecution.withZone(zone);
			}
		}
		catch (IllegalArgumentException e)
		{
			//do nothing
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return null;
	}

	/**
	 * calculate next execution for a cron expresion in the current date time.
	 *
	 * @param cron the cron expresion.
	 * @return the calculated next execution or null if the cron expresion was invalid or some other exception was thrown.
	 */
	public static DateTime nextExecution(String cron)
	{
		// The device's default zone is used.
		return CronUtils.nextExecution(cron, DateTimeZone.getDefault());
	}

	/**
	 * calculate next execution for a cron expresion in the current date time for the specified time zone.
	 *
	 * @param cron the cron expresion.
	 * @param zone the time zone.
	 * @return the calculated next execution or null if the cron expresion was invalid or some other exception was thrown.
	 */
	public static DateTime nextExecution(String cron, DateTimeZone zone)
	{
		try
		{
			DateTime nextExecution = CronUtils.getExecutionTime(cron).nextExecution(DateTime.now(DateTimeZone.UTC));
			if (nextExecution != null)
			{
				return nextExecution.withZone(zone);
			}
		}
		catch (IllegalArgumentException e)
		{
			//do nothing
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return null;
	}

	/**
	 * @param cron The cron expresion
	 * @return The time in millis to the next execution.
	 */
	public static Long timeInMillisToNextExecution(String cron)
	{
		try
		{
			// Returns null when the expression cannot be parsed or the computation fails.
			return CronUtils.getExecutionTime(cron).timeToNextExecution(DateTime.now(DateTimeZone.UTC)).getMillis();
		}
		catch (IllegalArgumentException e)
		{
			//do nothing
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return null;
	}
}
