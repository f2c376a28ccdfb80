/*
 * Fetches playlists over HTTP or HTTPS and imports them into a SQLite database. openUrl opens a
 * connection with a fixed User-Agent, long timeouts and optional Basic auth taken from the URL's
 * user info. It records each URL that fails in m_NotAllowed, so later calls for that URL return
 * null without a request. loadPlaylist either stores a single media file as a one-entry list, or
 * downloads the playlist to a local temp file and imports it through M3uParser. When the parser
 * finds a media sequence, loadPlaylist also calls FilterDialog.replaceEntries. Before each HTTPS
 * request, initSsl installs a process-wide default socket factory.
 */
package app.player;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class PlaylistDownloader {
	private final static String userAgent = "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2";
	/**
	 * After one failed "SSL" lookup this becomes "TLS", and every later initSsl call starts with
	 * TLS.
	 */
	public String m_sslProtocol = "SSL";
    /**
     * URLs are added here when opening them throws, and this class never removes them.
     */
    public final ArrayList m_NotAllowed = new ArrayList();
	    
	public final void initSsl() {
		try {
			SSLContext sslContext = SSLContext.getInstance(m_sslProtocol);
			sslContext.init(null, null, new java.security.SecureRandom());
	    
			// Create an ssl socket factory with the platform's trust managers
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			// Applies to every HttpsURLConnection created afterwards in the process, not only this
			// downloader's.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
		} catch (Exception e2) {

			// Fall back to TLS when SSL is not available
			m_sslProtocol = "TLS";
			try {
				SSLContext sslContext = SSLContext.getInstance(m_sslProtocol);
				sslContext.init(null, null, new java.security.SecureRandom());
		    
				// Create an ssl socket factory with the platform's trust managers
				SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
				HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
			} catch (Exception ex) {
			}
		} 
	}
	
	public final BufferedInputStream openUrl(String url) {
		// A URL that failed once returns null here without any network access.
		if (m_NotAllowed.contains(url)) return null;
		
		try {
			String userpwd = null;
			if (url != null && Uri.parse(url).getUserInfo() != null)
				userpwd = Uri.parse(url).getUserInfo();
			
    		HttpURLConnection httpConnection = null;
    		BufferedInputStream is = null;
    		boolean useHTTPS = url.toLowerCase().startsWith("https");
    		
    		if (useHTTPS)
    		{
    			initSsl();
				URL https = new URL(url);
				httpConnection  = (HttpsURLConnection) https.openConnection();
				httpConnection.setConnectTimeout(30000);
				// The connect timeout is 30 s and the read timeout is 15 × 60 × 1000 = 900000 ms,
				// so slow large downloads are not cut off.
				httpConnection.setReadTimeout(15 * 60 * 1000);
				httpConnection.setRequestProperty("User-Agent", userAgent);
				if (userpwd != null && userpwd.length() > 0)
	    			httpConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userpwd.getBytes(), Base64.NO_WRAP));
    		}
    		else
    		{
    			URL u = new URL(url);
    			httpConnection = (HttpURLConnection) u.openConnection();
    			httpConnection.setConnectTimeout(30000);
    			httpConnection.setReadTimeout(15 * 60 * 1000);
    			httpConnection.setRequestProperty("User-Agent", userAgent);
	    		if (userpwd != null && userpwd.length() > 0)
	    			httpConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userpwd.getBytes(), Base64.NO_WRAP));
			}
    		
    		// getInputStream sends the request; if it throws, the URL is recorded and is stays
    		// null, so the caller receives null.
    		try {
    			if (useHTTPS)
    				is = new BufferedInputStream(httpConnection.getInputStream());
    			else
    				is = new BufferedInputStream(httpConnection.getInputStream());
			} catch (Exception e) {
				m_NotAllowed.add(url);
				e.toString();
			}

			return is;
    	} catch (Exception e) {
    		// Reached for failures before the request, such as a malformed URL; the URL is
    		// likewise recorded.
    		m_NotAllowed.add(url);
    		e.toString();
    		return null;
    	}
	}
		
	public final boolean loadPlaylist(String playlistUrl, SQLiteDatabase db, Context context, Integer maxPlaylistEntries) {
		InputStream is = null;
		
		try {
			// If user tries to access single files
			if (playlistUrl.endsWith(".ts") || playlistUrl.endsWith(".mkv")  || playlistUrl.endsWith(".mp4")) {
				ArrayList<ProgramInfo> m3uList = new ArrayList<ProgramInfo>();
				
				ProgramInfo entry = new ProgramInfo();
				entry.setSummary("Single File");
				entry.setDisplayName("Single File");
				entry.genre = playlistUrl;
				m3uList.add(entry);
				
				ArrayList<ProgramInfo> currentList = new ArrayList<ProgramInfo>();
				ArrayList<ProgramInfo> history = new ArrayList<ProgramInfo>();
				// A single file is stored as one entry without touching the network, and the
				// method reports success.
				FilterDialog.replaceEntries(m3uList, true, db, maxPlaylistEntries, true);
				return true;
			}
			
			// open url or load file
			is = openUrl(playlistUrl);
	    	
			byte [] buffer = new byte[1024];
			// The whole playlist is written to a fixed file in app storage, overwriting any
			// earlier download, before parsing starts.
			String saveFile = context.getFilesDir() + "/local_tmp.m3u";
			FileOutputStream out = new FileOutputStream(new File(saveFile));
			int count = 0;
			try {
		    	// read returns -1 at end of stream, which ends the 1024-byte copy loop.
		    	while ((count = is.read(buffer)) > 0) {
		    		out.write(buffer, 0, count);
		    	}
			} finally {
				out.close();
			}
			// The network stream is closed here, and is is reassigned below, so the finally block
			// closes the file stream instead.
			is.close();
			InputStream inputStream = new FileInputStream(new File(saveFile));
				
			is = inputStream;
			if (is != null) { // import playlist
				M3uParser m3u = new M3uParser();
				m3u.importStream(is, db, maxPlaylistEntries);
				if (m3u.mediaSequenceFound) {
					ArrayList<ProgramInfo> m3uList = new ArrayList<ProgramInfo>();
					ArrayList<ProgramInfo> currentList = new ArrayList<ProgramInfo>();
					ArrayList<ProgramInfo> history = new ArrayList<ProgramInfo>();
					FilterDialog.replaceEntries(m3uList, true, db, maxPlaylistEntries, true);			
				}
			}
			
			
		} catch (Exception e) {
			// not downloaded, written or imported
			return false;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}
		}

		// Returns true after a successful import even when no media sequence was found; any
		// exception above yields false.
		return true;
	}
	
	    
}
