package app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.JsonReader;

import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.InterfaceInfo;
import app.epg.NetAddress;
import app.epg.NetworkConfig;
import app.epg.ParseSource;
import app.epg.PathHelper;
import app.epg.Service2;
import app.epg.TextHolder;
import app.epg.TitleHolder;
import app.format.Database;
import app.connection.AppPreferences;
import app.connection.BaseActivity;
import app.timer.edit.BaseTimerFragment;
import app.timer.edit.TimerData;
import api.AboutParser;
import api.ApiResult;
import api.TimerParser;
import api.BaseParser;
import api.BouquetParser;
import api.DeviceInfoParser;
import api.EventParser;
import api.MovieListParser;
import api.ServiceParser;
import api.SessionIdResult;
import api.XmlSimpleParser;
import json.JsonFieldParser;
import json.JsonResponseParser;
import json.TimerListParser;
import digest.DigestAuth;
import digest.DigestCredentials;
import org.apache.commons.net.ftp.FTPFile;
import system.RemoteFileSystem;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WebifConnection {

    public static WebifConnection instance;

    public static String currentPiconDir = "";

    public static int piconCount;

    // Last "user:password@" prefix, masked in logged URLs
    public static String lastAuthPrefix;

    public Resources resources;

    public boolean basicAuthSet;

    public NetworkConfig deviceInfo;

    // The receiver's name from its device info (the model is stored as the preference devicemodel)
    public String boxName;

    public String lastMessage = "Unknown";

    public String getModel() {
        return AppPreferences.getInstance().getStringWithDefault("devicemodel", "");
    }

    public String lastError = "Unknown";

    public StringBuilder sshOutput = new StringBuilder();

    public SAXParser saxParser = null;

    public boolean responseOk = false;

    public WebifConnection() {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
        }
        try {
            saxParser = spf.newSAXParser();
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        }
    }

    public static String buildBaseUrl(String host, String port, boolean useHTTPS) {
        if (useHTTPS) {
            if (host.toLowerCase().startsWith("http://")) {
                host = host.replace("http://", "https://");
            } else if (!host.toLowerCase().startsWith("https://")) {
                host = "https://" + host;
            }
        } else if (!host.toLowerCase().startsWith("http://")) {
            host = "http://" + host;
        }
        return useHTTPS ? host + ":" + (port.length() == 0 ? "443" : port) : host + ":" + port;
    }

    public static String[] splitMacAddress(String macAddress) {
        String mac = macAddress.replace(";", ":");
        StringBuilder builder = new StringBuilder();
        if (mac.matches("([a-zA-Z0-9]){12}")) {
            for (int i = 0; i < mac.length(); i++) {
                if (i > 1 && i % 2 == 0) {
                    builder.append(":");
                }
                builder.append(mac.charAt(i));
            }
        } else {
            builder = new StringBuilder(mac);
        }
        Matcher matcher = Pattern.compile("((([0-9a-fA-F]){2}[-:]){5}([0-9a-fA-F]){2})").matcher(builder.toString());
        if (!matcher.find()) {
            throw new IllegalArgumentException("Invalid MAC address");
        }
        return matcher.group().split("(\\:|\\-)");
    }

    public static boolean sendWakeOnLan(String ip, String mac) {
        AppUtils.log("Sending wake on LAN to IP " + ip + " MAC " + mac, false, false, false);
        // Send to the broadcast address of the subnet
        if (ip != null && ip.contains(".")) {
            ip = ip.substring(0, ip.lastIndexOf(".")) + ".255";
        }
        try {
            String normalizedMac = normalizeMacAddress(mac);
            String[] parts = splitMacAddress(normalizedMac);
            byte[] macBytes = new byte[6];
            for (int i = 0; i < 6; i++) {
                macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
            }
            byte[] packetBytes = new byte[102];
            for (int i = 0; i < 6; i++) {
                packetBytes[i] = -1;
            }
            for (int i = 6; i < 102; i += 6) {
                System.arraycopy(macBytes, 0, packetBytes, i, 6);
            }
            InetAddress address = InetAddress.getByName(ip);
            DatagramPacket packet = new DatagramPacket(packetBytes, 102, address, 9);
            DatagramSocket socket = new DatagramSocket();
            socket.send(packet);
            socket.close();
            AppUtils.log("Sent WOL to IP " + ip + " MAC: " + normalizedMac, false, false, false);
            return true;
        } catch (Exception e) {
            StringUtils.logException(e, new StringBuilder("Exception sending WOL "), false, false, false);
            return false;
        }
    }

    public static ArrayList getDirsRecursive(String startDir, RemoteFileSystem client) {
        ArrayList<String> dirs = new ArrayList<String>();

        if (!startDir.endsWith("/") && !startDir.endsWith("\\"))
            startDir += "/";

        dirs.add(startDir);

        FTPFile[] dirFiles;
        try {
            dirFiles = client.listFiles(startDir);

            for (FTPFile next : dirFiles) {
                if (next.getType() == 1 && !next.getName().equalsIgnoreCase(".") && !next.getName().equalsIgnoreCase("..")) {
                    dirs.addAll(getDirsRecursive(startDir + next.getName(), client));
                }
            }

        } catch (Exception e) {
            AppUtils.logError("Exception in getDirsRecursive " + startDir, e);
        }

        return dirs;
    }

    public static String getIptvUrl(String url, String suffix) {
        if (url != null) {
            try {
                if (url.startsWith("4097")) {
                    url = URLDecoder.decode(url.substring(23), "UTF-8");
                } else {
                    url = URLDecoder.decode(url, "UTF-8");
                }
                if (url.contains(":http")) {
                    url = url.substring(url.indexOf(":http") + 1);
                } else if (url.contains(":rts")) {
                    url = url.substring(url.indexOf(":rts") + 1);
                }
                if (url.contains(".ts:")) {
                    url = url.substring(0, url.lastIndexOf(".ts:") + 3);
                }
                if (suffix != null && url.endsWith(":" + suffix)) {
                    url = url.substring(0, url.lastIndexOf(":" + suffix));
                }
            } catch (Exception e) {
                StringUtils.logException(e, new StringBuilder("getIPTVURL Error"), false, false, false);
            }
        }
        return url;
    }

    public static WebifConnection getInstance() {
        if (instance == null) {
            instance = new WebifConnection();
        }
        return instance;
    }

    public static String buildPiconName(String reference, boolean secondType, boolean cutAtDoubleColon) {
        String[] parts = reference.split(":");
        StringBuilder builder = new StringBuilder();
        if (parts != null && parts.length > 2) {
            int index = 0;
            for (String part : parts) {
                // The third field holds the service type
                if (index == 2) {
                    if (secondType) {
                        builder.append("2");
                    } else {
                        builder.append("1");
                    }
                } else {
                    builder.append(part);
                }
                if (index < parts.length - 1) {
                    builder.append(":");
                }
                index++;
            }
        }
        String result = builder.toString();
        return (cutAtDoubleColon && result.contains("::") ? result.substring(0, result.indexOf("::")) : result).replace(":", "_") + ".png";
    }

    public static Bitmap getSafeBitmap(InputStream stream, RemoteFileSystem client, String path, int targetWidth, boolean exactWidth, int maxWidth) throws IOException {
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            int outWidth = options.outWidth;
            if (outWidth > targetWidth) {
                options.inSampleSize = calculateInSampleSize(options, targetWidth, options.outHeight / (outWidth / targetWidth), exactWidth, maxWidth);
            }
            options.inJustDecodeBounds = false;
            client.completePendingCommand();
            stream.close();
            stream = client.retrieveFileStream(path);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (bitmap == null) {
                AppUtils.log("Error in getSafeBitmap, result was null, using fallback " + path, false, false, false);
                client.completePendingCommand();
                stream.close();
                stream = client.retrieveFileStream(path);
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            }
        } catch (Exception e) {
            AppUtils.logError("Error getSafeBitmap", e);
            return null;
        } finally {
            stream.close();
        }
        return bitmap;
    }

    public static String encodeUmlauts(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\u00e4", "\u00c3\u00a4").replace("\u00fc", "\u00c3\u00bc").replace("\u00f6", "\u00c3\u00b6")
                .replace("\u00df", "\u00c3\u0178").replace("\u00c4", "\u00c3\u201e").replace("\u00dc", "\u00c3\u0153")
                .replace("\u00d6", "\u00c3\u2013");
    }

    public static void putStreamExtras(Intent intent, String title, String serviceRef, String file, ProgramEvent epgEvent, String url, boolean iptv, boolean isPremium) {
        if (intent != null) {
            if (title != null)
                intent.putExtra("title", title);

            if (url != null)
                intent.putExtra("url", url);

            if (serviceRef != null) {
                intent.putExtra("svcRef", serviceRef);
                AppUtils.log("Stream intent sRef " + serviceRef, false, false, false);
            } else if (epgEvent != null && epgEvent.getServiceRef() != null) {
                intent.putExtra("svcRef", epgEvent.getServiceRef());
                AppUtils.log("Stream intent sRef2 " + epgEvent.getServiceRef(), false, false, false);
            }

            if (file != null)
                intent.putExtra("file", file);

            if (epgEvent != null && epgEvent.durationSeconds / 60 > 0)
                intent.putExtra("duration", "" + epgEvent.durationSeconds / 60);

            if (epgEvent != null && epgEvent.getStartMillis() > 0L)
                intent.putExtra("start", "" + epgEvent.getStartMillis());

            if (epgEvent != null && epgEvent.getEndMillis() > 0L)
                intent.putExtra("end", "" + epgEvent.getEndMillis());

            if (epgEvent != null && epgEvent.getServiceName() != null)
                intent.putExtra("svcName", epgEvent.getServiceName());

            if (epgEvent != null && epgEvent.parent != null) {
                intent.putExtra("title_next", epgEvent.parent.getTitle());
            }

            if (epgEvent != null && epgEvent.priority > 0)
                intent.putExtra("progress", "" + epgEvent.priority);

            if (epgEvent != null && epgEvent.seenSeconds != null)
                intent.putExtra("progress_seconds", "" + epgEvent.seenSeconds);

            if (iptv) {
                intent.putExtra("iptv", "1");
            }

            if (isPremium && epgEvent != null) {
                intent.putExtra("premium", isPremium);
            }

            if (epgEvent != null) {
                if (epgEvent.longDescription != null) {
                    intent.putExtra("bq", epgEvent.longDescription);
                    androidx.mediarouter.media.c_2.appendAndLog(new StringBuilder("Stream intent bouquet "), epgEvent.longDescription, false, false, false);
                } else {
                    Bouquet bq = AppUtils.getInstance(null).getBouquetForService(epgEvent.getServiceRef());
                    if (bq != null) {
                        intent.putExtra("bq", bq.bouquetName);
                        androidx.mediarouter.media.c_2.appendAndLog(new StringBuilder("Stream intent 2 "), bq.bouquetName, false, false, false);
                    }
                }
            }
        }
    }

    public static String getStreamContent(BufferedInputStream stream) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return builder.toString();
                }
                builder.append(line);
                builder.append('\n');
            }
        } catch (OutOfMemoryError e) {
            AppUtils.log("Exception getStreamContent: Out of memory", false, false, false);
            return "";
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean exactWidth, int maxWidth) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth == 220) {
            if (width <= 220) {
                return 1;
            }
            if (width == 300) {
                return 1;
            }
            if (width == 400) {
                return 1;
            }
            if (width == 800) {
                return 2;
            }
        }
        if (reqWidth == 100) {
            if (width <= 100) {
                return 1;
            }
            if (width == 220) {
                return 2;
            }
            if (width == 400) {
                return 4;
            }
            if (width == 800) {
                return 8;
            }
        }
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
            if (exactWidth && halfWidth / inSampleSize != reqWidth) {
                inSampleSize *= 2;
            }
        }
        return width / inSampleSize > maxWidth ? inSampleSize * 2 : inSampleSize;
    }

    public static String getAuthString(Context activityContext, boolean vuPlus, boolean isTimer) {
        String authString = "";

        if (vuPlus && AppPreferences.getInstance().getBoolean2("transcoding_enabled", false)) {
            if (AppPreferences.init(activityContext).getBoolean2("check_useauthentication_transcode", AppPreferences.init(activityContext).getBoolean2("check_useauthentication_internal", false)) && !AppUtils.getInstance(activityContext).isIptvApp()) {
                String user = AppPreferences.init(activityContext).getStringWithDefault("edittext_user_transcode", AppPreferences.init(activityContext).getStringWithDefault("edittext_user_internal", "root"));
                String password = AppPreferences.init(activityContext).getStringWithDefault("edittext_password_transcode", AppPreferences.init(activityContext).getStringWithDefault("edittext_password_internal", ""));
                authString = urlEncode(user) + ":" + urlEncode(password) + "@";
                lastAuthPrefix = authString;
            }
        } else if (isTimer) {
            if ((AppPreferences.init(activityContext).getBoolean2("check_useauthentication_internal", false) || AppPreferences.init(activityContext).getBoolean2("check_useauthentication_stream", false)) && !AppUtils.getInstance(activityContext).isIptvApp()) {
                String user = AppPreferences.init(activityContext).getBoolean2("check_useauthentication_stream", false) ? AppPreferences.init(activityContext).getStringWithDefault("edittext_user_stream", AppPreferences.init(activityContext).getStringWithDefault("edittext_user_internal", "root")) : AppPreferences.init(activityContext).getStringWithDefault("edittext_user_internal", "root");
                String password = AppPreferences.init(activityContext).getBoolean2("check_useauthentication_stream", false) ? AppPreferences.init(activityContext).getStringWithDefault("edittext_password_stream", AppPreferences.init(activityContext).getStringWithDefault("edittext_password_internal", "")) : AppPreferences.init(activityContext).getStringWithDefault("edittext_password_internal", "");
                authString = lastAuthPrefix = (urlEncode(user) + ":" + urlEncode(password) + "@");
            }
        } else if (AppPreferences.init(activityContext).getBoolean2("check_useauthentication_stream", AppPreferences.init(activityContext).getBoolean2("check_useauthentication_internal", false)) && !AppUtils.getInstance(activityContext).isIptvApp()) {
            String user = AppPreferences.init(activityContext).getStringWithDefault("edittext_user_stream", AppPreferences.init(activityContext).getStringWithDefault("edittext_user_internal", "root"));
            String password = AppPreferences.init(activityContext).getStringWithDefault("edittext_password_stream", AppPreferences.init(activityContext).getStringWithDefault("edittext_password_internal", ""));
            authString = urlEncode(user) + ":" + urlEncode(password) + "@";
            lastAuthPrefix = authString;
        }
        return authString;
    }

    public static boolean isIptvReference(String reference) {
        return reference != null && (reference.startsWith("4097") || reference.startsWith("http") || reference.startsWith("rts") || reference.startsWith("rtm")
                || reference.startsWith("rtp") || reference.contains(":http") || reference.contains(":rts"));
    }

    public static String normalizeMacAddress(String mac) {
        String[] parts = splitMacAddress(mac);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            buffer.append(parts[i]);
        }
        String joined = buffer.toString();
        boolean mixedCase = !joined.toLowerCase().equals(joined) && !joined.toUpperCase().equals(joined);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            if (mixedCase) {
                result.append(parts[i].toLowerCase());
            } else {
                result.append(parts[i]);
            }
            if (i < 5) {
                result.append(':');
            }
        }
        return result.toString();
    }

    public static List downloadJsonAndGetObjects(String url, JsonResponseParser parser) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
                InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                JsonReader jsonReader = new JsonReader(reader);
                jsonReader.setLenient(true);
                try {
                    return parser.parseList(jsonReader);
                } finally {
                    reader.close();
                    jsonReader.close();
                }
            }
            AppUtils.log("Unexpected response code: " + responseCode + " for " + url, false, false, false);
        } catch (Exception e) {
            AppUtils.logError("Exception in downloadJSONAndGetObjects", e);
        }
        return null;
    }

    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char charAt = text.charAt(i);
            if (charAt >= 'A' && charAt <= 'Z' || charAt >= 'a' && charAt <= 'z' || charAt >= '0' && charAt <= '9'
                    || charAt == '-' || charAt == '.' || charAt == '_' || charAt == '~' || charAt == ':') {
                builder.append(charAt);
            } else {
                for (byte b : ("" + charAt).getBytes(StandardCharsets.UTF_8)) {
                    builder.append('%');
                    String high = Integer.toHexString(b >> 4 & 0xf);
                    Locale locale = Locale.US;
                    builder.append(high.toUpperCase(locale));
                    builder.append(Integer.toHexString(b & 0xf).toUpperCase(locale));
                }
            }
        }
        return builder.toString();
    }

    public static boolean containsTag(List list, TitleHolder tag) {
        for (TitleHolder next : (List<TitleHolder>) list) {
            if (next.title.equals(tag.title)) {
                return true;
            }
        }
        return false;
    }

    public static boolean startPlayer(Intent intent, Activity activityContext, String title, String url, String serviceRef, String file, ProgramEvent epgEvent, boolean transcode, String bouquet, String serviceName, boolean iptv) {
        try {
            String currentPlayer = AppPreferences.init(activityContext).getStringWithDefault("global_player", "Internal");
            BaseTimerFragment timerFragment = BaseActivity.currentService;
            boolean playerMissing = !AppUtils.getInstance(activityContext).isPackageInstalled(currentPlayer);
            if (("Internal".equals(currentPlayer) || "EXO".equals(currentPlayer) || "SOFTWARE".equals(currentPlayer) || playerMissing) && !"Ask".equals(currentPlayer) && !"System".equals(currentPlayer)) {
                String duration;
                String start;
                String end;
                String title2;

                if (epgEvent != null) {
                    duration = "" + epgEvent.durationSeconds / 60;
                    start = "" + epgEvent.getStartMillis();
                    end = "" + epgEvent.getEndMillis();

                    if (epgEvent.parent != null)
                        title2 = epgEvent.parent.getTitle();
                    else
                        title2 = "";
                } else {
                    duration = "";
                    start = "";
                    end = "";
                    title2 = "";
                }

                String bq;

                if (epgEvent != null) {
                    bq = epgEvent.longDescription;
                    if (bq == null) {
                        Bouquet currentBq = AppUtils.getInstance(activityContext).getBouquetForService(epgEvent.getServiceRef());
                        if (currentBq != null) {
                            bq = currentBq.bouquetName;
                        } else {
                            bq = "";
                        }
                    }
                } else if (bouquet != null) {
                    Bouquet currentBq = AppUtils.getInstance(activityContext).findBouquet(bouquet, false);
                    if (currentBq != null) {
                        bq = currentBq.bouquetName;
                    } else {
                        bq = "";
                    }
                } else {
                    bq = "";
                }

                String progress;
                String progress_seconds;
                if (epgEvent != null) {
                    progress = "" + epgEvent.priority;
                    progress_seconds = "" + epgEvent.seenSeconds;
                } else {
                    progress = "0";
                    progress_seconds = "0";
                }

                if (file != null && file.length() > 0)
                    AppUtils.getInstance(activityContext).sendEvent(Arrays.asList(new String[]{title, url, "movie", file, serviceName, duration, start, end, title2, bq, Boolean.valueOf(transcode).toString(), bouquet, progress, progress_seconds}), "STREAM_PLAYER");
                else if (serviceRef != null)
                    AppUtils.getInstance(activityContext).sendEvent(Arrays.asList(new String[]{title, url, "svc", serviceRef, serviceName, duration, start, end, title2, bq, Boolean.valueOf(transcode).toString(), bouquet, progress, progress_seconds}), "STREAM_PLAYER");
                else
                    AppUtils.getInstance(activityContext).sendEvent(Arrays.asList(new String[]{title, url, "iptv", null, serviceName, duration, start, end, title2, bq, Boolean.valueOf(transcode).toString(), bouquet, progress, progress_seconds}), "STREAM_PLAYER");

                return true;
            }

            putStreamExtras(intent, title, serviceRef, file, epgEvent, url, iptv, !AppUtils.getInstance(activityContext).isFreeVersion());

            if (!"System".equals(currentPlayer)) {
                if ("Ask".equals(currentPlayer)) {
                    intent = Intent.createChooser(intent, activityContext.getString(R.string.stream_with));
                } else if (currentPlayer != null && currentPlayer.length() > 0 && AppUtils.getInstance(activityContext).isPackageInstalled(currentPlayer)) {
                    intent.setPackage(currentPlayer);
                } else {
                    intent = Intent.createChooser(intent, activityContext.getString(R.string.stream_with));
                }
            }

            putStreamExtras(intent, title, serviceRef, file, epgEvent, url, iptv, !AppUtils.getInstance(activityContext).isFreeVersion());

            if (activityContext != null && intent != null)
                activityContext.startActivity(intent);

            return true;
        } catch (Exception e2) {
            try {
                Intent finalIntent = Intent.createChooser(intent, activityContext.getString(R.string.stream_with));
                putStreamExtras(finalIntent, title, serviceRef, file, epgEvent, url, iptv, !AppUtils.getInstance(activityContext).isFreeVersion());
                activityContext.startActivity(finalIntent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static boolean isSuccessCode(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    public static String readStream(InputStream in) throws IOException {
        StringBuilder fullText = new StringBuilder();

        while (in.available() > 0) {
            fullText.append((char) in.read());
        }

        return fullText.toString();
    }

    public static String getInternalBaseUrl() {
        boolean useHTTPS = AppPreferences.getInstance().getBoolean2("check_https_internal", false);
        return buildBaseUrl(AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", ""), useHTTPS);
    }

    public final ParseSource getBouquetEditorParser() {
        if (isOpenWebif()) {
            return new JsonResponseParser(2);
        }
        return new XmlSimpleParser("e2simplexmlresult", 7);
    }

    public final String getBouquetEditorPath() {
        if (isOpenWebif()) {
            return "/bouqueteditor/api/";
        }
        return "/bouqueteditor/web/";
    }

    public boolean zapToService(Service2 epgService) {

        if (epgService == null)
            return false;

        String url = "web/zap?sRef=" + urlEncode(epgService.getServiceRef());

        if (epgService.providerRef != null && epgService.providerRef.length() > 0)
            url = "web/zap?sRef=" + epgService.providerRef;

        List<ApiResult> results = (List<ApiResult>) this.getObjects(url, new XmlSimpleParser("e2simplexmlresult", 7));
        if (results != null && results.size() == 1) {
            lastMessage = results.get(0).text;
            AppUtils.log("Zapped to: " + epgService.name + " -> " + lastMessage, false, false, false);
            return results.get(0).success;
        }

        return false;
    }

    public List getBouquets(Context activityContext, boolean includeAlternative) {
        List<Bouquet> bouquets = null;
        AppUtils.log("Get bouquets", false, false, false);

        bouquets = (List<Bouquet>) this.getObjects("/web/getservices", new ServiceParser(AppUtils.getInstance(activityContext).getMaxServices()));

        if (bouquets == null)
            bouquets = new ArrayList<Bouquet>();

        List<Service2> services;
        for (Bouquet next : bouquets) {
            String bouquetRef = "/web/getservices?sRef=" + next.bouquetId;
            if (AppUtils.getInstance(activityContext).isDemoMode()) {
                bouquetRef = "/web/getservices_standard";
            } else {
                AppPreferences.getInstance().getBoolean2("DEMO", false);
            }

            services = (List<Service2>) this.getObjects(bouquetRef, new XmlSimpleParser("e2service", 3));
            if (services != null)
                next.setServices(services);
        }

        int serviceCount = 0;
        // Workaround: Alternative listing, if no bouquet found or if all are empty
        for (Bouquet loopItem : bouquets) {
            serviceCount += loopItem.getServices().size();
        }

        if (bouquets.size() == 0 || serviceCount == 0) {
            AppUtils.log("Workaround: Using alternative bouquet listing", false, false, false);
            bouquets = (List<Bouquet>) this.getObjects("/web/getallservices", new BouquetParser(AppUtils.getInstance(activityContext).getMaxServices()));
        }

        if (bouquets == null)
            bouquets = new ArrayList<Bouquet>();

        try {
            if (bouquets.size() > 0 && !AppUtils.getInstance(activityContext).isDemoMode() && AppPreferences.getInstance().getBoolean2("check_radio_bq", true)) {
                List<Service2> radioServices = null;
                List<Bouquet> radioBouquets = (List<Bouquet>) this.getObjects("/web/getservices?sRef=1:7:2:0:0:0:0:0:0:0:%28type%20==%202%29FROM%20BOUQUET%20%22bouquets.radio%22%20ORDER%20BY%20bouquet", new ServiceParser(AppUtils.getInstance(activityContext).getMaxServices()));

                if (radioBouquets == null)
                    radioBouquets = new ArrayList<Bouquet>();

                String bouquetRef = null;
                for (Bouquet next : radioBouquets) {
                    bouquetRef = "/web/getservices?sRef=" + urlEncode(next.bouquetId);
                    radioServices = (List<Service2>) this.getObjects(bouquetRef, new XmlSimpleParser("e2service", 3));
                    if (radioServices != null) {
                        next.setServices(radioServices);
                        next.setTitle("Radio: " + next.bouquetName);
                        next.radio = true;
                        bouquets.add(next);
                    }
                }
            }

            if (!includeAlternative) {
                for (int i = bouquets.size() - 1; i >= 0; i--) {
                    if (bouquets.get(i).getServices().size() == 0) {
                        bouquets.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            StringUtils.logException(e, new StringBuilder("Error getting bqs: "), false, false, false);
        }

        // Replace alternative service references by their parent ones
        try {
            resolveAlternativeRefs(bouquets);
        } catch (Exception e) {
            StringUtils.logException(e, new StringBuilder("Error replacing bqs: "), false, false, false);
        }

        return bouquets;
    }

    public final String checkReachability() {
        boolean result = false;
        int previousSelectedConfig;

        InterfaceInfo info = getDeviceAbout();
        if (info != null) {
            return info.broadcast;
        }

        previousSelectedConfig = AppPreferences.getInstance().activeProfileId;
        WebifConnection connection = getInstance();

        if (AppUtils.getInstance(null).noWebifMode || AppUtils.getInstance(null).noWebifLegacyMode) {
            result = connection.isHostReachable(AppPreferences.getInstance().getString2(previousSelectedConfig, "edittext_host_internal"));
        } else {
            int standbyState = connection.getStandbyState(previousSelectedConfig);
            if (standbyState != -1 && standbyState != 2) {
                AppUtils.log("isReachableFAST TRUE State: " + standbyState, false, false, false);
                result = true;
            } else {
                AppUtils.log("isReachableFAST FALSE " + AppPreferences.getInstance().getString2(previousSelectedConfig, "edittext_host_internal"), false, false, false);
            }
        }

        if (result)
            return " ";

        return null;
    }

    public InterfaceInfo getDeviceAbout() {
        InterfaceInfo ret = null;

        if (AppUtils.getInstance(null).noWebifMode)
            return ret;

        if (AppUtils.getInstance(null).noWebifLegacyMode)
            return ret;

        try {
            List<InterfaceInfo> interfaceInfos = (List<InterfaceInfo>) this.getObjects("/web/about", new AboutParser());
            if (interfaceInfos != null && interfaceInfos.size() == 1) {
                AppUtils.log("DeviceAbout: " + interfaceInfos.get(0).broadcast, false, false, false);
                AppPreferences.getInstance().setInt(interfaceInfos.get(0).addresses.size(), "tuner_count");
                AppPreferences.getInstance().setString("devicemodel", interfaceInfos.get(0).gateway);
                return interfaceInfos.get(0);
            }
        } catch (Exception e) {
            StringUtils.logException(e, new StringBuilder("Exception in getDeviceAbout "), false, false, false);
        }

        AppUtils.log("DeviceAbout EMPTY", false, false, false);
        return ret;
    }

    public final NetworkConfig getDeviceInfo() {
        boolean useHTTPS = AppPreferences.getInstance().getBoolean2("check_https_internal", false);
        return fetchDeviceInfo(AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", ""),
                AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", ""), useHTTPS);
    }

    public NetworkConfig fetchDeviceInfo(String user, String password, String host, String port, boolean useHTTPS) {
        if (AppUtils.getInstance(null).noWebifMode || AppUtils.getInstance(null).noWebifLegacyMode)
            return null;

        androidx.mediarouter.media.c_2.appendAndLog(new StringBuilder("Getting device info: ").append(host).append(":").append(port).append(" Username: "), user, false, false, false);

        List devices = null;
        try {
            devices = this.callUrlAndGetObjects("/web/deviceinfo", new DeviceInfoParser(), useHTTPS, user, password, host, port, null, AppPreferences.getInstance().getBoolean2("check_useauthentication_internal", false), AppPreferences.getInstance().getStringWithDefault("session_token", ""), 90000);
            if (devices != null && devices.size() == 1) {
                deviceInfo = (NetworkConfig) devices.get(0);
                if (deviceInfo != null) {
                    boxName = deviceInfo.domain;
                    if ("DEMO".equals(deviceInfo.domain)) {
                        AppPreferences.getInstance().setBoolean("DEMO", true);
                        AppUtils.getCurrent().demoMode = Boolean.TRUE;
                    }
                }

                if (deviceInfo != null) {
                    deviceInfo.getReachableAddresses();
                    if (deviceInfo.getReachableAddresses().size() > 0) {
                        String mac = ((NetAddress) deviceInfo.getReachableAddresses().get(0)).name;
                        if (mac != null && mac.trim().length() > 0) {
                            // Try to store WakeOnLan address
                            if (AppPreferences.getInstance().getStringWithDefault("MAC", "").length() == 0)
                                AppPreferences.getInstance().setString("MAC", mac);

                            try {
                                InetAddress addr = InetAddress.getByName(host.replaceFirst("(?i)^https?://", ""));
                                String ip = addr.getHostAddress();
                                AppPreferences.getInstance().setString("IP", ip);
                            } catch (Exception e) {
                                AppUtils.logError("Exception resolving host " + host, e);
                            }
                        }
                    }

                }

                if (deviceInfo != null) {
                    if (deviceInfo.entries != null)
                        AppPreferences.getInstance().setInt(deviceInfo.entries.size(), "tuner_count");
                }

                return deviceInfo;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public List getEventList(Service2 epgService, boolean needZap, boolean zapViaStream) {

        if (zapViaStream) {
            try {
                boolean useHTTPS = AppPreferences.getInstance().getBoolean2("check_https_internal", false);
                String streamUrl = buildBaseUrl(AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", ""),
                        AppPreferences.getInstance().getStringWithDefault("edittext_port_streaming_service", "8001"), useHTTPS) + "/" + urlEncode(epgService.getServiceRef());
                URL zapUrl = new URL(streamUrl);
                AppUtils.log("Zap stream before " + epgService.getServiceRef(), false, false, false);
                HttpURLConnection connection = (HttpURLConnection) zapUrl.openConnection();
                try {
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    connection.connect();
                    BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
                    try {
                        Thread.sleep(2000L);
                    } finally {
                        stream.close();
                    }
                } finally {
                    connection.disconnect();
                }
                Thread.sleep(3000L);
            } catch (Exception e) {
                AppUtils.logError("Exception in getEventList", e);
            }
        } else if (needZap) {
            boolean sleep;

            if (zapToService(epgService) && !isPoweredOn()) {
                sleep = false;
            } else {
                AppUtils.log("Box is in standby. Waking up...", false, false, false);
                setPowerState(5);
                zapToService(epgService);
                sleep = true;
            }

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }

            if (sleep) {
                AppUtils.log("Box was in standby. Going to sleep...", false, false, false);
                setPowerState(6);
            }
        }

        String url = "/web/epgservice?sRef=" + urlEncode(epgService.getServiceRef());

        if (epgService.providerRef != null && epgService.providerRef.length() > 0)
            url = "/web/epgservice?sRef=" + epgService.providerRef;

        List<ProgramEvent> events = (List<ProgramEvent>) this.getEventObjects(url, new EventParser("e2event", false), AppPreferences.getInstance().getBoolean2("check_https_internal", false), AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", ""), null, AppPreferences.getInstance().getBoolean2("check_useauthentication_internal", false), AppPreferences.getInstance().getStringWithDefault("session_token", ""));

        if (AppUtils.getCurrent().isDemoMode()) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            for (ProgramEvent next : events) {
                next.setStart(c.getTime());

                c.add(Calendar.MINUTE, 120);

                next.setEnd(c.getTime());
            }
        }

        return events;
    }

    public List getNowNextEvents(Bouquet epgBouquet) {
        List<ProgramEvent> events = (List<ProgramEvent>) this.getObjects("/web/epgnownext?bRef=" + epgBouquet.bouquetId, new EventParser("e2event", true));

        List<ProgramEvent> retEvents = null;

        if (AppUtils.getCurrent().isDemoMode() && events.size() == 1) {
            ProgramEvent master = events.get(0);

            retEvents = new ArrayList<>();
            epgBouquet.getServices();
            for (Service2 next : (List<Service2>) epgBouquet.services) {
                ProgramEvent newEvent = new ProgramEvent(master);

                Calendar c = Calendar.getInstance();
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);

                newEvent.setStart(c.getTime());

                c.add(Calendar.MINUTE, 120);

                newEvent.setEnd(c.getTime());

                newEvent.setServiceName(next.name);
                newEvent.setServiceRef(next.getServiceRef());

                retEvents.add(newEvent);
            }

            return retEvents;
        }

        if (events != null && events.size() != 0) {
            return events;
        }

        return this.getObjects("/web/alvitra?bRef=" + epgBouquet.bouquetId, new EventParser("e2event", true));
    }

    public final RemoteFileSystem openFtpConnection() {
        String hostname = null;
        int port = 21;

        if (AppPreferences.getInstance().getBoolean2("ftp_disabled", false))
            return null;

        hostname = AppPreferences.getInstance().getStringWithDefault("edittext_host_ftp", "");
        AppUtils.log("FTP Connection reachable: " + Boolean.TRUE.toString(), false, false, false);

        if (hostname.toLowerCase().startsWith("http://")) {
            hostname = hostname.replace("http://", "");
        } else if (hostname.toLowerCase().startsWith("https://")) {
            hostname = hostname.replace("https://", "");
        }

        try {
            port = Integer.parseInt(AppPreferences.getInstance().getStringWithDefault("edittext_portftp", "21"));
        } catch (Exception e) {
            port = 21;
        }
        RemoteFileSystem client = null;

        try {
            client = new RemoteFileSystem();

            // Overwrite the defaults
            client.controlEncoding = "UTF-8";
            client.remotePort = port;
            client.defaultTimeout = 10000;

            // Connect to server
            client.connect(hostname);

            // Check if we have the right credentials
            boolean success = client.login(AppPreferences.getInstance().getStringWithDefault("edittext_user_ftp", ""), AppPreferences.getInstance().getStringWithDefault("edittext_password_ftp", ""));

            if (success) {
                client.enterPassiveMode();
                return client;
            } else {
                this.reportError(resources.getString(R.string.WrongPasswordFTP));
                try {
                    client.disconnect();
                } catch (IOException e) {
                }

                if (!this.isHostReachable(hostname))
                    this.reportError("Connection to server failed");
            }
        } catch (IOException e) {
            AppUtils.log(e.getMessage(), false, false, false);
            this.reportError(e.getMessage());
        } catch (Exception e2) {
            AppUtils.log(e2.getMessage(), false, false, false);
            if (resources != null)
                this.reportError(resources.getString(R.string.ErrorFTP));
        }
        return null;
    }

    public final HttpURLConnection openConnection(String url, String uri, String sessionId, boolean post, boolean useAuthentication, String user,
                                                  String password, boolean asyncCall, int connectionTimeout, int readTimeout)
            throws IOException {
        return openConnection2(url, uri, sessionId, post, useAuthentication, user, password, asyncCall, connectionTimeout, readTimeout, false, null);
    }

    public final HttpURLConnection openConnection2(String url, String uri, String sessionId, boolean post, boolean useAuthentication, String user,
                                                   String password, boolean asyncCall, int connectionTimeout, int readTimeout, boolean isDigest, HttpURLConnection con)
            throws IOException {
        if (sessionId != null && sessionId.length() > 0 && !asyncCall) {
            if (uri.contains("?"))
                uri = url + uri + "&sessionid=" + sessionId;
            else
                uri = url + uri + "?sessionid=" + sessionId;
        } else {
            uri = url + uri;
        }

        URL requestUrl = new URL(uri);
        DigestAuth auth = null;
        if (isDigest) {
            try {
                auth = DigestAuth.fromConnection(con);
                synchronized (auth) {
                    DigestCredentials credentials = auth.credentials;
                    if (credentials != null) {
                        credentials.setUsername(user);
                    } else {
                        auth.username = user;
                    }
                }
                auth.setPassword(password);
            } catch (Exception e) {
            }
        }

        HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();

        urlConnection.setConnectTimeout(connectionTimeout);
        urlConnection.setReadTimeout(readTimeout);

        if (isDigest) {
            AppUtils.log("Using digest authentication", false, false, false);
            if (auth != null)
                urlConnection.setRequestProperty("Authorization", auth.createAuthorizationHeader(urlConnection.getURL().getPath()));
        } else if (useAuthentication) {
            String userpass = user + ":" + password;
            byte[] base64 = android.util.Base64.encode(userpass.getBytes(), android.util.Base64.NO_WRAP);
            String encoded = new String(base64);
            basicAuthSet = true;
            if (useAuthentication) {
                Authenticator.setDefault(new ProxyAuthenticator(this, user, password, 0, requestUrl.getHost()));
            }
            urlConnection.setRequestProperty("Authorization", "Basic " + encoded);
        }

        if (post)
            urlConnection.setRequestMethod("POST");

        return urlConnection;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public PathHelper getLocations() {

        List<PathHelper> helpers = null;
        try {
            helpers = (List<PathHelper>) this.getObjects("/web/getlocations", new XmlSimpleParser("e2locations", 0));
            if (helpers != null && helpers.size() == 1) {
                return helpers.get(0);
            }
        } catch (Exception e) {
        }

        return null;
    }

    public PathHelper getFtpLocations(String startDir) {
        PathHelper helper = new PathHelper();

        if (!startDir.endsWith("/"))
            startDir += "/";

        // First test if host is alive
        if (isHostReachable(AppPreferences.getInstance().getStringWithDefault("edittext_host_ftp", ""))) {
            RemoteFileSystem client = openFtpConnection();
            if (client != null) {
                try {
                    client.enterPassiveMode();
                    client.prepareBinaryMode();
                    client.prepareDataConnection();

                    for (String next : (ArrayList<String>) getDirsRecursive(startDir, client)) {
                        helper.paths.add(next);
                    }

                } catch (IOException e) {
                    AppUtils.logError("IOException loading FTP locations", e);
                    return null;
                } catch (OutOfMemoryError e) {
                    AppUtils.log("Exception loading FTP locations: Out of memory", false, false, false);
                    return null;
                } finally {
                    try {
                        AppUtils.log("DEBUG: Before disconnect", false, false, false);
                        client.disconnect();
                        AppUtils.log("DEBUG: After disconnect", false, false, false);
                    } catch (IOException e) {
                    }
                }
                return helper;
            }
        }

        return null;
    }

    public List getMovies(String dirName, boolean forceTry) {
        List movies = null;

        if (!dirName.endsWith("/"))
            dirName += "/";

        String url = "/web/movielist?dirname=" + urlEncode(dirName);

        if (this.isOpenWebif() && !forceTry)
            url = "/api/movielist?dirname=" + urlEncode(dirName);

        if (this.isOpenWebif() && !forceTry) {
            json.MovieListParser parser = new json.MovieListParser();
            movies = this.getJsonObjects(url, parser);
            if (!forceTry && (movies == null || movies.size() == 0) && !parser.directoryFound) {
                AppUtils.log("ERROR getting movies from API, using fallback", false, false, false);
                return getMovies(dirName, true);
            }
        } else {
            movies = this.getObjects(url, new MovieListParser(dirName));
        }

        return movies;
    }

    public int getStandbyState(int profileId) {
        List<TextHolder> powerRes;
        try {
            boolean useHTTPS = AppPreferences.getInstance().getProfileBoolean(profileId, "check_https_internal");
            boolean useAuthentication = AppPreferences.getInstance().getProfileBoolean(profileId, "check_useauthentication_internal");
            String user = AppPreferences.getInstance().getString2(profileId, "edittext_user_internal");
            String password = AppPreferences.getInstance().getString2(profileId, "edittext_password_internal");
            String host = AppPreferences.getInstance().getString2(profileId, "edittext_host_internal");
            String port = AppPreferences.getInstance().getString2(profileId, "edittext_port_internal");
            String sessionId = AppPreferences.getInstance().getString2(profileId, "session_token");

            powerRes = (List<TextHolder>) this.callUrlAndGetObjects("/web/powerstate", new XmlSimpleParser("e2powerstate", 1), useHTTPS,
                    user, password, host, port, null, useAuthentication, sessionId, 10000);

            if (powerRes != null && powerRes.size() == 1) {
                String result = powerRes.get(0).text;

                boolean standby = result == null || "true".equalsIgnoreCase(result.trim());

                return standby ? 0 : 1;
            }
            return 2;

        } catch (Exception e) {
            return -1;
        }
    }

    public final List getProviders(boolean radio) {
        AppUtils.log("Get providers", false, false, false);
        List<Service2> providers = (List<Service2>) this.getObjects(radio ? "/web/getservices?sRef=1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20FROM%20PROVIDERS%20ORDER%20BY%20name" : "/web/getservices?sRef=1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20FROM%20PROVIDERS%20ORDER%20BY%20name", new XmlSimpleParser("e2service", 3));

        Service2 allServices = new Service2();
        if (radio) {
            allServices.setServiceName(resources.getString(R.string.all_services_radio));
            allServices.setServiceRef("1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20ORDER%20BY%20name");
        } else {
            allServices.setServiceName(resources.getString(R.string.all_services_tv));
            allServices.setServiceRef("1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20ORDER%20BY%20name");
        }
        if (providers != null)
            providers.add(0, allServices);
        return providers;
    }

    public final ArrayList getAllServices() {
        ArrayList<Service2> retServices = new ArrayList<Service2>();
        // A failed request returns an empty list, so the stored providers are kept as they are
        List<Service2> tvProviders = (List<Service2>) getProviders(false);
        if (tvProviders == null)
            return new ArrayList<Service2>();
        for (Service2 next : tvProviders) {
            next.hasUpdate = true;
            retServices.add(next);
        }

        List<Service2> radioProviders = (List<Service2>) getProviders(true);
        if (radioProviders == null)
            return new ArrayList<Service2>();
        for (Service2 next : radioProviders) {
            next.hasUpdate = true;
            next.hasChild = true;
            retServices.add(next);
        }

        List<Service2> services2 = getServices("1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20ORDER%20BY%20name");
        if (services2 == null)
            return new ArrayList<Service2>();
        retServices.addAll(services2);

        List<Service2> services3 = getServices("1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20ORDER%20BY%20name");
        if (services3 == null)
            return new ArrayList<Service2>();
        for (Service2 srv : services3) {
            srv.hasChild = true;
            retServices.add(srv);
        }
        return retServices;
    }

    public final List getServices(String reference) {
        AppUtils.log("Get services", false, false, false);
        return this.getObjects("/web/getservices?sRef=" + reference, new XmlSimpleParser("e2service", 3));
    }

    public final void addMovieTag(TitleHolder tag, String sref) {
        String url = "/web/movietags?add=" + urlEncode(tag.title.replace(" ", ""));
        String fullUrl = sref != null ? url + "&sref=" + sref : url;
        try {
            this.getObjects(fullUrl, new XmlSimpleParser("e2tag", 8));
        } catch (Exception e) {
        }
    }

    public boolean saveTimer(ProgramEvent epgEvent, Context activityContext, ProgramEvent oldEvent, boolean timerListing, boolean isRetry) {
        if (epgEvent == null) {
            lastMessage = "Selected event is null";
            return false;
        }

        epgEvent.computeTimes();

        String isDisabled = epgEvent.isActive() ? "1" : "0";

        String text = epgEvent.primaryName;

        if (text == null || text.length() == 0)
            text = epgEvent.secondaryName;

        // Restrict length to 250 chars plus postfix
        if (isRetry && text != null && text.length() > 250)
            text = text.substring(0, 250) + "...";

        String dirname = "&dirname=" + epgEvent.folder;

        String movieDir = AppPreferences.getInstance().getStringWithDefault("edittext_movie_dir", "/hdd/movie").trim();

        if (!movieDir.endsWith("/"))
            movieDir += "/";

        if (epgEvent.folder != null) {
            String parameterPath = epgEvent.folder;
            if (!epgEvent.folder.endsWith("/"))
                parameterPath += "/";
            // Kind of hack: If we are using the default folder, we can skip the parameter
            if (movieDir.equals(parameterPath) || epgEvent.folder.length() == 0)
                dirname = "";
        } else
            dirname = "";

        String sRef = epgEvent.getServiceRef();

        if (sRef == null || sRef.length() == 0) {
            sRef = AppUtils.getInstance(activityContext).getServiceRefByName(epgEvent.getServiceName());
            if (sRef == null || sRef.length() == 0) {
                lastMessage = "Selected service is empty";
                return false;
            }
        }

        String url = "/web/timeradd?sRef=" + sRef;

        if (oldEvent != null) {
            url = "/web/timerchange?sRef=" + sRef;
        }

        boolean vpsEnabled = AppPreferences.getInstance().getBoolean2("check_timer_vps", false);

        Database.getTimeFormat().formatDate(epgEvent.start);
        Database.getTimeFormat().formatDate(epgEvent.end);

        int repeated;
        if (epgEvent.subtype != null) {
            try {
                repeated = Integer.parseInt(epgEvent.subtype);
            } catch (Exception e) {
                repeated = 0;
            }
        } else {
            repeated = 0;
        }

        String timerXML = url + "&begin=" + epgEvent.getStartSeconds() + "&end=" + epgEvent.getEndSeconds() + "&name=" +
                urlEncode(epgEvent.getTitle()) + "&description=" + urlEncode(text) + dirname + "&tags=" +
                urlEncode(epgEvent.getInfo()) + "&disabled=" + isDisabled + "&justplay=" +
                epgEvent.getSubLevel() + "&afterevent=" + epgEvent.getLevel() + "&repeated=" +
                repeated +
                "&always_zap=" + epgEvent.mode;

        if (oldEvent != null) {
            timerXML += "&eit=" + oldEvent.kind + "&channelOld=" + urlEncode(oldEvent.getServiceRef()) + "&beginOld=" +
                    oldEvent.getStartSeconds() + "&endOld=" +
                    oldEvent.getEndSeconds() +
                    "&deleteOldOnSave=1";
        } else {
            timerXML += "&eit=0";
        }

        List<ApiResult> results = null;

        // VPS
        if (vpsEnabled) {
            // -1: continue with the regular timer, 0: failed, 1: done
            int vpsResult;
            if (oldEvent != null) {
                if (timerListing || oldEvent.isFavorite() == epgEvent.isFavorite() && oldEvent.recorded == epgEvent.recorded) {
                    vpsResult = -1;
                } else {
                    AppUtils.log("VPS Timer needs to be deleted and recreated", false, false, false);
                    vpsResult = 0;
                }
            } else if (!epgEvent.isFavorite()) {
                vpsResult = -1;
            } else {
                List<ProgramEvent> eventsVPS = (List<ProgramEvent>) getEventList(epgEvent.toService(), false, false);
                String epgEvent2 = null;

                if (eventsVPS != null && eventsVPS.size() > 0) {
                    // First try to find exact match
                    for (ProgramEvent next : eventsVPS) {
                        if (next.start != null && epgEvent.lastUpdated != null &&
                                Database.getTimeStampFormat().formatMillis(epgEvent.lastUpdated.getTime()).equals(Database.getTimeStampFormat().formatMillis(next.start.getTime()))) {
                            AppUtils.log("EIT found: " + next.tag + " EIT name: " + next.getTitle(), false, false, false);
                            epgEvent2 = next.tag;
                            break;
                        }
                    }

                    // No luck. Now try it with time bounds
                    if (epgEvent2 == null) {
                        for (ProgramEvent next : eventsVPS) {
                            if (next.start != null && next.end != null &&
                                    epgEvent.start != null && epgEvent.end != null &&
                                    epgEvent.start.getTime() <= next.start.getTime() && epgEvent.end.getTime() >= next.end.getTime()) {
                                AppUtils.log("EIT found (fallback): " + next.tag + " EIT name: " + next.getTitle(), false, false, false);
                                epgEvent2 = next.tag;
                                break;
                            }
                        }
                    }
                }

                if (epgEvent2 == null) {
                    lastMessage = "VPS";
                    vpsResult = 0;
                } else {
                    epgEvent.tag = epgEvent2;
                    epgEvent.kind = epgEvent2;

                    // We have found the EIT for new Timer, now try to create VPS Timer by event ID
                    List<ApiResult> vpsTimer = null;
                    if (AppPreferences.getInstance().getBoolean2("vps_openwebif", false) && isOpenWebif()) {
                        if (epgEvent.recorded)
                            vpsTimer = (List<ApiResult>) this.getJsonObjects("/api/timeraddbyeventid?sRef=" + urlEncode(sRef) + "&eventid=" + epgEvent2 + "&eit=" + epgEvent2 + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1", new JsonResponseParser(3));
                        else
                            vpsTimer = (List<ApiResult>) this.getJsonObjects("/api/timeraddbyeventid?sRef=" + urlEncode(sRef) + "&eventid=" + epgEvent2 + "&eit=" + epgEvent2 + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0", new JsonResponseParser(3));
                    } else {
                        if (epgEvent.recorded)
                            vpsTimer = (List<ApiResult>) this.getObjects("/vpsplugin/web/timeraddbyeventid?sRef=" + urlEncode(sRef) + "&eventid=" + epgEvent2 + "&eit=" + epgEvent2 + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1", new XmlSimpleParser("e2simplexmlresult", 7));
                        else
                            vpsTimer = (List<ApiResult>) this.getObjects("/vpsplugin/web/timeraddbyeventid?sRef=" + urlEncode(sRef) + "&eventid=" + epgEvent2 + "&eit=" + epgEvent2 + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0", new XmlSimpleParser("e2simplexmlresult", 7));
                    }

                    if (vpsTimer != null && vpsTimer.size() == 1) {

                        if (vpsTimer.get(0).success) {
                            lastMessage = vpsTimer.get(0).text;
                            AppUtils.log("Add Timer By Event ID for VPS: " + epgEvent.getTitle() + " -> " + lastMessage, false, false, false);
                            List<TimerData> other = (List<TimerData>) getTimers(false, false);
                            TimerData matchingTimer = null;
                            if (other != null)
                                for (TimerData next : other) {
                                    if (epgEvent2.equals(next.id)) {
                                        matchingTimer = next;
                                        break;
                                    }
                                }

                            if (matchingTimer == null)
                                AppUtils.log("EIT " + epgEvent2 + " not found", false, false, false);

                            if (matchingTimer != null) {
                                epgEvent.setTitle(matchingTimer.name);
                                epgEvent.setPrimaryName(matchingTimer.directory);

                                if (!saveTimer(epgEvent, activityContext, matchingTimer.toTimer(), true, false)) {
                                    AppUtils.log("VPS Timer change failed. Ignoring it", false, false, false);
                                }
                            } else {
                                AppUtils.log("VPS Timer EIT not found. Ignoring it", false, false, false);
                            }
                            vpsResult = 1;
                        } else {
                            lastMessage = "VPS " + vpsTimer.get(0).text;
                            AppUtils.log(vpsTimer.get(0).text, false, false, false);
                            vpsResult = 0;
                        }
                    } else {
                        lastMessage = "VPS";
                        vpsResult = 0;
                    }
                }
            }

            if (vpsResult == 0)
                return false;

            if (vpsResult == 1)
                return true;
        }

        if (vpsEnabled && AppPreferences.getInstance().getBoolean2("vps_openwebif", false) && isOpenWebif()) {
            timerXML = timerXML.replace("/web/timer", "/api/timer");
            if (epgEvent.recorded)
                if (epgEvent.isFavorite())
                    timerXML += "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1";
                else
                    timerXML += "&vpsplugin_enabled=0&vpsplugin_time=-1&vpsplugin_overwrite=1";
            else if (epgEvent.isFavorite())
                timerXML += "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0";
            else
                timerXML += "&vpsplugin_enabled=0&vpsplugin_time=-1&vpsplugin_overwrite=0";

            results = (List<ApiResult>) this.getJsonObjects(timerXML, new JsonResponseParser(3));
        } else {
            results = (List<ApiResult>) this.getObjects(timerXML, new XmlSimpleParser("e2simplexmlresult", 7));
        }

        boolean taskSuccess = false;
        if (results != null && results.size() == 1) {
            lastMessage = results.get(0).text;
            if (oldEvent != null)
                androidx.mediarouter.media.c_2.appendAndLog(new StringBuilder("Change Timer: ").append(epgEvent.getTitle()).append(" -> "), lastMessage, false, false, false);
            else
                androidx.mediarouter.media.c_2.appendAndLog(new StringBuilder("Add Timer: ").append(epgEvent.getTitle()).append(" -> "), lastMessage, false, false, false);

            taskSuccess = results.get(0).success;
        } else {
            lastMessage = "OFFLINE";
        }

        if (!taskSuccess && !isRetry) {
            AppUtils.log("Timer failed, trying workaround", false, false, false);
            taskSuccess = saveTimer(epgEvent, activityContext, oldEvent, timerListing, true);
            if (taskSuccess)
                AppUtils.log("Workaround successful", false, false, false);
        }

        return taskSuccess;

    }

    public List getEmptyList() {
        return new ArrayList<>();
    }

    public String buildStreamUrl(String authString, String bouquet, String channel, boolean vuPlus, boolean isTimer) {
        String portString;
        String params;
        String preChar;
        String servicePreChar;

        String host = AppPreferences.getInstance().getStringWithDefault("edittext_host_streaming", "").replace("http://", "").replace("https://", "");

        if (host == null || host.length() == 0) {
            host = AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", "").replace("http://", "").replace("https://", "");
            AppUtils.log("Fallback host: " + host, false, false, false);
        }

        if (channel != null)
            portString = AppPreferences.getInstance().getStringWithDefault("edittext_port_streaming_movie", "80");
        else
            portString = AppPreferences.getInstance().getStringWithDefault("edittext_port_streaming_service", "8001");

        if (isTimer)
            portString = AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", "80");

        if (vuPlus && AppPreferences.getInstance().getBoolean2("transcoding_enabled", false)) {
            portString = AppPreferences.getInstance().getStringWithDefault("port_transcoding", "8002");

            int type = AppPreferences.getInstance().getIntValue(0, "transcoding_type");
            String bitrate = AppPreferences.getInstance().getStringWithDefault("transcoding_bitrate", "500000");
            String framerate = AppPreferences.getInstance().getStringWithDefault("transcoding_framerate", "25000");
            String resolution = AppPreferences.getInstance().getStringWithDefault("transcoding_resolution", "1280x720");

            String codec = AppPreferences.getInstance().getStringWithDefault("transcoding_codec", "Auto");

            if (type == 1 && channel == null) {
                String uri = "rtsp://" + authString + host + ":" + portString + "/stream?ref=" + bouquet;

                if (AppPreferences.getInstance().getBoolean2("transcoding_params_enabled", false)) {
                    if (!"Auto".equals(bitrate) && !"-1".equals(bitrate))
                        uri += "&video_bitrate=" + (Integer.parseInt(bitrate) / 1000);
                    uri += "&audio_bitrate=90";
                }

                return uri;
            } else if (type == 1 && channel != null) {
                portString = AppPreferences.getInstance().getStringWithDefault("edittext_port_streaming_movie", "80");
                params = "";
                preChar = "";
                servicePreChar = "";
            } else {
                servicePreChar = "?";
                if (type == 2) {
                    if (!"Auto".equals(resolution) && resolution != null && resolution.contains("x")) {
                        params = "?width=" + resolution.substring(0, resolution.indexOf("x")) + "?height=" + resolution.substring(resolution.indexOf("x") + 1);
                    } else {
                        params = "";
                    }

                    if (!"Auto".equals(framerate) && !"-1".equals(framerate))
                        params += "?framerate=" + framerate;

                    if (!"Auto".equals(bitrate) && !"-1".equals(bitrate))
                        params += "?bitrate=" + bitrate;

                    if (!"Auto".equals(codec))
                        params += "?vcodec=" + codec;

                    params += "?aspectratio=0";

                    if (params.length() > 0)
                        params = params.substring(1);

                    preChar = "?";
                } else if (type == 3) {
                    if (resolution != null && resolution.contains("x")) {
                        params = "&width=" + resolution.substring(0, resolution.indexOf("x")) + "&height=" + resolution.substring(resolution.indexOf("x") + 1);
                    } else {
                        params = "";
                    }

                    if (!"Auto".equals(bitrate) && !"-1".equals(bitrate))
                        params += "&bitrate=" + bitrate;

                    preChar = "&";

                    if (params.length() > 0)
                        params = params.substring(1);
                } else {
                    params = "";
                    preChar = "";
                    servicePreChar = "";
                }
            }
        } else {
            params = "";
            preChar = "";
            servicePreChar = "";
        }

        String base = "http://" + authString + host + ":" + portString;
        if (!vuPlus && channel != null && AppPreferences.getInstance().getBoolean2("check_https_stream", false)) {
            base = "https://" + authString + host + ":" + portString;
        }

        if (!vuPlus && channel == null && AppPreferences.getInstance().getBoolean2("check_https_stream_svc", false)) {
            base = "https://" + authString + host + ":" + portString;
        }

        if (vuPlus && AppPreferences.getInstance().getBoolean2("check_https_transcoding", false)) {
            base = "https://" + authString + host + ":" + portString;
        }

        if (isTimer)
            return channel != null ? base + "/web/ts.m3u?file=" + channel : base + "/web/stream.m3u?ref=" + bouquet;

        return channel != null ? base + "/file?file=" + urlEncode(channel) + (params.length() > 0 ? preChar + params : "") : base + "/" + urlEncode(bouquet) + (params.length() > 0 ? servicePreChar + params : "");
    }

    public final List executeRequest(String url, ParseSource parseSource) {
        if (parseSource instanceof BaseParser) {
            return this.getObjects(url, (BaseParser) parseSource);
        }
        if (parseSource instanceof JsonFieldParser) {
            return this.getJsonObjects(url, (JsonFieldParser) parseSource);
        }
        return null;
    }

    public List getTags() {
        try {
            return this.getObjects("/web/gettags", new XmlSimpleParser("e2tag", 8));
        } catch (Exception e) {
            return null;
        }
    }

    public final List getObjects(String uri, BaseParser parser) {
        return callUrlAndGetObjects(uri, parser, AppPreferences.getInstance().getBoolean2("check_https_internal", false), AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", ""), null, AppPreferences.getInstance().getBoolean2("check_useauthentication_internal", false), AppPreferences.getInstance().getStringWithDefault("session_token", ""), 90000);
    }

    public List getTimers(boolean vps, boolean forceXml) {
        reportError("");
        String url;
        if (isOpenWebif() && !forceXml) {
            url = "/api/timerlist";
        } else if (vps && !forceXml) {
            url = "/vpsplugin/web/timerlist";
        } else {
            url = "/web/timerlist";
        }
        List timers;
        if (isOpenWebif() && !forceXml) {
            timers = getJsonObjects(url, new TimerListParser());
        } else {
            timers = getObjects(url, new XmlSimpleParser("e2timer", 9));
        }
        if (timers != null) {
            for (int i = timers.size() - 1; i >= 0; i--) {
                if (((TimerData) timers.get(i)).name != null && "EPGRefresh".equalsIgnoreCase(((TimerData) timers.get(i)).name)) {
                    timers.remove(i);
                }
            }
        }
        if (AppUtils.getCurrent().isDemoMode()) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            for (TimerData next : (List<TimerData>) timers) {
                next.beginMillis = TimerData.toMillisTruncated(next.begin = c.getTime());
                c.add(Calendar.MINUTE, 120);
                next.endMillis = TimerData.toMillisTruncated(next.end = c.getTime());
            }
        }
        if (timers != null && timers.size() != 0 || forceXml) {
            return timers != null && timers.size() == 0 && getLastMessage() != null && getLastMessage().length() > 0 ? null : timers;
        }
        AppUtils.log("Could not get timer from API, using fallback", false, false, false);
        return getTimers(false, true);
    }

    public final synchronized List callUrlAndGetObjects(String uri, BaseParser parser, boolean useHTTPS, String user, String password, String host, String port, JsonFieldParser jsonParser, boolean useAuthentication, String sessionId, int readTimeout) {
        return callUrlAndGetObjectsInternal(uri, parser, useHTTPS, user, password, host, port, jsonParser, useAuthentication, sessionId, readTimeout, null);
    }

    public final List getJsonObjects(String uri, JsonFieldParser parser) {
        return callUrlAndGetObjects(uri, null, AppPreferences.getInstance().getBoolean2("check_https_internal", false), AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", ""), parser, AppPreferences.getInstance().getBoolean2("check_useauthentication_internal", false), AppPreferences.getInstance().getStringWithDefault("session_token", ""), 90000);
    }

    public final void sendRequest(String uri) {
        callUrlAndGetObjects(uri, null, AppPreferences.getInstance().getBoolean2("check_https_internal", false), AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", ""), null, AppPreferences.getInstance().getBoolean2("check_useauthentication_internal", false), AppPreferences.getInstance().getStringWithDefault("session_token", ""), 90000);
    }

    public final boolean isOpenWebif() {
        String webif = AppPreferences.getInstance().getStringWithDefault("webif", "");
        if (webif == null || webif.length() == 0) {
            AppUtils.log("Retrieving webif version", false, false, false);
            // Try to load device info
            NetworkConfig devInfo = getDeviceInfo();
            if (devInfo != null && devInfo.hostname != null && devInfo.hostname.trim().length() > 0) {
                AppPreferences.getInstance().setString("webif", devInfo.hostname);
                webif = devInfo.hostname;
            } else {
                InterfaceInfo info = getDeviceAbout();
                if (info != null && info.hostname != null && info.hostname.trim().length() > 0) {
                    AppPreferences.getInstance().setString("webif", info.hostname);
                    webif = info.hostname;
                }
            }
            AppUtils.log("Webif version: " + webif, false, false, false);
        }

        if (webif == null && webif.length() <= 0)
            return false;

        return webif.toLowerCase().contains("owif");
    }

    public final List callUrlAndGetObjectsInternal(String uri, BaseParser parser, boolean useHTTPS, String user, String password, String host, String port, JsonFieldParser jsonParser,
                                                   boolean useAuthentication, String sessionId, int readTimeout, String postData) {
        String path = uri;
        long startTime = StringUtils.now();
        HttpURLConnection connection = null;
        try {
            if (host != null && host.trim().length() > 0) {
                if (!uri.startsWith("/")) {
                    path = "/" + uri;
                }

                connection = openConnection(buildBaseUrl(host, port, useHTTPS), path, sessionId, postData != null, useAuthentication, user, password, false, 5000, readTimeout);
                if (postData != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    try {
                        out.writeBytes(postData);
                    } finally {
                        out.flush();
                        out.close();
                    }
                }
                int responseCode = connection.getResponseCode();

                // Retry with digest authentication
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && (AppUtils.getCurrent().digestServerMode || AppUtils.getCurrent().digestServerLegacyMode)) {
                    connection.disconnect();
                    connection = openConnection2(buildBaseUrl(host, port, useHTTPS), path, sessionId, postData != null, useAuthentication, user, password, false, 5000, readTimeout, true, connection);
                    if (postData != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.setRequestProperty("charset", "utf-8");
                        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                        try {
                            out.writeBytes(postData);
                        } finally {
                            out.flush();
                            out.close();
                        }
                    }
                    responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        responseOk = true;
                    }
                }

                String currentSession = sessionId;
                if (responseCode == HttpURLConnection.HTTP_PRECON_FAILED) {
                    AppUtils.log("Security enabled, retrieving session ID...", false, false, false);
                    connection.disconnect();
                    connection = openConnection(buildBaseUrl(host, port, useHTTPS), "/web/session", "", false, useAuthentication, user, password, true, 5000, 5000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream sessionStream = new BufferedInputStream(connection.getInputStream());
                        XMLReader xmlReader = saxParser.getXMLReader();
                        InputSource source = new InputSource(sessionStream);
                        BaseParser sessionParser = new XmlSimpleParser("e2sessionid", 5);
                        xmlReader.setContentHandler(sessionParser);
                        try {
                            xmlReader.parse(source);
                            ArrayList results = sessionParser.results;
                            if (results != null && results.size() == 1 && results.get(0) instanceof SessionIdResult) {
                                String newSession = ((SessionIdResult) results.get(0)).sessionId;
                                AppPreferences.getInstance().setString("session_token", newSession);
                                AppUtils.log("Session ID: ****", false, false, false);
                                currentSession = newSession;
                                connection.disconnect();
                                connection = openConnection(buildBaseUrl(host, port, useHTTPS), path, newSession, false, useAuthentication, user, password, false, 5000, readTimeout);
                                responseCode = connection.getResponseCode();
                            } else {
                                AppPreferences.getInstance().setString("session_token", "");
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                boolean post = false;
                if (responseCode == HttpURLConnection.HTTP_BAD_METHOD) {
                    AppUtils.log("Need to use POST", false, false, false);
                    connection.disconnect();
                    connection = openConnection(buildBaseUrl(host, port, useHTTPS), path, currentSession, true, useAuthentication, user, password, false, 5000, readTimeout);
                    AppUtils.log("Response " + connection.getResponseCode(), false, false, false);
                    post = true;
                }

                AppUtils.log("Calling URL: " + buildBaseUrl(host, port, useHTTPS) + (lastAuthPrefix != null ? path.replace(lastAuthPrefix, "****:****@") : path)
                        + (postData != null ? "[" + postData + "]" : ""), false, false, false);

                BufferedInputStream stream = null;
                List list = null;
                try {
                    stream = new BufferedInputStream(connection.getInputStream());
                    if (parser != null) {
                        XMLReader xmlReader = saxParser.getXMLReader();
                        InputSource source = new InputSource(stream);
                        xmlReader.setContentHandler(parser);
                        try {
                            xmlReader.parse(source);
                        } catch (Exception e) {
                            AppUtils.log("Invalid XML found, trying again with cleanup!", false, false, false);
                            try {
                                stream.close();
                            } catch (Exception e2) {
                            }
                            connection.disconnect();
                            connection = openConnection(buildBaseUrl(host, port, useHTTPS), path, currentSession, post, useAuthentication, user, password, false, 5000, readTimeout);
                            stream = new BufferedInputStream(connection.getInputStream());
                            String content = getStreamContent(stream);
                            // Remove characters that are not allowed in XML
                            String cleaned = Pattern.compile("[^\\u0009\\u000A\\u000D\\u0020-\\uD7FF\\uE000-\\uFFFD\ud800\udc00-\udbff\udfff]")
                                    .matcher(content).replaceAll("");
                            InputSource cleanedSource = new InputSource(new StringReader(cleaned));
                            parser.getResults().clear();
                            xmlReader.setContentHandler(parser);
                            xmlReader.parse(cleanedSource);
                            AppUtils.log("Invalid XML found cleanup complete", false, false, false);
                        }
                        list = parser.getResults();
                    } else if (jsonParser != null) {
                        InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                        JsonReader jsonReader = new JsonReader(reader);
                        jsonReader.setLenient(true);
                        try {
                            list = jsonParser.parseList(jsonReader);
                        } finally {
                            reader.close();
                            jsonReader.close();
                        }
                    }
                } catch (Throwable t) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                        }
                    }
                    throw t;
                }

                try {
                    stream.close();
                } catch (Exception e) {
                }
                try {
                    if (connection.getInputStream() != null) {
                        connection.getInputStream().close();
                    }
                } catch (Exception e) {
                    AppUtils.logError("Error", e);
                }
                connection.disconnect();
                return list;
            }
        } catch (Exception e) {
            AppUtils.logError("Error while handling answer " + e.getClass() + " " + e.getMessage() + " URL: " + buildBaseUrl(host, port, useHTTPS)
                    + (lastAuthPrefix != null && path != null ? path.replace(lastAuthPrefix, "****:****@") : path), e);
            try {
                if (!path.toLowerCase().contains("autotimer")
                        && !path.toLowerCase().contains("trash")
                        && !path.toLowerCase().contains("vpsplugin")
                        && !path.toLowerCase().contains("movieinfo")
                        && !path.toLowerCase().contains("api/timerlist")) {
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                        AppPreferences.getInstance().setString("HTTP_ERROR", "404 " + path);
                    } else if (connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        AppPreferences.getInstance().setString("HTTP_ERROR", "500 " + path);
                    }
                }
                reportError(connection.getResponseCode() + "/" + connection.getResponseMessage() + " " + e.getClass() + " " + e.getMessage()
                        + " URL: " + buildBaseUrl(host, port, useHTTPS) + (lastAuthPrefix != null ? path.replace(lastAuthPrefix, "****:****@") : path));
            } catch (Exception e2) {
                reportError(buildBaseUrl(host, port, useHTTPS) + path + " / " + String.valueOf(e.getClass()) + " " + e.getMessage());
            }
            if (connection != null) {
                try {
                    if (connection.getInputStream() != null) {
                        connection.getInputStream().close();
                    }
                } catch (Exception e2) {
                    AppUtils.logError("Error", e2);
                }
                connection.disconnect();
            }
        } catch (Error err) {
            if (connection != null) {
                try {
                    if (connection.getInputStream() != null) {
                        connection.getInputStream().close();
                    }
                } catch (Exception e2) {
                    AppUtils.logError("Error", e2);
                }
                connection.disconnect();
            }
            throw err;
        } finally {
            long duration = (new Date().getTime() - startTime) / 1000L;
            androidx.mediarouter.media.c_2.appendAndLog(new StringBuilder("callURLAndGetObjectsInternal finished: ")
                    .append(lastAuthPrefix != null && path != null ? path.replace(lastAuthPrefix, "****:****@") : path)
                    .append(" [Duration: ").append(duration), "]", false, false, false);
        }
        return null;
    }

    public final boolean isHostReachable(String host) {
        boolean useHTTPS = AppPreferences.getInstance().getBoolean2("check_https_internal", false);
        String user = AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", "");
        String password = AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", "");
        String port = AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", "");
        boolean reachable = false;
        try {
            reachable = InetAddress.getByName(host).isReachable(2000);
        } catch (Exception e) {
        }
        if (!reachable && !AppUtils.getInstance(null).noWebifMode && !AppUtils.getInstance(null).noWebifLegacyMode) {
            reachable = (deviceInfo = fetchDeviceInfo(user, password, host, port, useHTTPS)) != null;
        }
        return reachable;
    }

    public final List getEventObjects(String uri, EventParser parser, boolean useHTTPS, String user, String password, String host, String port, JsonFieldParser jsonParser,
                                      boolean useAuthentication, String sessionId) {
        return callUrlAndGetObjectsInternal(uri, parser, useHTTPS, user, password, host, port, jsonParser, useAuthentication, sessionId, 90000, null);
    }

    public boolean checkWebifHost(String host) {
        boolean uri = false;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        InputStreamReader reader = null;

        try {
            URL url = new URL("http://" + host + "/web/about");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.connect();
            in = urlConnection.getInputStream();
            reader = new InputStreamReader(in, StandardCharsets.UTF_8);

            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder fullString = new StringBuilder();

            String nextLine = "";
            while ((nextLine = bufferedReader.readLine()) != null) {
                fullString.append(nextLine);
            }

            if (fullString.toString().contains("e2about"))
                return true;

        } catch (Exception e1) {
            e1.getMessage();
            uri = false;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }

            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                }

            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return uri;
    }

    public final List postAndGetObjects(String uri, JsonResponseParser parser, String postData) {
        AppUtils.log("POST: " + postData, false, false, false);
        boolean useHTTPS = AppPreferences.getInstance().getBoolean2("check_https_internal", false);
        String user = AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", "");
        String password = AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", "");
        String host = AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", "");
        String port = AppPreferences.getInstance().getStringWithDefault("edittext_port_internal", "");
        boolean useAuthentication = AppPreferences.getInstance().getBoolean2("check_useauthentication_internal", false);
        String sessionId = AppPreferences.getInstance().getStringWithDefault("session_token", "");
        List list;
        synchronized (this) {
            list = callUrlAndGetObjectsInternal(uri, null, useHTTPS, user, password, host, port, parser, useAuthentication, sessionId, 90000, postData);
        }
        return list;
    }

    public boolean isDreamboxDevice(String ipAddress, InetAddress ip, boolean checkOnlyWebif) {
        String hostAddress = ip.getHostAddress();
        if (hostAddress != null && ip.getHostAddress().startsWith("100."))
            return false;

        String mac = null;

        if (ipAddress != null) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader("/proc/net/arp"));
                String line;
                while ((line = br.readLine()) != null) {
                    String[] splitted = line.split(" +");
                    if (splitted != null && splitted.length >= 4 && ipAddress.equals(splitted[0])) {
                        if (splitted[3].matches("..:..:..:..:..:..")) {
                            br.close();
                            mac = splitted[3];
                        } else {
                            br.close();
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }

        boolean dreamboxOUI = false;

        AppUtils.log("Mac: " + mac + " Host: " + ip.getHostName(), false, false, false);

        if (mac != null) {
            ArrayList ouis = new ArrayList<>();
            ouis.add("00:1D:EC");
            ouis.add("00:16:B4");
            ouis.add("00:09:34");
            ouis.add("AC:DB:EF");
            ouis.add("00:15:C0");
            androidx.mediarouter.media.c_2.addFour(ouis, "00:1E:A0", "44:70:0B", "90:98:64", "EC:F0:0E");
            androidx.mediarouter.media.c_2.addFour(ouis, "98:2F:3C", "98:2F:3C", "00:0A:E3", "00:09:34");
            androidx.mediarouter.media.c_2.addFour(ouis, "00:16:B4", "28:F3:67", "00:1E:B8", "00:1A:B0");
            androidx.mediarouter.media.c_2.addFour(ouis, "7C:C7:09", "30:00:0A", "00:16:C0", "0C:8C:8F");
            androidx.mediarouter.media.c_2.addFour(ouis, "00:0D:81", "E0:B9:4E", "78:44:76", "00:0B:81");
            ouis.add("BC:14:EF");
            ouis.add("F4:28:53");
            for (String prefix : (ArrayList<String>) ouis) {
                if (mac.toUpperCase().startsWith(prefix)) {
                    dreamboxOUI = true;
                    break;
                }
            }
        }

        if (!dreamboxOUI) {
            String hostName = ip.getHostName();
            if (hostName != null && (hostName.toLowerCase().startsWith("dm") || hostName.toLowerCase().startsWith("vu") || hostName.toLowerCase().startsWith("giga")))
                dreamboxOUI = true;
        }

        return !dreamboxOUI && checkOnlyWebif ? checkWebifHost(ipAddress) : dreamboxOUI;
    }

    public final boolean replaceTimer(ProgramEvent oldEvent, ProgramEvent newEvent, Context activityContext) {
        final Date now = new Date();
        if (oldEvent != null)
            oldEvent.computeTimes();

        if (newEvent != null)
            newEvent.computeTimes();

        if (newEvent == null || newEvent.start == null || newEvent.end == null || !now.after(newEvent.start) || !now.before(newEvent.end)) {
            deleteTimer(newEvent);
            return saveTimer(oldEvent, activityContext, null, false, false);
        } else {
            boolean result = saveTimer(oldEvent, activityContext, newEvent, false, false);
            if (!result) {
                deleteTimer(newEvent);

                result = saveTimer(oldEvent, activityContext, null, false, false);
            }

            return result;
        }
    }

    public boolean isPoweredOn() {
        boolean result = true;
        try {
            List list = getObjects("/web/powerstate", new XmlSimpleParser("e2powerstate", 1));
            if (list != null && list.size() == 1) {
                String text = ((TextHolder) list.get(0)).text;
                if (text != null) {
                    result = "true".equalsIgnoreCase(text.trim());
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public final boolean checkVpsPlugin(Activity activity) {
        List list = getObjects("/vpsplugin/web/timerlist", new XmlSimpleParser("e2timer", 9));
        boolean found = list != null && list.size() > 0;
        if (!found) {
            TimerListParser parser = new TimerListParser();
            List apiList = getJsonObjects("/api/timerlist", parser);
            found = apiList != null && apiList.size() > 0;
            if (!found || !parser.vpsFieldSeen) {
                return false;
            }
            AppPreferences.init(activity).setBoolean("vps_openwebif", true);
        } else {
            AppPreferences.init(activity).setBoolean("vps_openwebif", false);
        }
        return found;
    }

    public boolean deleteRecording(String sref) {
        List<ApiResult> results = (List<ApiResult>) this.getObjects("web/moviedelete?sRef=" + sref, new XmlSimpleParser("e2simplexmlresult", 7));
        if (results != null && results.size() == 1) {
            lastMessage = results.get(0).text;
            AppUtils.log("Aufnahme geloescht: " + sref + " -> " + lastMessage, false, false, false);
            return results.get(0).success;
        }
        return false;
    }

    public final boolean moveBouquet(int position, String bouquetRef, boolean keepMode) {
        reportError("");
        String url = getBouquetEditorPath() + "movebouquet?sBouquetRef=" + urlEncode(bouquetRef) + "&position=" + position;
        List list = executeRequest(keepMode ? url + "&mode=0" : url + "&mode=1", getBouquetEditorParser());
        if (list != null && list.size() == 1) {
            if (!((ApiResult) list.get(0)).success) {
                reportError(((ApiResult) list.get(0)).text);
            }
            return ((ApiResult) list.get(0)).success;
        }
        return false;
    }

    public final void removeMovieTag(TitleHolder tag, String sref) {
        String url = "/web/movietags?del=" + urlEncode(tag.title.replace(" ", ""));
        String fullUrl = sref != null ? url + "&sref=" + sref : url;
        try {
            this.getObjects(fullUrl, new XmlSimpleParser("e2tag", 8));
        } catch (Exception e) {
        }
    }

    public final boolean moveService(String bouquetRef, String serviceRef, int position, boolean keepMode) {
        reportError("");
        String url = getBouquetEditorPath() + "moveservice?sBouquetRef=" + urlEncode(bouquetRef) + "&sRef=" + urlEncode(serviceRef) + "&position=" + position;
        List list = executeRequest(keepMode ? url + "&mode=0" : url + "&mode=1", getBouquetEditorParser());
        if (list != null && list.size() == 1) {
            if (!((ApiResult) list.get(0)).success) {
                reportError(((ApiResult) list.get(0)).text);
            }
            return ((ApiResult) list.get(0)).success;
        }
        return false;
    }

    public boolean deleteTimer(ProgramEvent epgEvent) {
        if (epgEvent != null) {

            epgEvent.computeTimes();

            long start = epgEvent.getStartSeconds();
            long end = epgEvent.getEndSeconds();
            List<ApiResult> results = (List<ApiResult>) this.getObjects("/web/timerdelete?sRef=" + urlEncode(epgEvent.getServiceRef()) + "&begin=" + start + "&end=" + end, new XmlSimpleParser("e2simplexmlresult", 7));

            if (results != null && results.size() == 1) {
                lastMessage = results.get(0).text;
                AppUtils.log("Delete Timer: " + epgEvent.getTitle() + " -> " + lastMessage, false, false, false);
                if (!results.get(0).success && lastMessage != null && lastMessage.startsWith("No matching")) {
                    return true;
                }
                return results.get(0).success;
            }
        }

        return false;
    }

    public final void resolveAlternativeRefs(List bouquets) {
        String altRef = "";

        for (Bouquet b : (List<Bouquet>) bouquets) {
            for (Service2 s : b.getServices()) {
                if (s.getServiceRef().contains("FROM BOUQUET")) {
                    s.providerRef = s.getServiceRef();
                    altRef = s.getServiceRef();
                    AppUtils.log("Get alternative service ref", false, false, false);
                    List<Service2> serviceList = (List<Service2>) this.getObjects("/web/getservices?sRef=" + altRef, new XmlSimpleParser("e2service", 4));
                    if (serviceList != null && serviceList.size() > 0) {
                        altRef = serviceList.get(0).getServiceRef();
                    }
                    s.setServiceRef(altRef);
                }
            }
        }
    }

    public final boolean saveMovieTags(List tags) {
        boolean apiAvailable;
        try {
            apiAvailable = getJsonObjects("/api/movietags", new json.MovieListParser()) != null;
        } catch (Exception e) {
            apiAvailable = false;
        }
        if (apiAvailable) {
            List existing = getTags();
            ArrayList<TitleHolder> toAdd = new ArrayList<>();
            ArrayList<TitleHolder> toRemove = new ArrayList<>();
            for (TitleHolder tag : (List<TitleHolder>) tags) {
                if (!containsTag(existing, tag)) {
                    toAdd.add(tag);
                }
            }
            for (TitleHolder tag : (List<TitleHolder>) existing) {
                if (!containsTag(tags, tag)) {
                    toRemove.add(tag);
                }
            }
            for (TitleHolder tag : toAdd) {
                addMovieTag(tag, null);
            }
            for (TitleHolder tag : toRemove) {
                removeMovieTag(tag, null);
            }
            return true;
        }
        // Without API support the tag file is written via FTP
        StringBuilder builder = new StringBuilder();
        for (TitleHolder tag : (List<TitleHolder>) tags) {
            builder.append(tag.title);
            builder.append("\n");
        }
        RemoteFileSystem client = openFtpConnection();
        if (client != null) {
            boolean stored;
            try {
                client.enterPassiveMode();
                client.prepareBinaryMode();
                client.prepareDataConnection();
                ByteArrayInputStream stream = new ByteArrayInputStream(builder.toString().getBytes());
                try {
                    client.changeWorkingDirectory("/etc/enigma2/");
                    stored = client.storeFile("movietags", stream);
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                AppUtils.log("Exception saving movietags", false, false, false);
                AppUtils.log(e.getClass().toString(), false, false, false);
                AppUtils.log(e.getMessage(), false, false, false);
                return false;
            } finally {
                try {
                    client.disconnect();
                } catch (IOException e) {
                }
            }
            return stored;
        }
        return false;
    }

    public void downloadPicons(HashMap<String, Service2> map, Context context, int progressId, Database database) {
        AppUtils.log("Downloading picons...", false, false, false);
        AppUtils.getInstance(context).sendEvent(progressId, "PROGRESS_PICON_START");
        int[] downloaded = {0};
        int[] maxWidth = {0};
        HashMap localFiles = AppUtils.getInstance(context).buildFileIndex(AppUtils.getPiconFiles());
        try {
            ExecutorService service = Executors.newFixedThreadPool(10);
            CountDownLatch latch = new CountDownLatch(map.size());
            for (Map.Entry entry : map.entrySet()) {
                service.submit(new PiconDownloadTask(localFiles, entry, context, database, maxWidth, downloaded, latch, 0));
            }
            service.shutdown();
            latch.await();
        } catch (Exception e) {
            AppUtils.logError("Error downloading picon", e);
        }
        if (maxWidth[0] > AppPreferences.init(context).getLong("maxPiconWidth", 0L)) {
            AppPreferences.init(context).setLong("maxPiconWidth", maxWidth[0]);
        }
    }

    public final void reportError(String message) {
        this.lastMessage = message;
        if (message != null && message.length() > 0) {
            AppUtils.log("ERROR: DreamEPGConnection " + message, true, false, false);
        }
    }

    public final List setPowerState(int state) {
        if (state == 0) {
            throw new NullPointerException();
        }
        int newState = -1;
        switch (state - 1) {
            case 0:
                newState = 0;
                break;
            case 1:
                newState = 1;
                break;
            case 2:
                newState = 2;
                break;
            case 3:
                newState = 3;
                break;
            case 4:
                newState = 4;
                break;
            case 5:
                newState = 5;
                break;
            default:
                break;
        }
        return this.getObjects("/web/powerstate?newstate=" + newState, new EventParser("e2powerstate", false));
    }

    public final boolean executeSshCommand(String command) {
        AppUtils.log("Executing SSH command! " + command, false, false, false);
        sshOutput = new StringBuilder();
        try {
            String host = AppPreferences.getInstance().getStringWithDefault("edittext_host_internal", "");
            // Check that the SSH port is open before connecting
            Socket socket = new Socket();
            int timeout = (int) TimeUnit.SECONDS.toMillis(5L);
            socket.connect(new InetSocketAddress(host, 22), timeout);
            socket.close();
            JSch jsch = new JSch();
            if (host == null) {
                throw new JSchException("host must not be null.");
            }
            Session session = jsch.getSession(AppPreferences.getInstance().getStringWithDefault("edittext_user_ftp", "root"), host, 22);
            session.setPassword(AppPreferences.getInstance().getStringWithDefault("edittext_password_ftp", ""));
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            session.connect(session.getTimeout());
            Channel channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(command);
            PrintStream err = System.err;
            ((ChannelExec) channel).setErrStream(err, true);
            InputStream in = channel.getInputStream();
            InputStream errIn = ((ChannelExec) channel).getErrStream();
            channel.connect(0);
            while (!channel.isClosed()) {
                String part = readStream(in);
                if (part != null && part.trim().length() > 0) {
                    sshOutput.append(part);
                    sshOutput.append("\n");
                }
            }
            String rest = readStream(in);
            if (rest != null && rest.trim().length() > 0) {
                sshOutput.append(rest);
            }
            int exitStatus = channel.getExitStatus();
            channel.disconnect();
            session.disconnect();
            if (exitStatus == 1) {
                AppUtils.log("ERROR: Executing SSH command finished with exit status 1! " + command + " Response: "
                        + sshOutput.toString().trim() + readStream(errIn), false, false, false);
                return false;
            }
            AppUtils.log("Executing SSH command finished successfully! " + command + " Response: " + sshOutput.toString(), false, false, false);
            return true;
        } catch (Exception e) {
            StringUtils.logException(e, new StringBuilder("Exception SSH: "), false, false, false);
            return false;
        }
    }

    public final void setResources(Resources resources) {
        this.resources = resources;
    }

    public final boolean openStream(Activity activityContext, ProgramEvent epgEvent, String serviceRef, String file, String title, boolean vuPlus) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        String url = buildStreamUrl(getAuthString(activityContext, vuPlus, (epgEvent != null && epgEvent.isTimer)), serviceRef, file, vuPlus, AppUtils.getInstance(activityContext).isIptvApp());

        if (vuPlus && AppPreferences.getInstance().getBoolean2("transcoding_enabled", false) && AppPreferences.getInstance().getBoolean2("transcoding_params_enabled", false)) {
            String framerate = AppPreferences.getInstance().getStringWithDefault("transcoding_framerate", "29970");
            String bitrate = AppPreferences.getInstance().getStringWithDefault("transcoding_bitrate", "500000");
            int transcodingType = AppPreferences.getInstance().getIntValue(0, "transcoding_type");

            if (transcodingType == 0) {
                String quality = AppPreferences.getInstance().getStringWithDefault("transcoding_resolution", "1280x720");

                if ("1280x720".equals(quality))
                    quality = "720p";
                else if ("768x576".equals(quality))
                    quality = "576p";
                else if ("640x480".equals(quality))
                    quality = "480p";

                String tokens = "transcoding?resolution=" + quality;
                String tokens2 = "transcoding";

                if (!"Auto".equals(bitrate) && !"-1".equals(bitrate)) {
                    tokens += "&bitrate=" + bitrate;
                    tokens2 = "transcoding?bitrate=" + bitrate;
                }

                if (!"Auto".equals(framerate) && !"-1".equals(framerate)) {
                    tokens += "&transcoding?framerate=" + framerate;
                    tokens2 += ("Auto".equals(bitrate) || "-1".equals(bitrate) ? "?framerate=" : "&framerate=") + framerate;
                }

                AppUtils.log("Transcoding Params: " + tokens, false, false, false);

                this.sendRequest(tokens);
                this.sendRequest(tokens2);
            }
        }

        if (epgEvent != null && epgEvent.priority != 0 && !AppUtils.getInstance(activityContext).digestServerMode && !AppUtils.getInstance(activityContext).digestServerLegacyMode) {
            url = url + "&progress=" + epgEvent.priority;
        }

        AppUtils.log("Stream URL: " + url, false, false, false);
        intent.setDataAndType(Uri.parse(url), "video/*");

        if ("org.videolan.vlc".equals(AppPreferences.init(activityContext).getStringWithDefault("global_player", "Internal"))) {
            boolean started = false;
            try {
                intent.setPackage("org.videolan.vlc");
                if (activityContext != null) {
                    if (title != null)
                        intent.putExtra("title", title);

                    activityContext.startActivity(intent);
                }
                started = true;
            } catch (Exception ex_vlc) {
            }
            return started;
        }

        if (AppUtils.getInstance(activityContext).isIptvApp()) {
            activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        return startPlayer(intent, activityContext, title, url, serviceRef, file, epgEvent, vuPlus, null, epgEvent != null ? epgEvent.getServiceName() : "", false);
    }

    public void updatePicons(HashMap<String, Service2> map, Context context, int progressId, Database database) {
        AppUtils.debug("Updating picons from receiver... ");
        String piconDir = AppPreferences.getInstance().getStringWithDefault("edittext_picon_dir", "");
        if (!piconDir.endsWith("/")) {
            piconDir = piconDir + "/";
        }
        currentPiconDir = "";
        piconCount = 0;
        if (isHostReachable(AppPreferences.getInstance().getStringWithDefault("edittext_host_ftp", ""))) {
            RemoteFileSystem client = openFtpConnection();
            if (client != null) {
                int found = 0;
                try {
                    client.enterPassiveMode();
                    client.prepareBinaryMode();
                    client.prepareDataConnection();
                    int targetWidth;
                    if (AppUtils.getInstance(context).useHighResPicons()) {
                        AppUtils.debug("Using XXHDPI picons if available");
                        targetWidth = 220;
                    } else {
                        targetWidth = 100;
                    }
                    AppUtils.getInstance(context).sendEvent(progressId, "PROGRESS_PICON_START");
                    ArrayList<String> dirs = getDirsRecursive(piconDir, client);
                    if (dirs.size() == 0) {
                        dirs.add(piconDir);
                    }
                    ArrayList<String> fileNames = new ArrayList<>();
                    boolean onlyMissing = AppPreferences.getInstance().getBoolean2("only_missingpicons", true);
                    if (!onlyMissing) {
                        try {
                            database.database.delete("picons", null, null);
                        } catch (Exception e) {
                        }
                    }
                    int maxWidth = 0;
                    for (String dir : dirs) {
                        currentPiconDir = dir;
                        if (!dir.endsWith("/")) {
                            dir = dir + "/";
                        }
                        AppUtils.debug("Scanning dir: " + dir);
                        for (FTPFile file : client.listFiles(dir)) {
                            if (file.getType() != 1 && file.getName().toLowerCase().endsWith(".png")) {
                                fileNames.add(file.getName());
                            }
                        }
                        ArrayList<String> done = new ArrayList<>();
                        AppPreferences.init(context).removeKey("maxPiconWidth");
                        int count = 0;
                        for (String ref : map.keySet()) {
                            AppUtils.getInstance(context).sendEvent(count, "PROGRESS_PICON_COUNT");
                            count++;
                            if (ref == null || done.contains(ref)) {
                                continue;
                            }
                            String trimmedRef = ref.substring(0, ref.length() - 1);
                            String fileName = trimmedRef.replace(":", "_") + ".png";
                            String altName;
                            if (trimmedRef.contains("::")) {
                                altName = trimmedRef.substring(0, trimmedRef.indexOf("::")).replace(":", "_") + ".png";
                            } else {
                                altName = null;
                            }
                            if (trimmedRef.contains("http")) {
                                altName = trimmedRef.substring(0, trimmedRef.indexOf("http")).replace(":", "_") + ".png";
                                if (altName.contains("_.png")) {
                                    altName = altName.replace("_.png", ".png");
                                }
                            }
                            String path = dir + fileName;
                            InputStream stream = client.retrieveFileStream(path);
                            try {
                                if (stream == null && altName != null) {
                                    path = dir + "/" + altName;
                                    stream = client.retrieveFileStream(path);
                                }
                                HashMap index = AppUtils.buildFileIndex(fileNames);
                                if (stream == null) {
                                    // Look up the picon in the directory listing
                                    String match = AppUtils.findFile(map.get(ref).getServiceName(), index);
                                    if (match == null && ref.contains("::")) {
                                        match = AppUtils.findFile(ref.substring(0, ref.indexOf("::")).replace(":", "_") + ".png", index);
                                    }
                                    if (match == null) {
                                        match = AppUtils.findFile(buildPiconName(trimmedRef, false, false), index);
                                    }
                                    if (match == null) {
                                        match = AppUtils.findFile(buildPiconName(trimmedRef, true, false), index);
                                    }
                                    if (match == null) {
                                        match = AppUtils.findFile(buildPiconName(trimmedRef, false, true), index);
                                    }
                                    if (match == null) {
                                        match = AppUtils.findFile(buildPiconName(trimmedRef, true, true), index);
                                    }
                                    if (match != null) {
                                        path = dir + "/" + match;
                                        stream = client.retrieveFileStream(path);
                                    }
                                }
                                if (stream == null && ref.contains("::")) {
                                    String shortName = ref.substring(0, ref.indexOf("::")).replace(":", "_") + ".png";
                                    if (shortName != null) {
                                        path = dir + "/" + shortName;
                                        stream = client.retrieveFileStream(path);
                                    }
                                }
                                if (stream == null) {
                                    path = dir + "/" + buildPiconName(trimmedRef, false, false);
                                    stream = client.retrieveFileStream(path);
                                }
                                if (stream == null) {
                                    path = dir + "/" + buildPiconName(trimmedRef, true, false);
                                    stream = client.retrieveFileStream(path);
                                }
                                if (stream == null) {
                                    path = dir + "/" + buildPiconName(trimmedRef, false, true);
                                    stream = client.retrieveFileStream(path);
                                }
                                if (stream == null) {
                                    path = dir + "/" + buildPiconName(trimmedRef, true, true);
                                    stream = client.retrieveFileStream(path);
                                }
                            } catch (Exception e) {
                                AppUtils.logError("Exception retrieving file", e);
                            }
                            if (stream != null) {
                                found++;
                                int width = database.savePicon(ref, getSafeBitmap(stream, client, path, targetWidth,
                                        !AppPreferences.init(context).getBoolean2("alwaysHDIcon", false),
                                        AppUtils.getInstance(context).useHighResPicons() ? 400 : 200));
                                if (width <= maxWidth) {
                                    width = maxWidth;
                                }
                                client.completePendingCommand();
                                done.add(ref);
                                piconCount++;
                                maxWidth = width;
                            } else {
                                AppUtils.debug("No picon found for: " + map.get(ref).getServiceName() + " / " + ref + " Folder: " + dir);
                            }
                        }
                        long width = maxWidth;
                        if (width > AppPreferences.init(context).getLong("maxPiconWidth", 0L)) {
                            AppPreferences.init(context).setLong("maxPiconWidth", width);
                        }
                    }
                } catch (IOException e) {
                    AppUtils.logError("IOException loading picons", e);
                } catch (OutOfMemoryError e) {
                    AppUtils.debug("Exception loading picons: Out of memory");
                } finally {
                    try {
                        AppUtils.debug("DEBUG: Before disconnect");
                        client.disconnect();
                        AppUtils.debug("DEBUG: After disconnect");
                        AppUtils.debug("Picons found: " + found + " / " + map.size());
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public List getAutoTimers() {
        lastMessage = "";
        return getObjects("/autotimer", new TimerParser());
    }

    // Stream profiles are a Tvheadend matter; the receiver has none
    public List getStreamingProfiles() {
        return null;
    }

    public NetworkConfig getDeviceInfoSafe() {
        try {
            lastError = "";
            return getDeviceInfo();
        } catch (Exception e) {
            reportError(e.getMessage());
            String message = e.getMessage();
            lastError = message;
            if (message != null && message.length() > 0) {
                AppUtils.log("ERROR: DreamEPGConnection " + message, true, false, false);
            }
            return null;
        }
    }

    public final void cleanupTimers() {
        reportError("");
        getObjects("/web/timercleanup?cleanup=true", new XmlSimpleParser("e2simplexmlresult", 7));
    }
}
