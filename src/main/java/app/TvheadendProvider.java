/*
 * Talks to a Tvheadend-style server over its HTTP JSON API and implements the WebifConnection
 * operations on top of it: channel tags as bouquets, channels as services, EPG events, DVR entries
 * as timers and recordings, picons and stream URLs. Almost every read goes through getPagedList,
 * which repeats a request with limit/start parameters until the reported total is reached. Results
 * are then filtered, sorted with zero-padded string keys and partly cached in the Database
 * (placeholder events, DVR config rows, picons). Host, port and credentials come from
 * AppPreferences on each call. initInstance installs the shared WebifConnection.instance, and the
 * picon methods update the static WebifConnection.piconCount.
 */
package app;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.autotimer.AutoTimer;
import app.epg.Bouquet;
import app.epg.InterfaceInfo;
import app.epg.RecordingInfo;
import app.epg.NetworkConfig;
import app.epg.PathHelper;
import app.epg.ProgramEvent;
import app.epg.Service2;

import app.format.Database;

import app.connection.AppPreferences;

import app.tasks.SkuBuilder;

import app.timer.edit.TimerData;

import json.JsonFieldParser;
import json.JsonResponseParser;

import model.BouquetFilter;
import model.Channel2;
import model.ListResult;
import model.ServerInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds no fields of its own, so every call reads its connection settings from AppPreferences and
 * its shared state from WebifConnection and AppUtils.
 */
public final class TvheadendProvider extends WebifConnection
{
  /**
   * Probes port 9981 over plain HTTP with 5 second connect and read timeouts. Returns true as soon
   * as the TCP connection opens, whatever the HTTP status, and returns false on any exception.
   */
  @Override
  public boolean checkWebifHost(String host)
  {
    boolean valid = false;
    try
    {
      java.net.URL httpUrl = new java.net.URL("http://" + host + ":9981");
      HttpURLConnection http = (HttpURLConnection)httpUrl.openConnection();
      http.setConnectTimeout(5000);
      http.setReadTimeout(5000);
      http.connect();
      http.disconnect();

      valid = true;
    }
    catch (Exception e)
    {
      String msg = e.getMessage();
    }

    return valid;
  }

  @Override
  public PathHelper getFtpLocations(String host)
  {
    return this.getLocations();
  }

  /**
   * Collects recording locations from the DVR config grid and adds the directories of recordings
   * that getMovies(null, ...) tagged. It then deletes cached locations that no longer match any
   * fetched path, and finally refreshes the DVRCONFIG key/value rows.
   */
  @Override
  public PathHelper getLocations()
  {
    PathHelper dvrconfigs = null;

    try
    {
      ArrayList<String> locations = this.getPagedList("/api/dvr/config/grid", new JsonResponseParser(13), false);

      for (String loc : locations)
        AppUtils.log("Location: " + loc, false, false, false);

      // Created only after the config grid fetch returns, so an exception in that fetch leaves it
      // null.
      dvrconfigs = new PathHelper();
      List<RecordingInfo> recordings = this.getMovies(null, false);

      for (RecordingInfo movie : recordings)
      {
        String path = movie.tags;
        // Checking contains before adding keeps each directory once, even when several recordings
        // share it.
        if (path != null && !locations.contains(path))
        {
          locations.add(path);
          AppUtils.log("Location (Movie): " + path, false, false, false);
        }
      }

      dvrconfigs.getPaths().addAll(locations);
    }
    catch (Exception e)
    {
      AppUtils.logError("Error getLocations", e);
    }

    PathHelper cachedHelper = AppUtils.getInstance().getDatabase().getLocations(0, false);
    ArrayList<String> tocheck = new ArrayList<>();

    for (String item1 : (ArrayList<String>) cachedHelper.getPaths())
    {
      boolean found = false;

      for (String item2 : (ArrayList<String>) dvrconfigs.getPaths())
      {
        // Compares with every slash removed, so "/rec/" and "rec" count as the same location.
        if (item2.replace("/", "").equals(item1.replace("/", "")))
          found = true;
      }

      if (!found)
      {
        AppUtils.log("Missing location: " + item1, false, false, false);
        tocheck.add(item1);
      }
    }

    // Cached locations missing from the server listing are removed in one call, and only when at
    // least one is missing and the listing is not empty.
    if (tocheck.size() > 0 && dvrconfigs.getPaths().size() > 0)
      AppUtils.getInstance().getDatabase().deleteLocations(tocheck);

    // DVR configs
    AppUtils app = AppUtils.getInstance();
    List configs = this.postAndGetObjects("/api/idnode/load", new JsonResponseParser(12), "enum=1&class=dvrconfig");
    Database database = app.getDatabase();

    if (configs != null)
    {
      // Deleting the old rows and inserting the new ones happen in one transaction, so readers
      // never see the table emptied halfway through a refresh. All ContentValues are built before
      // any insert runs.
      database.database.beginTransactionNonExclusive();
      database.database.delete("keyvalue", "type = 'DVRCONFIG'", null);
      ArrayList<ContentValues> valuesList = new ArrayList<>();

      for (Object item : configs)
      {
        Channel2 config = (Channel2)item;
        ContentValues values = new ContentValues();
        values.put("type", "DVRCONFIG");
        values.put("key", config.getKey());
        values.put("value", config.getValue());
        valuesList.add(values);
      }

      for (ContentValues values : valuesList)
        database.database.insert("keyvalue", null, values);

      database.database.setTransactionSuccessful();
      database.database.endTransaction();
    }

    return dvrconfigs;
  }

