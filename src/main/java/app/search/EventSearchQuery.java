/*
 * Holds one search or AutoTimer definition: title, description, enable flag, time window,
 * duration, service and channel references, filters and tags. Setters accept the string forms used
 * for storage and parse them into fields or lists, and the matching getters turn the lists back
 * into delimited strings. Service references are comma-separated, while filters and tags are
 * semicolon-separated key=value pairs. Start and end are kept as strings of epoch seconds and
 * converted to Date on demand.
 */
package app.search;

import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerParam;
import app.format.Database;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/*
 * This class is the representation of one AutoTimer
 */
public final class EventSearchQuery extends AutoTimer
{

	public String					title				= "";
	public String					description			= "";
	public boolean					enabled				= true;
	public boolean					hasFilter			= false;
	public int						searchType			= 0;

	public String					duration			= "";
	public String					channel				= "";
	public String					start				= "", end = "";
	public String					serviceName			= "";
	/**
	 * Service references in insertion order; setServiceRefs and setServiceRefList replace the
	 * whole list.
	 */
	public ArrayList<String>		serviceRefs			= new ArrayList<String>();
	public final ArrayList<String>		channelRefs			= new ArrayList<String>();
	public ArrayList<AutoTimerParam>	filters				= new ArrayList<AutoTimerParam>();
	public ArrayList<AutoTimerParam>	tags				= new ArrayList<AutoTimerParam>();

	@Override
	public final List getServiceRefs()
	{
		return serviceRefs;
	}

	@Override
	public final String getServiceRefsString()
	{
		// Joins the references with commas, each passed through Database.escapeQuotes; an empty
		// list gives an empty string.
		StringBuilder returnString = new StringBuilder();

		int count = 0;
		for (String filter : serviceRefs)
		{
			if (count > 0)
			{
				returnString.append(",");
			}
			returnString.append(Database.escapeQuotes(filter));
			count++;
		}

		return returnString.toString();
	}

	public final String getChannel()
	{
		return channel;
	}

	public final boolean hasStart()
	{
		return (this.start != null && this.start.length() > 0);
	}

	@Override
	public final boolean isEnabled()
	{
		return enabled;
	}

	public final boolean hasDuration()
	{
		return (this.duration != null && this.duration.length() > 0);
	}

	public final void setStartString(String start)
	{
		this.start = start;
	}
	
	public final void setStartDate(Date date)
	{
		// Stored as whole epoch seconds; for example 1700000000123 ms becomes "1700000000",
		// dropping the milliseconds.
		this.start = (date.getTime() / 1000) + "";
	}

	public final void setEndString(String end)
	{
		this.end = end;
	}
	
	public final void setEndDate(Date date)
	{
		// Moves the end to 23:59 of the given day in the default time zone while keeping the
		// input's seconds, so a 10:15:30 date yields 23:59:30 of that day in epoch seconds.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		this.end = (cal.getTimeInMillis() / 1000) + "";
	}

	public EventSearchQuery()
	{

	}

	public final void setChannelRefs(List filter)
	{
		channelRefs.clear();
		// A null list makes addAll throw after the old entries are already cleared.
		channelRefs.addAll(filter);
	}

	@Override
	public final void setEnabled(String enabled)
	{
		// Only "yes" and "1" enable the query; any other value, including null, disables it.
		this.enabled = "yes".equals(enabled) || "1".equals(enabled);
	}

	public final void setDuration(String duration)
	{
		this.duration = duration;
	}

	@Override
	public final void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final void setServiceRefList(List filter)
	{
		serviceRefs.clear();
		serviceRefs.addAll(filter);
	}

	@Override
	public final void setChannel(String channel)
	{
		this.channel = channel;
	}

	/**
	 * Parses "a=1;b;c=x=y" into keys a and c with values "1" and "x=y": parts without '=' are
	 * dropped, and only the first '=' splits key from value.
	 */
	public final void setFilters(String filters)
	{
		this.filters.clear();

		// Null or empty input leaves the list cleared.
		if (filters != null && filters.length() > 0)
		{
			String[] filST = filters.split(";");
			for (String curFilter : filST)
			{
				if (curFilter.contains("="))
				{
					AutoTimerParam newW = new AutoTimerParam();
					newW.setKey(curFilter.substring(0, curFilter.indexOf("=")));
					newW.value = curFilter.substring(curFilter.indexOf("=") + 1);

					this.filters.add(newW);
				}
			}
		}
	}

