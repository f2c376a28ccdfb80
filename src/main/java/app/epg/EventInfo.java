/*
 * Record of one event's settings, filled once by the constructor; tags is the only field that is
 * not final.
 */
package app.epg;

import java.util.Arrays;
import java.util.List;

public final class EventInfo {
   
	public final Integer channelId;
	public final String name;
	public final String reference;
	public final Integer duration;
	public final boolean active;
	public final Boolean hidden;
	public List tags;
	public final String description;
	public final boolean recurring;
	
	public EventInfo(final Integer channelId, final String name, final String reference, final Integer duration, final String description, final String[] tags, final boolean hidden, final boolean recurring, final boolean active) {
		this.channelId = channelId;
		this.name = name;
		this.reference = reference;
		this.duration = duration;
		this.description = description;
		// A null tags array leaves tags null rather than empty. Arrays.asList returns a fixed-size
		// list backed by the array, so adding or removing throws.
		if (tags != null) {
	    this.tags = Arrays.asList(tags);
		}
		// The primitive argument is boxed into the Boolean field.
		this.hidden = hidden;
		this.recurring = recurring;
		this.active = active;
	}
}