  /**
   * Builds the bouquet list in four stages: enabled channel tags in sorted order, the channel grid
   * parsed through a BouquetFilter over those tags, an optional synthetic "ALL" bouquet, and
   * cleanup that drops "." services and empty bouquets and sorts each bouquet. It also saves one
   * placeholder event per service covering today. The boolean argument is not used.
   */
  @Override
  public List<Bouquet> getBouquets(Context context, boolean b)
  {
    List<Bouquet> result = this.getBouquetsWithoutServices();

    // Get channels for each bouquet
    try
    {
      if (result != null)
      {
        ArrayList<Service2> chans = this.getPagedList("/api/channel/grid", new BouquetFilter((ArrayList<Bouquet>)result), false);

        boolean showAll = AppPreferences.getInstance().getBoolean2("use_all_channels", false);
        if (showAll)
        {
          // Id 10000 marks the synthetic bouquet that holds every channel from the grid. It is
          // only built when the use_all_channels preference is on.
          Bouquet allServices = new Bouquet(10000);
          allServices.setTitle(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.autotimer_no_services));
          allServices.setTitle("ALL");
          allServices.bouquetId = "ALL";
          ArrayList<Service2> noIndex = new ArrayList<>();

          // Services without an index get appended after the indexed ones
          for (Service2 serv : chans)
          {
            if (serv.index == 0)
              noIndex.add(serv);
            else
              allServices.addService(serv);
          }

          if (noIndex.size() > 0)
          {
            // Unindexed services are numbered after the count of indexed ones, not after their
            // highest index. With 3 indexed services and 2 unindexed ones, the unindexed get 4 and
            // 5.
            int idx = allServices.getServices().size()+1;

            for (Service2 serv : noIndex) {
              serv.index = idx;
              allServices.addService(serv);
              idx++;
            }
          }

          // Inserted at position 0 so the ALL bouquet comes first, ahead of the sorted tags.
          result.add(0, allServices);
        }
      }

      for (Bouquet bouquet : result)
      {
        // Walks backwards so that removing an element does not shift the indices that are still to
        // be visited.
        for (int j=bouquet.getServices().size()-1; j>=0; j--)
        {
          if (".".equals(bouquet.getServices().get(j).name))
            bouquet.getServices().remove(j);
        }
      }

      // A bouquet left with no services, either originally or after the "." removals, is dropped
      // from the result.
      for (int j=result.size()-1; j>=0; j--)
      {
        if (result.get(j).getServices().size() == 0)
          result.remove(j);
      }

      // Sort services within bouquets by index and name
      for (Bouquet bouquet : result)
      {
        LinkedHashMap<String, Service2> services = new LinkedHashMap<String, Service2>();
        ArrayList<String> servicesSort = new ArrayList<String>();

        for (Service2 serv : bouquet.getServices())
        {
          if (serv.resolved)
          {
            // Only resolved services are kept. The map key is the upper-cased name followed by the
            // upper-cased service ref.
            services.put(serv.name.toUpperCase() + serv.getServiceRef().toUpperCase(), serv);
            // The prefix is the 5-digit index plus "_SORT#", 11 characters in all, so
            // substring(11) gives back the map key. Example: index 7, name "News", ref "ab" gives
            // "00007_SORT#NEWSAB", and substring(11) is "NEWSAB". Zero padding makes a string sort
            // order the services by index, then by name. The fixed offset holds for indices from 0
            // to 99999.
            servicesSort.add(String.format("%05d", serv.index) + "_SORT#" + serv.name.toUpperCase() + serv.getServiceRef().toUpperCase());
          }
        }

        // Sort array list
        Collections.sort(servicesSort);
        ArrayList<Service2> sorted = new ArrayList<Service2>();

        for (String serv : servicesSort)
        {
          Service2 service = services.get(serv.substring(11).toUpperCase());

          if (service == null)
          {
            AppUtils.logErrorMessage("Couldnt find svc: " + serv.substring(11).toUpperCase());
            continue;
          }
          else
          {
            sorted.add(service);
          }
        }

        bouquet.setServices(sorted);
      }
    }
    catch (Exception e)
    {
      AppUtils.logError("Exception in getBouquets", e);
    }

