/*
 * Connection backend for an IPTV panel: it fetches category, live-stream, series and VOD lists
 * from the server's player_api.php endpoint, while most WebifConnection operations return fixed
 * answers (empty lists, null, false, 0 or true). Each list call builds a query URL with
 * URL-encoded credentials and an action name; fetchObjects opens it through openConnection3, which
 * also sends HTTP Basic credentials, and parses the JSON body. Failures are logged, kept in
 * lastMessage and returned as null.
 */
package app;

import android.content.Context;
import android.util.JsonReader;

import app.epg.Bouquet;
import app.epg.InterfaceInfo;
import app.epg.NetworkConfig;
import app.epg.PathHelper;
import app.epg.ProgramEvent;
import app.epg.Service2;

import app.format.Database;


import iptv.LiveStream;

import json.JsonResponseParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class IptvProvider extends WebifConnection {
  /**
   * Set to true by every openConnection3 call and never cleared in this class.
   */
  public boolean authenticatorSet;
  /**
   * Cleared at the start of each fetchObjects call and set on failure, so it describes only the
   * latest request.
   */
  public String lastMessage;

  @Override
  public final List getAutoTimers() {
    return new ArrayList<>();
  }

  @Override
  public final List getEventList(
      Service2 locationOptions, boolean startAt, boolean rev) {
    return new ArrayList<>();
  }

  @Override
  public final String getLastMessage() {
    return lastMessage;
  }

  @Override
  public final List getBouquets(Context ctx, boolean flat) {
    return null;
  }

  @Override
  public final PathHelper getFtpLocations(String bouquet) {
    return getLocations();
  }

  @Override
  public final List getMovies(String folderID, boolean cache) {
    return null;
  }

  @Override
  public final int getStandbyState(int secs) {
    return 0;
  }

  @Override
  public final boolean deleteRecording(String url) {
    return false;
  }

  @Override
  public final void downloadPicons(HashMap<String, Service2> iconServerList, Context ctx,
      int retIfFailed, Database ratingAdjust) {}

  @Override
  public final void updatePicons(HashMap<String, Service2> iconServerList, Context ctx,
      int retIfFailed, Database ratingAdjust) {}

  @Override
  public final InterfaceInfo getDeviceAbout() {
    return null;
  }

  @Override
  public final NetworkConfig fetchDeviceInfo(
      String host, String user, String pass, String listenPort, boolean isVirtualMachine) {
    return null;
  }

  @Override
  public final NetworkConfig getDeviceInfoSafe() {
    return null;
  }

  @Override
  public final boolean zapToService(Service2 event) {
    return false;
  }

  @Override
  public final boolean saveTimer(
      ProgramEvent office, Context ctx, ProgramEvent locationOptions, boolean top, boolean months) {
    return false;
  }

  @Override
  public final List getTimers(boolean IncludeCompleted, boolean IncludeCanceled) {
    return null;
  }

  @Override
  public final boolean isPoweredOn() {
    return true;
  }

  @Override
  public final List getNowNextEvents(Bouquet bouquet) {
    return null;
  }

  @Override
  public final boolean deleteTimer(ProgramEvent e) {
    return false;
  }

  @Override
  public final String buildStreamUrl(String host, String user, String pass, boolean playBouquet,
      boolean isVirtualMachine) {
    return null;
  }

  /**
   * Returns the parsed list, or null on any exception from connecting, reading or parsing.
   * Credentials are passed in only so they can be masked in every log line.
   */
  public final List fetchObjects(String url, JsonResponseParser p, String _Username,
      String _Password) {
    lastMessage = null;
    long startTime = StringUtils.now();

    HttpURLConnection con = null;
    try {
      con = openConnection3(_Username, _Password, url);
      // Reading the status code sends the request; for an error status HttpURLConnection then
      // throws from getInputStream, which lands in the catch below and yields null.
      con.getResponseCode();
      // Credentials are masked before the URL is logged.
      AppUtils.logInfo("Calling URL: " + mask(url, _Username, _Password),
          false, false, false);
      InputStream is = null;
      try {
        is = new BufferedInputStream(con.getInputStream());
        InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
        JsonReader jsonReader = new JsonReader(reader);
        // Lenient mode lets JsonReader accept bodies that are not strictly valid JSON, such as
        // unquoted names.
        jsonReader.setLenient(true);
        try {
          return p.parseList(jsonReader);
        } finally {
          reader.close();
          jsonReader.close();
        }
      } finally {
        try {
          if (is != null) is.close();
        } catch (Exception e) {
        }
      }
    } catch (Exception e1) {
      lastMessage = e1.getClass() + " " + e1.getMessage();
      AppUtils.logError("Error while handling answer " + e1.getClass() + " " + e1.getMessage()
          + " URL: " + mask(url, _Username, _Password), e1);
      return null;
    } finally {
      // This finally also runs after the return in the try, so the connection is disconnected and
      // the duration logged on success and on failure alike.
      if (con != null) {
        try {
          if (con.getInputStream() != null) con.getInputStream().close();
        } catch (Exception e) {
          AppUtils.logError("Error", e);
        }
        con.disconnect();
      }
      // Integer division truncates, so a difference of 2500 logs as 2 and anything under 1000 logs
      // as 0.
      long dts = (new Date().getTime() - startTime) / 1000;
      AppUtils.logInfo(
          "callURLAndGetObjectsInternal finished: " + mask(url, _Username, _Password)
              + " [Duration: " + dts + "]", false, false, false);
    }
  }

  /**
   * Prepares without connecting; timeouts are 5 s to connect and 90 s per read.
   */
  public final HttpURLConnection openConnection3(String _Username, String _Password, String url)
      throws IOException {
    URL u = new URL(url);
    HttpURLConnection connection = (HttpURLConnection) u.openConnection();

    connection.setConnectTimeout(5000);
    connection.setReadTimeout(90000);

    // NO_WRAP keeps the Base64 text on one line, as a header value needs; user "u" and password
    // "p" give "u:p", encoded as "dTpw".
    byte[] bytesEncoded = android.util.Base64.encode((_Username + ":" + _Password).getBytes(), android.util.Base64.NO_WRAP);
    String authorization = new String(bytesEncoded);

    authenticatorSet = true;

    // Authenticator.setDefault is process-wide, so this replaces the authenticator for every later
    // connection, not just this one.
    Authenticator.setDefault(
        new ProxyAuthenticator(this, _Username, _Password, 1, u.getHost()));

    connection.setRequestProperty("Authorization", "Basic " + authorization);

    return connection;
  }

  public final List getCategories(
      String url, String _username, String _password, String type) {
    try {
      AppUtils.logInfo("Getting categories for ".concat(type), false, false, false);
      String _url = url;

      if (!_url.endsWith("/")) _url = _url + "/";

      String getCats = _url + "player_api.php?username=" + enc(_username) + "&password=" + enc(_password)
          + "&action=" + type;

      // Each action uses its own parser code: 5 here for categories, 6 for live streams, 7 for
      // series and 8 for VOD.
      List result = fetchObjects(getCats, new JsonResponseParser(5), _username, _password);
      if (result != null) {
        AppUtils.logInfo("Categories found: " + result.size(), false, false, false);
        return result;
      } else {
        AppUtils.logWarning("No categories found");
      }
    } catch (Exception e1) {
      AppUtils.logError("Exception getting categories for type ".concat(type), e1);
    }
    return null;
  }

  public final List getLiveCategories(
      String url, String _username, String _password) {
    return getCategories(url, _username, _password, "get_live_categories");
  }

  public final List getSeriesCategories(
      String url, String _username, String _password) {
    return getCategories(url, _username, _password, "get_series_categories");
  }

  public final List getVodCategories(String url, String _username, String _password) {
    return getCategories(url, _username, _password, "get_vod_categories");
  }

  /**
   * Java always supports UTF-8; spaces become + and reserved characters are percent-escaped, e.g.
   * "p&w" becomes "p%26w".
   */
  private static String enc(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }

  /**
   * Encoded forms are replaced first because the URL holds encoded text: with password "p&w" the
   * URL contains "p%26w", which only the encoded replacement matches.
   */
  private static String mask(String url, String user, String pass) {
    return url.replace(enc(user), "***").replace(enc(pass), "***")
        .replace(user, "***").replace(pass, "***");
  }

  /**
   * A missing IPTV mode is only logged and an instance is still returned; null comes back only if
   * something throws.
   */
  public static IptvProvider getInstance(Context ctx) {
    try {
      if (!AppUtils.getInstance(ctx).isIptvApp() && !AppUtils.getInstance(ctx).iptvSupported)
        AppUtils.logWarning("!!! ERROR !!! no IPTV app");

      // The shared instance may hold another connection type; replacing it with a new IptvProvider
      // lets the cast below succeed.
      if (instance == null || !(instance instanceof app.IptvProvider))
        instance = new IptvProvider();

      return (IptvProvider) instance;
    } catch (Exception e) {
      AppUtils.logError("Exception in getInstance", e);
    }
    return null;
  }

  public final List getChannels(
      String url, String _username, String _password, String catID, Integer catIDNum) {
    try {
      AppUtils.logInfo("Getting channels for " + catID, false, false, false);

      String _url = url;

      if (!_url.endsWith("/")) _url = _url + "/";

      String getCats = _url + "player_api.php?username=" + enc(_username) + "&password=" + enc(_password)
          + "&action=get_live_streams&category_id=" + catID;

      List result = fetchObjects(getCats,
          new JsonResponseParser(6), _username, _password);

      if (result != null) {
        AppUtils.logInfo("Channels found: " + result.size(), false, false, false);
        // Every element is cast to LiveStream; any other element type throws ClassCastException,
        // which the catch turns into null for the whole call.
        for (Object p : result) {
          LiveStream c = (LiveStream) p;
          c.listId = catIDNum;
        }
        return result;
      } else {
        AppUtils.logWarning("No Channels found");
      }
    } catch (Exception e1) {
      AppUtils.logError("Exception getting Channels for category " + catID, e1);
    }
    return null;
  }

  public final List getSeries(
      String url, String _username, String _password, String catID) {
    try {
      AppUtils.logInfo("Getting Series for " + catID, false, false, false);
      String _url = url;

      if (!_url.endsWith("/")) _url = _url + "/";

      final String getCats = _url + "player_api.php?username=" + enc(_username) + "&password="
          + enc(_password) + "&action=get_series&category_id=" + catID;

      List result = fetchObjects(getCats,
          new JsonResponseParser(7), _username, _password);

      if (result != null) {
        AppUtils.logInfo("Series found: " + result.size(), false, false, false);
        return result;
      } else {
        AppUtils.logWarning("No Series found");
      }
    } catch (Exception e1) {
      AppUtils.logError("Exception getting Series for category " + catID, e1);
    }
    return null;
  }

  /**
   * Same pattern with action get_vod_streams; unlike getChannels, items get no category number.
   */
  public final List getVodStreams(
      String url, String _username, String _password, String catID) {
    try {
      AppUtils.logInfo("Getting VOD for " + catID, false, false, false);
      String _url = url;

      if (!_url.endsWith("/")) _url = _url + "/";

      final String getCats = _url + "player_api.php?username=" + enc(_username) + "&password="
          + enc(_password) + "&action=get_vod_streams&category_id=" + catID;

      List result = fetchObjects(getCats,
          new JsonResponseParser(8), _username, _password);

      if (result != null) {
        AppUtils.logInfo("VOD found: " + result.size(), false, false, false);
        return result;
      } else {
        AppUtils.logWarning("No VOD found");
      }
    } catch (Exception e1) {
      AppUtils.logError("Exception getting VOD for category " + catID, e1);
    }
    return null;
  }
}