	/**
	 * Uses the same key=value parsing as setFilters, storing the pairs as tags.
	 */
	public final void setTags(String tags)
	{
		this.tags.clear();

		if (tags != null && tags.length() > 0)
		{
			String[] filST = tags.split(";");
			for (String curFilter : filST)
			{
				if (curFilter.contains("="))
				{
					AutoTimerParam newW = new AutoTimerParam();
					newW.setKey(curFilter.substring(0, curFilter.indexOf("=")));
					newW.value = curFilter.substring(curFilter.indexOf("=") + 1);

					this.tags.add(newW);
				}
			}
		}
	}

	public final void setServiceRefs(String filters)
	{
		if (filters == null || filters.length() == 0)
		{
			serviceRefs.clear();
			return;
		}

		serviceRefs.clear();
		// "r1,r2" gives two references; String.split drops trailing empty parts, so "r1," gives
		// only one.
		String[] filST = filters.split(",");
		Collections.addAll(serviceRefs, filST);
	}

	@Override
	public final void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		// The service reference, filter and tag lists are given new ArrayLists so adding or
		// removing entries on the clone leaves this query's lists alone.
		EventSearchQuery clone = (EventSearchQuery) super.clone();
		clone.serviceRefs = new ArrayList<String>(serviceRefs);
		clone.filters = new ArrayList<AutoTimerParam>(filters);
		clone.tags = new ArrayList<AutoTimerParam>(tags);
		return clone;
	}

	
	public final String getStartString()
	{
		return start;
	}
	
	public final Date getStartDate()
	{
		if (this.start != null && this.start.length() > 0)
		{
			try
			{
				// The stored value is read as epoch seconds; a non-numeric string makes this
				// return null instead of throwing.
				return new Date(Long.parseLong(this.start) * 1000);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		
		return null;
	}

	public final String getEndString()
	{
		return end;
	}
	
	public final Date getEndDate()
	{
		if (this.end != null && this.end.length() > 0)
		{
			try
			{
				return new Date(Long.parseLong(this.end) * 1000);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		
		return null;
	}

	public final List getChannelRefs()
	{
		return channelRefs;
	}

	@Override
	public final String getChannelRefsString()
	{
		// Joins channel references with commas, with no escaping.
		StringBuilder returnString = new StringBuilder();

		int count = 0;
		for (String filter : channelRefs)
		{
			if (count > 0)
			{
				returnString.append(",");
			}
			returnString.append(filter);
			count++;
		}

		return returnString.toString();
	}

	public final List getFilters()
	{
		return filters;
	}

	@Override
	public final String getFiltersString()
	{
		StringBuilder returnString = new StringBuilder();

		int count = 0;
		for (AutoTimerParam filter : filters)
		{
			if (count > 0)
			{
				returnString.append(";");
			}
			returnString.append(filter.getKey());
			returnString.append("=");
			// Semicolons and equals signs are stripped from each value so the string parses back
			// into the same pairs; a value "x=y" is written as "xy".
			returnString.append(Database.escapeQuotes(filter.getValue().replace(";", "").replace("=", "")));
			count++;
		}

		return returnString.toString();
	}

	public final String getFilterSummary(String textSingle, String textMultiple, String textEmpty)
	{
		// With three filters this returns "3 " followed by textMultiple; with none it returns
		// textEmpty alone.
		if (filters.size() == 1)
		{
			return filters.size() + " " + textSingle;
		}
		else
		if (filters.size() > 1)
		{
			return filters.size() + " " + textMultiple;
		}
		else
		{
			return textEmpty;
		}
	}

	public final String getDuration()
	{
		return duration;
	}

	public final List getTags()
	{
		return tags;
	}

	@Override
	public final String getTagsString()
	{
		StringBuilder returnString = new StringBuilder();

		int count = 0;
		for (AutoTimerParam filter : tags)
		{
			if (count > 0)
			{
				returnString.append(";");
			}
			returnString.append(filter.getKey());
			returnString.append("=");
			// Values are stripped of ';' and '=' and escaped, the same as in getFiltersString.
			returnString.append(Database.escapeQuotes(filter.getValue().replace(";", "").replace("=", "")));
			
			count++;
		}

		return returnString.toString();
	}

	public final String getTagSummary(String textSingle, String textMultiple, String textEmpty)
	{
		if (tags.size() == 1)
		{
			return tags.size() + " " + textSingle;
		}
		else
		if (tags.size() > 1)
		{
			return tags.size() + " " + textMultiple;
		}
		else
		{
			return textEmpty;
		}
	}

	@Override
	public final String getServiceName()
	{
		return serviceName;
	}

	public final String getDescription()
	{
		return description;
	}

	@Override
	public final String getTitle()
	{
		return title;
	}
}