    // Build timestamps for today
    Calendar cal = Calendar.getInstance();
    // Sets the clock to today's local midnight; adding one day below gives the next midnight, so
    // each placeholder spans the current day.
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);

    Date startTime = cal.getTime();
    cal.add(Calendar.DAY_OF_YEAR, 1);
    Date endTime = cal.getTime();

    // Save placeholder events for all services to the database
    if (result != null)
    for (Bouquet bouquet : result)
    {
      ArrayList<ProgramEvent> pList = new ArrayList<ProgramEvent>();

      for (Service2 service : bouquet.getServices())
      {
        ProgramEvent pe = new ProgramEvent();
        // Every service gets the same placeholder title. These events are written through
        // saveEventsNow per bouquet, together with the no_details text.
        pe.setTitle("*****");
        pe.setServiceRef(service.getServiceRef());
        pe.setServiceName(service.name);
        pe.setStart(startTime);
        pe.setEnd(endTime);
        pList.add(pe);
      }

      AppUtils.obtain(context).getDatabase().saveEventsNow(pList, bouquet, context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.no_details), AppUtils.obtain(context).isStopRequested() || AppUtils.obtain(context).isDarkThemeEnabled());
    }

    return result;
  }

  /**
   * Fetches all pages of a grid request. Each request asks for up to 10000 rows from offset start
   * and returns a ListResult that carries the server's total count. With internal set,
   * getEventObjects is called with the internal host, port, credentials and session token from the
   * preferences; otherwise getJsonObjects is used. The untyped list is cast by callers to whatever
   * element type the given parser produces.
   */
  @SuppressWarnings("unchecked")
  public ArrayList getPagedList(String requestUrl, JsonFieldParser parser, boolean internal)
  {
    ArrayList<Object> fullList = new ArrayList<Object>();
    boolean hasMore = true;
    int start = 0;

    while (hasMore)
    {
      String paging = "?";

      // Uses "&" when the URL already has a query, such as the channel filter from getEventList,
      // so the paging parameters extend it instead of starting a second query.
      if (requestUrl.contains("?"))
        paging = "&";

      paging += "limit=10000&start=" + start;
      AppUtils.log("Getting paged data from " + requestUrl + paging, false, false, false);
      ListResult result = null;

      if (!internal)
        result = (ListResult)getJsonObjects(requestUrl + paging, parser);
      else
        result = (ListResult)getEventObjects(requestUrl + paging, null,
            AppPreferences.getInstance().getBoolean2("check_https_internal", false),
            AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", ""),
            AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", ""),
            AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", ""),
            AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", ""), parser,
            AppPreferences.getInstance().getBoolean2("check_useauthentication_internal", false),
            AppPreferences.getInstance().getStringWithDefault("session_token", ""));

      if (result != null)
      {
        int total = result.getTotalCount();

        fullList.addAll(result);
        // Example: total 15000, and the first page returns 10000 rows, so start becomes 10000 (the
        // offset of the next row) and total > start asks for another page. Once start reaches or
        // passes total, the loop stops.
        start = start + result.size();
        hasMore = (total > start);
        AppUtils.log("Paging total count: " + total, false, false, false);
      }
      else
      {
        // A null result, meaning the request failed, ends paging and keeps whatever was collected
        // so far.
        hasMore = false;
      }
    }

    AppUtils.log("Paging result: " + fullList.size(), false, false, false);

    return fullList;
  }

  /**
   * Loads every channel tag, keeps only the enabled ones and orders them by position, then by
   * upper-cased name, using the same 11-character "%05d_SORT#" prefix as the service sort. The
   * fetched list is cleared and refilled in sorted order. Returns null if the fetch throws.
   */
  public List<Bouquet> getBouquetsWithoutServices()
  {
    List<Bouquet> allBouquets = null;

    try
    {
      allBouquets = (ArrayList<Bouquet>)this.getPagedList("/api/channeltag/grid", new JsonResponseParser(10), false);

      LinkedHashMap<String, Bouquet> bouquets = new LinkedHashMap<String, Bouquet>();
      ArrayList<String> bouquetsSort = new ArrayList<String>();

      for (Bouquet bouquet : allBouquets)
      {
        if (bouquet.enabled)
        {
          bouquets.put(bouquet.getTitle().toUpperCase(), bouquet);
          bouquetsSort.add(String.format("%05d", bouquet.position) + "_SORT#" + bouquet.getTitle().toUpperCase());
        }
      }

      allBouquets.clear();

      // Sort array list
      Collections.sort(bouquetsSort);

      for (String bouq : bouquetsSort)
        allBouquets.add(bouquets.get(bouq.substring(11)));
    }
    catch (Exception e)
    {
      AppUtils.logError("Exception in getBouquetsWithoutServices", e);
    }

    return allBouquets;
  }

  /**
   * Reads the internal connection settings, but passes only user, host and port on, and
   * fetchServerInfo uses those only in its log line. On an exception it reports the message,
   * stores it in lastError and returns null.
   */
  public ServerInfo createConnection()
  {
    ServerInfo result = null;

    // Get deviceinfo and send request
    try
    {
      boolean useHTTPS = AppPreferences.getInstance().getBoolean2("check_https_internal", false);
      String username = AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", "");
      String password = AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", "");
      String host = AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", "");
      String port = AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", "");

      // The actual request goes through getJsonObjects, which uses the connection configured
      // elsewhere, not these arguments.
      result = this.fetchServerInfo(username, host, port);
    }
    catch (Exception e)
    {
      this.reportError(e.getMessage());

      this.lastError = e.getMessage();
      if (this.lastError != null && this.lastError.length() > 0)
        AppUtils.log("ERROR: DreamEPGConnection " + this.lastError, true, false, false);
    }

    return result;
  }

  /**
   * Returns the server info only when /api/serverinfo yields exactly one object. Zero objects,
   * several objects or an exception all give null.
   */
  public ServerInfo fetchServerInfo(String currentUser, String url, String port)
  {
    AppUtils.log("Getting device info: " + url + ":" + port + " Username: " + currentUser, false, false, false);

    // Get server info
    try
    {
      List<ServerInfo> serverInfo = this.getJsonObjects("/api/serverinfo", new JsonResponseParser(15));

      if (serverInfo != null && serverInfo.size() == 1)
      {
        ServerInfo info = serverInfo.iterator().next();

        return info;
      }
    }
    catch (Exception e)
    {
      AppUtils.logError("Exception in getServerInfo", e);
    }

    return null;
  }

  /**
   * Reachability check that fills only the hostname; returns null when createConnection gets no
   * server info.
   */
  @Override
  public NetworkConfig getDeviceInfoSafe()
  {
    NetworkConfig result = null;

    // Get device info and send request
    ServerInfo serverInfo = this.createConnection();

    if (serverInfo != null)
    {
      result = new NetworkConfig();
      result.hostname = serverInfo.apiVersion;
    }

    return result;
  }

  /**
   * Ignores every argument and checks the stored settings instead.
   */
  @Override
  public NetworkConfig fetchDeviceInfo(String user, String password, String host, String port, boolean useHttps)
  {
    return this.getDeviceInfoSafe();
  }

  /**
   * Returns an InterfaceInfo holding one default SkuBuilder address when the server answers,
   * otherwise null.
   */
  @Override
  public InterfaceInfo getDeviceAbout()
  {
    InterfaceInfo result = null;

    if (this.createConnection() != null)
    {
      result = new InterfaceInfo();
      SkuBuilder build = new SkuBuilder(0);
      result.addresses.add(build);
    }

    return result;
  }

  /**
   * Sends nothing and always reports success.
   */
  @Override
  public boolean zapToService(Service2 service)
  {
    return true;
  }

  /**
   * The event's folder carries the DVR entry uuid. If it is unset, the timers are searched for the
   * same title whose begin and end lie inside the event's window, and the last match's state is
   * used as the uuid. The entry is then posted to stop and afterwards to cancel with the same
   * uuid. The method returns true once both posts return, whatever they replied.
   */
  @Override
  public boolean deleteTimer(ProgramEvent event)
  {
    boolean result = false;

    // {"uuid": ["123456","abcdef"]}

    if (event.folder == null)
    {
      // No uuid, try to find one first by searching for name and begin/end
      List<TimerData> timers = this.getTimers(false, false);

      for (TimerData timer : timers)
      {
        if (timer.name != null && timer.name.equals(event.getTitle()))
        {
          // Containment test. For an event from 20:00 to 21:00, a timer from 20:05 to 20:55
          // matches, but one starting at 19:55 does not.
          if (event.startKey <= timer.beginMillis && event.endKey >= timer.endMillis)
          {
            ProgramEvent t = timer.toTimer();
            event.setFolder(t.kind);
          }
        }
      }
    }

    if (event.folder == null)
      return result;

    // If available, stop
    String json = "uuid=%5B%22" + event.folder.replace("/", "") + "%22%5D";
    List<Object> reply = this.postAndGetObjects("/api/dvr/entry/stop", new JsonResponseParser(16), json);

    // Delete
    json = "uuid=%5B%22" + event.folder.replace("/", "") + "%22%5D";
    reply = this.postAndGetObjects("/api/dvr/entry/cancel", new JsonResponseParser(16), json);
    result = true;

    return result;
  }

  /**
   * Requests the EPG grid filtered by the service ref, which serves as the channel id, and pages
   * through all results. searchText and permanentCacheOnly are not used.
   */
  @Override
  public List<ProgramEvent> getEventList(Service2 service, boolean searchText, boolean permanentCacheOnly)
  {
    String request = "/api/epg/events/grid?channel=" + TvheadendProvider.urlEncode(service.getServiceRef());
    List<ProgramEvent> events = (ArrayList<ProgramEvent>)this.getPagedList(request, new JsonResponseParser(11), false);

    return events;
  }

  /**
   * Fetches the "now" events for the bouquet's tag over the internal connection. It keeps only
   * live events, then picks at most one event per bouquet service. The result follows the
   * bouquet's service order, not the server's order.
   */
  @Override
  public List<ProgramEvent> getNowNextEvents(Bouquet bouquet)
  {
    // Get all "now" events
    String request = "/api/epg/events/grid?channelTag=" + TvheadendProvider.urlEncode(bouquet.bouquetId) +
        "&mode=now";
    ArrayList<ProgramEvent> events = (ArrayList<ProgramEvent>)this.getPagedList(request, new JsonResponseParser(11), true);

    // Remove all non live events
    for (int i=events.size()-1; i>=0; i--)
    {
      ProgramEvent event = events.get(i);

      if (!event.isLive())
        events.remove(i);
    }

    // Remove all events that we dont have in our bouquet anyway
    ArrayList<ProgramEvent> eventsFiltered = new ArrayList<ProgramEvent>();
    // The break keeps only the first matching event for each service, and services with no live
    // event are simply left out.
    for (Service2 service : bouquet.getServices())
    {
      for (ProgramEvent event : events)
      {
        if (event.getServiceRef().equals(service.getServiceRef()))
        {
          eventsFiltered.add(event);
          break;
        }
      }
    }


    return eventsFiltered;
  }

  /**
   * Creates a DVR entry from the event. Eleven key/value pairs are joined as "key":"value" pairs
   * with commas, double quotes inside keys and values become apostrophes, and the body is
   * URL-encoded and wrapped as conf={...}. Returns true only when the create call replies with at
   * least one object.
   */
  @Override
  public boolean saveTimer(ProgramEvent programEvent, Context context, ProgramEvent parent, boolean timezoneHint, boolean setEnd)
  {
    programEvent.computeTimes();
    AppUtils.log("Add timer " + programEvent.getTitle(), false, false, false);
    int startExtra, endExtra;

    Channel2[] param = new Channel2[11];
    param[0] = new Channel2("disp_title", programEvent.getTitle());
    param[1] = new Channel2("channel", programEvent.toService().getServiceRef());
    param[2] = new Channel2("start", String.valueOf(programEvent.getStartSeconds()));
    param[3] = new Channel2("stop", String.valueOf(programEvent.getEndSeconds()));
    // A missing padding is sent as 0; the same applies to the end padding below.
    startExtra = programEvent.startPadding == null ? 0 : programEvent.startPadding;
    param[4] = new Channel2("start_extra", String.valueOf(startExtra));
    endExtra = programEvent.endPadding == null ? 0 : programEvent.endPadding;
    param[5] = new Channel2("stop_extra", String.valueOf(endExtra));
    param[6] = new Channel2("disp_subtitle", programEvent.getCombinedName(false));
    param[7] = new Channel2("comment", "Created by dream Player for TVheadend");
    param[8] = new Channel2("pri", "2");
    // enabled is sent as the inverse of isActive, so an active event creates a disabled entry.
    param[9] = new Channel2("enabled", Boolean.valueOf(!programEvent.isActive()).toString());
    // The event's subtitle is sent as the DVR config name. It is left out of the body entirely
    // when it is null or blank.
    param[10] = new Channel2("config_name", programEvent.subtitle);

    // Build JSON config
    StringBuilder sb = new StringBuilder();
    boolean first = true;

    for (Channel2 con : param)
    {
      if ("config_name".equals(con.getKey()) && (con.getValue() == null || con.getValue().trim().length() == 0))
      {
        // no configuration (profile) available
      }
      else
      {
        if (first)
        {
          first = false;
        }
        else
        {
          sb.append(",");
        }

        // Example: key "disp_title" with value "Say \"hi\"" becomes "disp_title":"Say 'hi'". The
        // leading comma is added only after the first emitted pair.
        sb.append("\"" + (con.getKey() != null ? con.getKey().replace("\"", "\'") : "") + "\":\"" +
            (con.getValue() != null ? con.getValue().replace("\"", "\'") : "") + "\"");
      }
    }

    String encodedPostString = "";

    try
    {
      String postString = sb.toString();
      // The braces stay outside URLEncoder, so only the inner pairs are encoded. If UTF-8 were
      // unsupported, the empty string would be posted instead.
      encodedPostString = "conf={" + URLEncoder.encode(postString, "UTF-8") + "}";
    }
    catch (UnsupportedEncodingException e)
    {
    }

    List<Object> reply = this.postAndGetObjects("/api/dvr/entry/create", new JsonResponseParser(16), encodedPostString);

    return reply != null && reply.size() > 0;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<String> getTags()
  {
    return null;
  }

  /**
   * Joins finished recordings with upcoming entries whose channel field is non-blank. It then
   * removes entries without a file name and collapses duplicate file names. A trailing slash is
   * stripped from currentUser so it compares equal to the directories, which are also stripped, in
   * getMovies(String, String). useFTPFallback is not used.
   */
  @Override
  public List<RecordingInfo> getMovies(String currentUser, boolean useFTPFallback)
  {
    if (currentUser != null && currentUser.endsWith("/"))
      currentUser = currentUser.substring(0, currentUser.length()-1);

    List<RecordingInfo> tempMovies = new ArrayList<>();
    ArrayList<RecordingInfo> movies = null;

    movies = this.getMovies(currentUser, "/api/dvr/entry/grid_finished");
    if (movies != null)
    {
      for (RecordingInfo movie : movies)
        tempMovies.add(movie);
    }

    movies = this.getMovies(currentUser, "/api/dvr/entry/grid_upcoming");
    if (movies != null)
    {
      for (RecordingInfo movie : movies)
      {
        if (movie.channel != null && movie.channel.trim().length() > 0)
          tempMovies.add(movie);
      }
    }

    // Remove entries without a file name and duplicates
    for (int i=tempMovies.size()-1; i>=0; i--)
    {
      if (tempMovies.get(i).fileName != null)
      {
        boolean exists = false;
        String search = tempMovies.get(i).fileName;

        for (int j=0; j<tempMovies.size(); j++)
        {
          if (j == i)
            continue;

          if (search.equals(tempMovies.get(j).fileName))
          {
            exists = true;
            break;
          }
        }

        if (!exists)
          continue;
      }

      tempMovies.remove(i);
    }

    return tempMovies;
  }

  /**
   * Fetches one DVR grid over the internal connection. For each entry whose channel field holds a
   * path, the directory is taken from extractDirectory without its trailing slash. The entry is
   * kept and tagged with that directory when currentUser is null or equal to it, and dropped
   * otherwise. Entries without "/" in that field are kept and left untagged. Returns null if the
   * fetch throws.
   */
  public ArrayList<RecordingInfo> getMovies(String currentUser, String request)
  {
    ArrayList<RecordingInfo> movies = null;

    // Just get all recordings and filter by location
    try
    {
      movies = (ArrayList<RecordingInfo>)this.getPagedList(request, new JsonResponseParser(14), true);

      for (int i=movies.size()-1; i>=0; i--)
      {
        RecordingInfo movie = movies.get(i);
        String dir = movie.channel;

        if (dir != null && dir.contains("/"))
        {
          dir = extractDirectory(dir);

          if (dir != null && dir.endsWith("/"))
            dir = dir.substring(0, dir.length()-1);

          if (dir.equals(currentUser))
            movie.tags = dir;
          else if (currentUser == null)
            movie.tags = dir;
          else
            movies.remove(i);
        }
      }
    }
    catch (Exception e)
    {
      AppUtils.logError("Exception in getMovies", e);
    }

    return movies;
  }

  /**
   * Builds the uuid parameter from fileName with StringUtils.format and posts it to the remove
   * endpoint. Returns true whenever the post returns a reply, false when it fails.
   */
  @Override
  public boolean deleteRecording(String fileName)
  {
    // {"uuid": ["123456","abcdef"]}
    String json = StringUtils.format("uuid=%5B%22", entryUuid(fileName), "%22%5D");
    List<Object> reply = this.postAndGetObjects("/api/dvr/entry/remove", new JsonResponseParser(16), json);
    if (reply == null)
      return false;
    reply.size();

    return true;
  }

  /**
   * Addresses starting with "100." are never treated as handled. For any other address, or when no
   * address string is available, the receiver is probed on port 9981 only if tryWebifFallback is
   * set.
   */
  @Override
  public boolean isDreamboxDevice(String receiver, InetAddress host, boolean tryWebifFallback)
  {
    boolean handled = false;
    // Skip addresses in the 100.x range
    if (host.getHostAddress() == null || !host.getHostAddress().startsWith("100."))
    {
      if (!tryWebifFallback)
      {
        // No HTTP check requested
      }
      else
      {
        if (this.checkWebifHost(receiver))
        {
          handled = true;
        }
      }
    }

    return handled;
  }

  /**
   * Merges four DVR grids into one list, in this order, setting a state string on each entry:
   * upcoming "2", removed "-2", finished "1", failed "-1". Each grid is fetched in its own try
   * block, so one failing request leaves the others intact. Removed and failed entries also copy
   * channelName into their directory. Both flags are not used.
   */
  @Override
  public List getTimers(boolean showTimerClash, boolean bypassFilter)
  {
    ArrayList<TimerData> timers = new ArrayList<>();

    try
    {
      timers = (ArrayList<TimerData>)this.getPagedList("/api/dvr/entry/grid_upcoming", new JsonResponseParser(17), true);

      for (TimerData timer : timers)
        timer.setState("2");
    }
    catch (Exception e)
    {
      AppUtils.logError("Exception in getTimer grid_upcoming", e);
    }

    try
    {
      ArrayList<TimerData> timerRemoved = (ArrayList<TimerData>)this.getPagedList("/api/dvr/entry/grid_removed" , new JsonResponseParser(17), true);

      if (timerRemoved.size() > 0)
      {
        for (TimerData timer : timerRemoved) {
          timer.setState("-2");
          timer.setDirectory(timer.channelName);
        }

        timers.addAll(timerRemoved);
      }
    }
    catch (Exception e)
    {
      AppUtils.logError("Exception in getTimer grid_removed", e);
    }

    try
    {
      ArrayList<TimerData> timers2 = (ArrayList<TimerData>)this.getPagedList("/api/dvr/entry/grid_finished" , new JsonResponseParser(17), true);

      if (timers2.size() > 0)
      {
        for (TimerData timer : timers2)
          timer.setState("1");

        timers.addAll(timers2);
      }
    }
    catch (Exception e)
    {
      AppUtils.logError("Exception in getTimer grid_finished", e);
    }

    try
    {
      ArrayList<TimerData> timers3 = (ArrayList<TimerData>)this.getPagedList("/api/dvr/entry/grid_failed"   , new JsonResponseParser(17), true);

      if (timers3.size() > 0)
      {
        for (TimerData timer : timers3) {
          timer.setState("-1");
          timer.setDirectory(timer.channelName);
        }

        timers.addAll(timers3);
      }
    }
    catch (Exception e)
    {
      AppUtils.logError("Exception in getTimer grid_failed", e);
    }

    return timers;
  }

  /**
   * Loads the stream profiles from the profile list endpoint. If that yields null or nothing, it
   * loads the profile idnodes instead. Either way the result may be null.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List getStreamingProfiles()
  {
    List configs = this.postAndGetObjects("api/profile/list", new JsonResponseParser(12), null);

    if (configs == null || configs.size() == 0)
      configs = this.postAndGetObjects("/api/idnode/load", new JsonResponseParser(12), "enum=1&class=profile");

    return configs;
  }

  @Override
  public boolean isPoweredOn()
  {
    return true;
  }

  /**
   * Returns 1 when the server info can be fetched and -1 otherwise; the argument is not used.
   */
  @Override
  public int getStandbyState(int standbyState)
  {
    int result = -1;

    ServerInfo serverInfo = this.createConnection();
    if (serverInfo != null)
      result = 1;

    return result;
  }

  /**
   * Downloads picons in parallel on a pool of 10 threads, one PiconDownloadTask per service. The
   * latch starts at the service count and is handed only to those tasks, so await returns once
   * each task has counted it down. An empty map makes the latch zero and await returns at once.
   * The largest picon width seen is stored only if it exceeds the saved maxPiconWidth.
   */
  @Override
  public void downloadPicons(HashMap<String, Service2> servicesWithoutPicon, Context context, int serviceCount, Database database)
  {
    AppUtils.log("Downloading picons...", false, false, false);
    AppUtils.obtain(context).postToHandler(serviceCount, "PROGRESS_PICON_START");

    // Start parallel tasks for downloading picons, use only a defined amount at max at the same time
    final int[] currentPicon = {0};
    final int[] maxWidth = {0};

    HashMap<String, String> piconNames = AppUtils.obtain(context).mapPiconNames(AppUtils.loadInternetFileList());
    ExecutorService executor = Executors.newFixedThreadPool(10);
    final CountDownLatch latch = new CountDownLatch(servicesWithoutPicon.size());

    try
    {
      for (Map.Entry<String, Service2> entry : servicesWithoutPicon.entrySet())
      {
        executor.submit(new PiconDownloadTask(piconNames, entry, context, database, maxWidth, currentPicon, latch, 1));
      }

      // Wait for end of threads
      latch.await();
    }
    catch (Exception e)
    {
      AppUtils.logError("Error downloading picon", e);
    }

    executor.shutdown();

    // Set new picon width
    if (maxWidth[0] > AppPreferences.init(context).getLong2("maxPiconWidth", 0L))
      AppPreferences.init(context).setLong("maxPiconWidth", maxWidth[0]);
  }

  /**
   * Refreshes picons for the services named by providerRefMap's keys. It first builds a
   * ref-to-service map from the selectable services of every profile's bouquets, where a later
   * profile overwrites an earlier entry with the same ref. It then downloads each service's image
   * into the picons table. piconCount counts stored bitmaps, and maxPiconWidth is cleared before
   * the run.
   */
  @Override
  public void updatePicons(HashMap<String, Service2> providerRefMap, Context context, int serviceCount, Database database)
  {
    AppUtils.log("Updating picons from receiver... " + providerRefMap.size(), false, false, false);
    WebifConnection.piconCount = 0;
    AppUtils.obtain(context).clearPendingRequests();

    // Array with all services
    ArrayList<Service2> allBouquetServices = new ArrayList<>();
    ArrayList<String> profiles = AppPreferences.init(context).getProfileKeys();

    for (String key : profiles) {
      AppUtils app = AppUtils.obtain(context);
      Integer profileKey = Integer.parseInt(key);
      ArrayList<Service2> bouquetServices = new ArrayList<>();

      List<Bouquet> bouquets = AppUtils.obtain(app.getContext(false)).getBouquets(profileKey, true, false, false);
      // Now get the services for the selected bouquets and save them to all services array
      for (Bouquet bouquet : bouquets) {
        ArrayList<Service2> currentServices = bouquet.getServices();
        bouquetServices.addAll(bouquet.getSelectableServices());
      }

      allBouquetServices.addAll(bouquetServices);
    }

    HashMap<String, Service2> serviceMap = new HashMap<String, Service2>();
    for (Service2 s : allBouquetServices) {
      serviceMap.put(s.getServiceRef(), s);
    }

    // Get services
    ArrayList<Service2> services = new ArrayList<Service2>();
    // Keys with no matching service add null here; those nulls are skipped in the download loop.
    for (String service : providerRefMap.keySet())
      services.add(serviceMap.get(service));


    // Now download picon for each service
    AppUtils.obtain(context).clearPendingRequests();
    int counter = 0;
    boolean highDensity = AppUtils.obtain(context).isHdIconAllowed();

    if (highDensity)
      AppUtils.log("Using XXHDPI picons if available", false, false, false);

    AppUtils.obtain(context).postToHandler(serviceCount, "PROGRESS_PICON_START");

    // When only_missingpicons is off, the whole picons table is cleared first, so every picon is
    // downloaded again.
    if (!AppPreferences.init(context).getBoolean2("only_missingpicons", true))
    {
      // Delete all existing picons
      try
      {
        database.database.delete("picons", null, null);
      }
      catch (Exception e)
      {
      }
    }

    ArrayList<String> processedServices = new ArrayList<>();
    AppPreferences.init(context).removeKey("maxPiconWidth");

    // Bitmap cache URL
    boolean useHTTPS = AppPreferences.getInstance().getBoolean2("check_https_internal", false);
    String currentUser = AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", "");
    String currentPassword = AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", "");
    String url = AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", "");
    String port = AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", "");

    String protocol = "http://";

    if (useHTTPS)
      protocol = "https://";

    // Base URL with user:password@ embedded when a user is set. logUrl below is the same address
    // without credentials so that the log never contains the password.
    String urlBuilder4 = protocol + (currentUser != null && currentUser.length() > 0 ? currentUser + ":" + currentPassword + "@" : "") + url + ":" + port + "/";
    // Same URL without credentials, used for logging
    String logUrl = protocol + url + ":" + port + "/";

    // Download picons for all requested services into the DB
    boolean downloadPicons = AppPreferences.init(context).getBoolean2("download_picons", true);
    for (Service2 service : services)
    {
      if (service == null)
        continue;

      AppUtils.obtain(context).postToHandler(counter, "PROGRESS_PICON_COUNT");

      Bitmap pic = null;
      String serviceUsed = service.getServiceRef();
      String imageUrl = service.providerRef;

      if (imageUrl != null && imageUrl.length() > 0)
      {
        try
        {
          if (imageUrl.startsWith("http"))
            AppUtils.log("Loading picon TVH " + imageUrl, false, false, false);
          else
            AppUtils.log("Loading picon TVH ImageCache" + logUrl + imageUrl.replace("picon://", ""), false, false, false);

          HttpURLConnection connection = null;
          currentUser = AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", "");
          currentPassword = AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", "");

          if (imageUrl.startsWith("http"))
            connection = openConnection(imageUrl, "", null, false, false, null, null, false, 5000, 6*60*60*1000);
          else
            connection = openConnection(urlBuilder4, imageUrl.replace("picon://", ""), null, false, currentUser.length() > 0, currentUser, currentPassword, false, 5000, 6*60*60*1000);

          AppUtils.log("Response: " + connection.getResponseCode(), false, false, false);

          InputStream input = null;
          try
          {
            input = connection.getInputStream();
            // A stream that does not decode as an image gives a null bitmap, and that service is
            // then skipped without storing anything.
            pic = BitmapFactory.decodeStream(input); // Read Bitmap from Stream
          }
          finally
          {
            if (input != null)
              input.close();
            connection.disconnect();
          }
        }
        catch (Exception e)
        {
          AppUtils.logError("Exception loading picon", e);
          pic = null;
        }
      }

      if (pic != null)
      {
        processedServices.add(service.getServiceRef());
        database.insertPicon(service.getServiceRef(), pic, true);
        WebifConnection.piconCount++;
      }

      // The counter advances for every non-null service, including failed downloads, so progress
      // reaches the end even when some images fail.
      counter++;
    }
  }

  /**
   * Pages through the autorec grid over the normal connection and returns the parsed entries
   * unchanged.
   */
  @Override
  public List<AutoTimer> getAutoTimers()
  {
    List<AutoTimer> allTimers = this.getPagedList("/api/dvr/autorec/grid", new JsonResponseParser(9), false);

    return allTimers;
  }

  /**
   * Installs a TvheadendProvider as the shared WebifConnection.instance unless one is already
   * there. An instance of another subclass is replaced. The error log only flags an app that is
   * neither the Tvheadend variant nor has the dark theme setting on, and it does not stop the
   * install.
   */
  public static void initInstance(final Context context)
  {
    try
    {
      AppUtils app = AppUtils.obtain(context);

      if (!app.isDarkThemeEnabled() && !app.isTvheadendVariant())
        AppUtils.logErrorMessage("!!! ERROR !!! no TVHeadend app");

      if (WebifConnection.instance == null || !(WebifConnection.instance instanceof TvheadendProvider))
        WebifConnection.instance = new TvheadendProvider();

      TvheadendProvider dreamConnection = (TvheadendProvider)WebifConnection.instance;
    }
    catch (Exception e)
    {
      AppUtils.logError("Exception in getInstance", e);
    }
  }

  @Override
  public String buildStreamUrl(String auth, String service, String recording, boolean proxy, boolean withPort)
  {
    String streamPortFinal;
    String host = AppPreferences.getInstance().getStringWithDefault("edittext_host_streaming", "").replace("http://", "").replace("https://", "");

    if (host == null || host.length() == 0)
    {
      host = AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", "").replace("http://", "").replace("https://", "");
      AppUtils.log("Fallback host: " + host, false, false, false);
    }

    // Both branches read the same streaming port, defaulting to 9981. withPort replaces it with
    // the internal port.
    if (recording != null)
      streamPortFinal = AppPreferences.getInstance().getStringWithDefault("edittext_port_streaming_service", "9981");
    else
      streamPortFinal = AppPreferences.getInstance().getStringWithDefault("edittext_port_streaming_service", "9981");

    if (withPort)
      streamPortFinal = AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", "9981");

    String urlBuilder = "http://" + auth + host + ":" + streamPortFinal;

    if (AppPreferences.getInstance().getBoolean2("check_https_stream", false))
      urlBuilder = "https://" + auth + host + ":" + streamPortFinal;

    String url;
		
		if (recording != null)
		  url = StringUtils.resolve(entryUuid(recording), StringUtils.withSuffix(urlBuilder, "/dvrfile/"));
		else
		  url = StringUtils.resolve(service != null ? service : "", StringUtils.withSuffix(urlBuilder, "/stream/channel/"));

    String tvhProfile = AppPreferences.getInstance().getStringWithDefault("tvhprofile", "");

    if (tvhProfile.length() > 0)
    {
      // The separator depends on whether the resolved URL already carries a query string.
      if (url.contains("?"))
        url = StringUtils.appendParam(url, "&profile=", tvhProfile);
      else
        url = StringUtils.appendParam(url, "?profile=", tvhProfile);
    }

    return url;
  }

  /**
   * The DVR entry uuid of a recording, which /dvrfile/ and /api/dvr/entry/remove take: the
   * recordings are kept under their path (servicereffile) with the uuid as their file. A value
   * that no recording has is taken as it is.
   */
  private static String entryUuid(String path)
  {
    String uuid = AppUtils.getInstance().getDatabase().getMovieFile(path);
    return uuid != null ? uuid : path;
  }

  /**
   * Returns the part of the path before the last slash. If the last directory segment also starts
   * the file name, followed by "-" or ".", that segment is cut off as well. Example:
   * "/rec/News/News-1.ts" gives "/rec/", while "/rec/Films/Other.ts" gives "/rec/Films". The path
   * must contain a slash, which both callers check first.
   */
  public static String extractDirectory(String path)
  {
    String movieDir = path.substring(0, path.lastIndexOf("/"));
    String movieFile = path.substring(path.lastIndexOf("/")+1);

    String lastDirPart = null;

    if (movieDir.contains("/"))
      lastDirPart = movieDir.substring(movieDir.lastIndexOf("/")+1);

    if (lastDirPart != null && movieDir.contains(lastDirPart) && (movieFile.contains(lastDirPart + "-") || movieFile.contains(lastDirPart + ".")))
      movieDir = movieDir.substring(0, movieDir.lastIndexOf(lastDirPart));

    return movieDir;
  }
}
