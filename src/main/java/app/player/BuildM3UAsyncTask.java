/*
 * Runs on a background thread to turn a playlist URL into the first playable entry. It normalises
 * the URL, opens it through the queue's openStream, parses it with M3uParser into the queue's
 * entries, and then takes the current entry or builds a fallback from the title and URL. The
 * result field carries that entry from doInBackground to onPostExecute, which runs on the UI
 * thread. There it clears the player's playlistTask and stores the entry as channelInfo. When the
 * entry is non-null, it also sets mediaUrl from the entry's genre and fires M3U_EVENT_CHANGED.
 */
package app.player;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.net.URLDecoder;

public final class BuildM3UAsyncTask extends AsyncTask<Void, Void, Void>
{
	public BuildM3UAsyncTask(MediaPlayerBase player, FilterDialog m3uUrlQueue, String url, String title)
	{
		this.player = player;
		this.m3uUrlQueue = m3uUrlQueue;
		this.url = url;
		this.title = title;
	}
    
	@Override    
	public final void onPreExecute()
	{
	}

	@Override    
	public final Void doInBackground(Void... params)
	{
		String url = this.url;
		player.logDebugInfo("M3U: Build list for " + url);
		m3uUrlQueue.logger = player;
		m3uUrlQueue.failures = 0;
		player.logInfo("Decoding M3U: " + url);
		m3uUrlQueue.entries.clear();
		boolean hasUdp = false;

		// Only URLs with these prefixes or embedded schemes are URL-decoded and trimmed; any other
		// string is used as given.
		if (url != null && (url.startsWith("4097") || url.startsWith("http") || url.startsWith("rts") || url.startsWith("udp") || url.startsWith("rtm") || url.contains(":http") || url.contains(":rts"))) {
			hasUdp = true;
		}
		
		if (hasUdp && url != null) {
    			try {
    				if (url.startsWith("4097"))
    					url = URLDecoder.decode(url.substring(23), "UTF-8");
    				else
    					url = URLDecoder.decode(url, "UTF-8");
    				
    				if (url.contains(":http"))
    					url = url.substring(url.indexOf(":http") + 1);
    	    		else if (url.contains(":rts"))
    					url = url.substring(url.indexOf(":rts") + 1); 
    				if (url.contains(".ts:"))
    					url = url.substring(0, url.lastIndexOf(".ts:") + 3);
    				
   			}  catch (Exception e) {
				m3uUrlQueue.logger.logInfo("getIPTVURL Error" + e.getMessage());
			}
		}
		
		// cut off everything after a colon that follows the ".m3u" part
		int m3uIndex = url.toLowerCase().lastIndexOf(".m3u");
		if (m3uIndex >= 0 && url.lastIndexOf(":") > m3uIndex)
			url = url.substring(0, url.lastIndexOf(":"));
		
		BufferedInputStream is = null;
		boolean failed = false;
		
		try {
			is = m3uUrlQueue.openStream(url);
			if (is != null) {
				M3uParser m3u = new M3uParser();
				m3uUrlQueue.entries = m3u.parseFile(is, null, null, title);

				// When the parser reports a media sequence, the parsed entries are discarded and
				// one entry pointing at the playlist URL itself takes their place.
				if (m3u.mediaSequenceFound) {
					m3uUrlQueue.entries.clear();
					ProgramInfo entry = new ProgramInfo();
					entry.setSummary(title);
					entry.setDisplayName(title);
					entry.genre = url;
					m3uUrlQueue.entries.add(entry);
				}
			} else {
				player.reportError("Exception buildM3UListAndGetFirstEntry empty result");
				m3uUrlQueue.failures++;
			}			
			
		} catch (Exception e) {
			player.reportError("Exception buildM3UListAndGetFirstEntry 1 " + e.getMessage());
			// On any exception a fallback entry carrying the URL is built; failed stops the later
			// branch from replacing it with getCurrentEntry.
			result = new ProgramInfo();
			result.setSummary(title);
			result.genre = url;
			failed = true;
		} finally {
			try {
				if (is != null)
						is.close();
			} catch (Exception e) {
			}
		}
		if (!failed) {
			// Get first entry
			result = m3uUrlQueue.getCurrentEntry();
			// An empty or unmatched list still yields a playable entry pointing at the normalised
			// URL.
			if (result == null) {
				player.logDebugInfo("M3U Using fallback " + url);
				result = new ProgramInfo();
				result.setSummary(title);
				result.genre = url;
			}
		}
		player.logDebugInfo("M3U: Build list finished, first entry: " + (result != null ? result.genre : ""));
		return null;
	}

	@Override    
	public final void onPostExecute(Void value)
	{
		player.logInfo("M3U: BuildM3UAsyncTask finished " + (result != null ? result.genre : ""));
		player.playlistTask = null;
		player.channelInfo = result;
		if (result != null) {
			player.mediaUrl = result.genre;
			player.notifyPlayerEvent(PlayerEvent.M3U_EVENT_CHANGED);
		}
	}
    
	public final MediaPlayerBase player;
	public final FilterDialog m3uUrlQueue;
	public final String url;
	public final String title;
	/**
	 * Written only in doInBackground and read in onPostExecute; AsyncTask runs these in that
	 * order.
	 */
	public ProgramInfo result;
}
