/*
 * Reads M3U playlist text line by line and turns each #EXTINF header, together with the URL line
 * after it, into a ProgramInfo whose genre field holds the stream URL. parseLine is the shared
 * step. It keeps the entry being built in currentEntry and appends finished entries to entries, so
 * one parser instance should read one stream at a time. parseFile collects everything into a
 * returned list, while importStream flushes the list through saveBatch every 10000 entries. Both
 * drop entries without a stream URL and number unnamed ones. saveBatch also tries to fill in
 * missing logos from a downloaded list of picon file names.
 */
package app.player;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

public final class M3uParser {

    /**
     * Entries collected since the last reset. parseFile and importStream replace it with a new
     * list, and saveBatch empties it after each hand-off.
     */
    public ArrayList entries;
    /**
     * Entry started by the latest #EXTINF line and waiting for its URL line. It is null when no
     * header is pending, after a blank line, and after a line failed to parse.
     */
    public ProgramInfo currentEntry;

    /**
     * Next number saveBatch gives an unnamed entry. It is only ever incremented, so numbers keep
     * rising across batches, e.g. 1, 2 and 3 for the first three unnamed entries of an import.
     */
    public int nextNumber = 1;

    /**
     * Set by parseLine on any #EXT-X-MEDIA-SEQUENCE line and never cleared here.
     */
    public boolean mediaSequenceFound = false;

    public static boolean isStreamUrl(String url) {
        return url.startsWith("http") || url.startsWith("rt") || url.startsWith("udp");
    }

    /**
     * Prepares and hands off the current entries as one batch. It drops entries without a stream
     * URL, guesses missing logos, numbers unnamed entries, passes the list to
     * FilterDialog.replaceEntries, then empties it. It returns countSaved plus the size of this
     * batch after filtering. For example, 10000 entries saved before and 9990 kept now gives
     * 19990, and callers pass that result back in as the next countSaved.
     */
    public final int saveBatch(SQLiteDatabase database, int countSaved, Integer playlistId, boolean isLastBatch) {
        // Walks backwards so that remove(i) does not shift entries that have not been checked yet.
        for (int i = this.entries.size() - 1; i >= 0; i--) {
            if (((ProgramInfo) this.entries.get(i)).genre == null || ((ProgramInfo) this.entries.get(i)).genre.trim().length() == 0 || !isStreamUrl(((ProgramInfo) this.entries.get(i)).genre)) {
                this.entries.remove(i);
            }
        }
        HashSet knownPicons = new HashSet();
        // Stays 0 until some entry first needs a logo, so a batch in which every entry already has
        // one makes no network request.
        int piconListFetched = 0;
        for (ProgramInfo entry : (ArrayList<ProgramInfo>) this.entries) {
            // Only entries with a display name and no logo yet (a blank originalTitle) get a
            // guessed picon.
            if ((entry.originalTitle == null || entry.originalTitle.trim().length() == 0) && entry.getDisplayName() != null) {
                // The list of available picon file names is fetched once per batch
                if (piconListFetched == 0) {
                    ArrayList piconNames;
                    try {
                        // Opens and reads the remote list synchronously on the calling thread.
                        // Each line of the list is one known file name.
                        InputStream openStream = new URL("https://picons.example/images/picons/2.0/filename_m3u.txt").openStream();
                        try {
                            piconNames = new ArrayList();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openStream));
                            try {
                                while (true) {
                                    // If readLine fails partway through, the inner catch keeps the
                                    // names already added.
                                    String readLine = bufferedReader.readLine();
                                    if (readLine == null) {
                                        break;
                                    }
                                    piconNames.add(readLine);
                                }
                            } catch (Exception ignored) {
                            } finally {
                                bufferedReader.close();
                            }
                        } finally {
                            openStream.close();
                        }
                    } catch (Exception ignored) {
                        // Any failure to open the list leaves knownPicons empty, so every lookup
                        // below misses and no logo is set. piconListFetched is still set to 1, so
                        // the download is not retried for the rest of this batch.
                        piconNames = null;
                    }
                    if (piconNames != null) {
                        knownPicons.addAll(piconNames);
                    }
                    piconListFetched = 1;
                }
                String displayName = entry.getDisplayName();
                // Try increasingly loose normalizations of the channel name until a known picon matches
                String piconName = StringUtils.buildString(new StringBuilder(), displayName.toUpperCase().replace("[HD+]", "" ).replace("(06-20)", "" ).replace("_", "" ).replace("Ä", "AE").replace("Ö", "OE").replace("Ü", "UE").replace("(S)", "" ).replace("ß", "SS").replace("!", "" ).replace("/", "" ).replace("-", "" ).replace(".", "" ).replace("É", "E").replace("é", "e").replace("à", "a").replace("À", "A").replace("È", "E").replace("è", "e").replace("+", "plus").replace("*", "star").replace("&", "and").replace("[", "" ).replace("]", "" ).replace("(", "" ).replace(")", "" ).replace("FHD DE", "HD").replace("HD DE", "HD").replace(" DE", "" ).replace(" ", "" ).toLowerCase(), ".png");
                // First attempt: the upper-cased name with brackets, punctuation and spaces
                // removed, umlauts and symbols spelled out, then lower-cased, e.g. "Das Erste HD"
                // becomes "daserstehd" before ".png" is joined on. Each later step runs only when
                // the previous name is not in knownPicons.
                if (!knownPicons.contains(piconName)) {
                    // Moves a channel digit after "hd", e.g. "sport1hd.png" becomes
                    // "sporthd1.png".
                    String swappedName = piconName.replace("1hd", "hd1").replace("2hd", "hd2").replace("3hd", "hd3").replace("4hd", "hd4").replace("5hd", "hd5").replace("6hd", "hd6").replace("7hd", "hd7").replace("8hd", "hd8").replace("9hd", "hd9").replace("10hd", "hd10").replace("11hd", "hd11").replace("12hd", "hd12");
                    if (knownPicons.contains(swappedName)) {
                        piconName = swappedName;
                    } else {
                        // When the swapped name misses, two name aliases are applied on top of it,
                        // and that result is carried into the later steps.
                        piconName = swappedName.replace("scotland", "scot").replace("skybundesliga", "skysportbundesliga");
                        if (!knownPicons.contains(piconName)) {
                            // Drops every digit, e.g. "rtl2.png" becomes "rtl.png".
                            piconName = piconName.replace("1", "" ).replace("2", "" ).replace("3", "" ).replace("4", "" ).replace("5", "" ).replace("6", "" ).replace("7", "" ).replace("8", "" ).replace("9", "" ).replace("0", "" ).replace(" ", "" );
                            if (!knownPicons.contains(piconName)) {
                                // Drops a trailing hd, e.g. "sporthd.png" becomes "sport.png".
                                piconName = piconName.replace("hd.png", ".png");
                                if (!knownPicons.contains(piconName)) {
                                    // The last attempt starts again from the raw display name
                                    // rather than from the earlier results.
                                    StringBuilder sb = new StringBuilder();
                                    String upperCase = displayName.toUpperCase();
                                    // Cuts a two-letter suffix after a final dot, e.g. "NAME.DE"
                                    // becomes "NAME".
                                    if (upperCase.contains(".") && upperCase.lastIndexOf(".") == upperCase.length() - 3) {
                                        upperCase = upperCase.substring(0, upperCase.lastIndexOf("."));
                                    }
                                    if (upperCase.endsWith(" HD")) {
                                        upperCase = upperCase.substring(0, upperCase.lastIndexOf(" HD"));
                                    }
                                    if (upperCase.endsWith(" SD")) {
                                        upperCase = upperCase.substring(0, upperCase.lastIndexOf(" SD"));
                                    }
                                    if (upperCase.endsWith(" FHD")) {
                                        upperCase = upperCase.substring(0, upperCase.lastIndexOf(" FHD"));
                                    }
                                    // Removes a final two-letter word. For example, "ZDF HD DE"
                                    // becomes "ZDF HD", and the repeated suffix checks below then
                                    // reduce it to "ZDF".
                                    if (upperCase.contains(" ") && upperCase.lastIndexOf(" ") == upperCase.length() - 3) {
                                        upperCase = upperCase.substring(0, upperCase.lastIndexOf(" "));
                                    }
                                    if (upperCase.endsWith(" HD")) {
                                        upperCase = upperCase.substring(0, upperCase.lastIndexOf(" HD"));
                                    }
                                    if (upperCase.endsWith(" FHD")) {
                                        upperCase = upperCase.substring(0, upperCase.lastIndexOf(" FHD"));
                                    }
                                    if (upperCase.endsWith(" SD")) {
                                        upperCase = upperCase.substring(0, upperCase.lastIndexOf(" SD"));
                                    }
                                    // Drops regional and place suffixes and maps long names to
                                    // short ones before removing punctuation and spaces. For
                                    // example, "BR FERNSEHEN SÜD" becomes "BR SÜD", then "BR",
                                    // then "br" before ".png" is joined on.
                                    piconName = StringUtils.buildString(sb, upperCase.replace(" KÖLN", "").replace("SWR FERNSEHEN", "SWR").replace("BR FERNSEHEN", "BR").replace(" SÜD", "" ).replace(" NORD", "" ).replace("NDR FS", "NDR").replace(" BONN", "" ).replace(" SACHSEN", "" ).replace(" S-ANHALT", "" ).replace(" SACHSEN-ANHALT", "" ).replace(" THÜRINGEN", "" ).replace(" WIEN", "" ).replace(" NIEDERÖSTERREICH", "" ).replace(" OBERÖSTERREICH", "" ).replace(" KÄRNTEN", "" ).replace(" SALZBURG", "" ).replace(" STEIERMARK", "" ).replace(" TIROL", "" ).replace(" VORARLBERG", "" ).replace(" BURGENLAND", "" ).replace(" EINS", "1").replace(" ZWEI", "2").replace(" BRANDENBURG", "" ).replace(" NIEDERSACHSEN", "" ).replace("DISNEY CHANNEL", "DISNEY").replace(" BERLIN", "" ).replace(" RP", "" ).replace(" BW", "" ).replace(" MV", "" ).replace(" NDS", "" ).replace("PROSIEBEN", "PRO7").replace(" DEUTSCHLAND", "" ).replace("/", "" ).replace("'", "" ).replace(".", "" ).replace("-", "" ).replace("_", "" ).replace(" ", "" ).toUpperCase().trim().toLowerCase(), ".png");
                                    if (!knownPicons.contains(piconName)) {
                                        // No step matched, so the entry keeps its missing logo.
                                        piconName = null;
                                    }
                                }
                            }
                        }
                    }
                }
                // A match is stored in originalTitle, the same field that tvg-logo and logo= fill
                // in parseLine, as a fixed remote base path followed by the file name.
                if (piconName != null && piconName.length() > 0) {
                    entry.originalTitle = "https://picons.example/images/picons/2.0/m3u/" + piconName;
                }
            }
        }
        // Runs after the logo step, so the numeric fallback names are never looked up as picons.
        for (ProgramInfo entry : (ArrayList<ProgramInfo>) this.entries) {
            if (entry.getDisplayName() == null || entry.getDisplayName().trim().length() == 0) {
                entry.setDisplayName(String.valueOf(this.nextNumber++));
            }
        }
        // Counted before replaceEntries and clear(), so the total includes this batch.
        int size = this.entries.size() + countSaved;
        FilterDialog.replaceEntries(this.entries, false, database, playlistId, isLastBatch);
        // Emptying the list starts the next batch, because importStream keeps appending to this
        // same list.
        this.entries.clear();
        return size;
    }

    /**
     * Parses a whole playlist into a new entries list and returns that list. baseUrl resolves
     * relative URL lines, parentEntry supplies a default name and logo for every entry, and
     * playlistRef is stored as each entry's summary. Unlike saveBatch, this method restarts the
     * numbering of unnamed entries at 1 on each call and does no logo guessing or database work.
     */
    public final ArrayList parseFile(BufferedInputStream inputStream, String baseUrl, ProgramInfo parentEntry, String playlistRef) throws IOException {
        this.entries = new ArrayList();
        BufferedReader bufferedReader = null;
        InputStreamReader reader = null;
        try {
            // No charset is given, so the platform default decoding applies; the log line records
            // which one.
            reader = new InputStreamReader(inputStream);
            Log.i("dreamPlayer", "Charset: " + reader.getEncoding());
            bufferedReader = new BufferedReader(reader);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                try {
                    // A failing line is logged and skipped. Clearing currentEntry keeps a
                    // half-built header from attaching to a later URL.
                    parseLine(line, baseUrl, parentEntry, playlistRef);
                } catch (Exception e) {
                    Log.e("dreamPlayer", "parse exception", e);
                    currentEntry = null;
                }
            }
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            if (reader != null) {
                reader.close();
            }
        }
        int nextEntryNb = 1;
        // Removes entries without a usable stream URL, iterating backwards so that indexes stay
        // valid.
        for (int k = this.entries.size() - 1; k >= 0; k--) {
            if (((ProgramInfo) this.entries.get(k)).genre == null || ((ProgramInfo) this.entries.get(k)).genre.trim().length() == 0 || !isStreamUrl(((ProgramInfo) this.entries.get(k)).genre)) {
                this.entries.remove(k);
            }
        }
        for (ProgramInfo entry : (ArrayList<ProgramInfo>) this.entries) {
            if (entry.getDisplayName() == null || entry.getDisplayName().trim().length() == 0) {
                // For example, three unnamed entries are named "1", "2" and "3", whatever named
                // entries sit between them.
                int followingNb = nextEntryNb + 1;
                entry.setDisplayName(String.valueOf(nextEntryNb));
                nextEntryNb = followingNb;
            }
        }
        return this.entries;
    }

    /**
     * Streams a playlist into the database without holding all of it in memory. Every 10000 parsed
     * entries are flushed through saveBatch, and a final saveBatch with isLastBatch true flushes
     * the rest, even when that rest is empty. Returns the total handed on. For example, 25000
     * stream entries go out in batches of 10000, 10000 and 5000, and the result is 25000.
     */
    public final int importStream(InputStream m3uStream, SQLiteDatabase db, Integer playlistId) throws IOException {
        this.entries = new ArrayList();
        new ArrayList();
        new ArrayList();
        BufferedReader bufferedReader = null;
        InputStreamReader reader = null;
        int total;
        try {
            reader = new InputStreamReader(m3uStream);
            Log.i("dreamPlayer", "Charset: " + reader.getEncoding());
            bufferedReader = new BufferedReader(reader);
            int countSaved = 0;
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                try {
                    // No base URL, parent or playlist reference is passed here. Relative URL lines
                    // therefore stay unresolved, and they are not added because isStreamUrl
                    // rejects them.
                    parseLine(readLine, null, null, null);
                    // Store large playlists in batches
                    if (this.entries.size() >= 10000) {
                        // The returned running total becomes countSaved for the next batch.
                        countSaved = saveBatch(db, countSaved, playlistId, false);
                    }
                } catch (Exception e) {
                    Log.e("dreamPlayer", "parse exception", e);
                    currentEntry = null;
                }
            }
            // Runs after the loop even when nothing is pending, so a completed read always ends
            // with exactly one isLastBatch call.
            total = saveBatch(db, countSaved, playlistId, true);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            if (reader != null) {
                reader.close();
            }
        }
        return total;
    }

    /**
     * Handles one playlist line and advances the pending-entry state. #EXTINF starts a new entry
     * in currentEntry, #EXTGRP sets its group, a blank line drops it, and any other line not
     * starting with # is taken as its URL, which completes the entry. Other # lines, including
     * #EXTM3U, leave the state unchanged.
     */
    public final void parseLine(String str, String baseUrl, ProgramInfo parentEntry, String playlistRef) {
        String trim = str.trim();
        if (trim.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
            this.mediaSequenceFound = true;
        }
        if (trim.startsWith("#EXTINF:")) {
            ProgramInfo entry = new ProgramInfo();
            entry.setSummary(playlistRef);
            // The parent's name and logo are copied first, so attributes and the name after the
            // comma can override them.
            if (parentEntry != null) {
                entry.setDisplayName(parentEntry.getDisplayName());
                entry.originalTitle = parentEntry.originalTitle;
            }
            StringBuilder sb = new StringBuilder(20);
            // A bare "#EXTINF:" of 8 characters creates an entry with no attributes and no name.
            if (trim.length() >= 9) {
                String rest;
                // Leading duration
                for (rest = trim.substring(8); rest.length() > 0; rest = rest.substring(1)) {
                    char charAt = rest.charAt(0);
                    // Digits and signs are collected into sb, e.g. "-1 tvg-id=..." yields "-1".
                    // The value only serves to check that a duration was present.
                    if (!Character.isDigit(charAt) && charAt != '-' && charAt != '+') {
                        break;
                    }
                    sb.append(charAt);
                }
                // Without a leading duration, or with nothing after it, neither attributes nor a
                // name are read, e.g. "#EXTINF:abc,Name" gives an unnamed entry.
                if (sb.length() != 0 && !rest.isEmpty()) {
                    String value;
                    int indexOf2;
                    // Consumes one attribute per pass until reaching the comma before the name.
                    // For -1 tvg-id="x" group-title="News",Channel One, the passes set
                    // alternateTitle to "x" and description to "News" and leave ",Channel One".
                    while (!rest.isEmpty() && !rest.startsWith(",")) {
                        rest = rest.trim();
                        // Keys match case-insensitively, but each value is cut at the next double
                        // quote. A value without a closing quote throws here, and the caller then
                        // logs the line and drops the entry.
                        if (rest.toLowerCase().startsWith("tvg-name=\"") && rest.length() > 10) {
                            value = rest.substring(10);
                            indexOf2 = value.indexOf("\"");
                            entry.title = value.substring(0, indexOf2);
                            rest = value.substring(indexOf2 + 1);
                        } else if (rest.toLowerCase().startsWith("tvg-logo=\"") && rest.length() > 10) {
                            value = rest.substring(10);
                            indexOf2 = value.indexOf("\"");
                            entry.originalTitle = value.substring(0, indexOf2);
                            rest = value.substring(indexOf2 + 1);
                        } else if (rest.toLowerCase().startsWith("logo=\"") && rest.length() > 6) {
                            value = rest.substring(6);
                            indexOf2 = value.indexOf("\"");
                            entry.originalTitle = value.substring(0, indexOf2);
                            rest = value.substring(indexOf2 + 1);
                        } else if (rest.toLowerCase().startsWith("tvg-epgurl=\"") && rest.length() > 12) {
                            value = rest.substring(12);
                            indexOf2 = value.indexOf("\"");
                            entry.shortName = value.substring(0, indexOf2);
                            rest = value.substring(indexOf2 + 1);
                        } else if (rest.toLowerCase().startsWith("url-tvg=\"") && rest.length() > 9) {
                            value = rest.substring(9);
                            indexOf2 = value.indexOf("\"");
                            entry.shortName = value.substring(0, indexOf2);
                            rest = value.substring(indexOf2 + 1);
                        } else if (rest.toLowerCase().startsWith("radio=\"") && rest.length() > 7) {
                            // Values of radio, tvg-language, tvg-country, channel-id, tvg-chno and
                            // tags are passed over without being stored.
                            value = rest.substring(7);
                            rest = value.substring(value.indexOf("\"") + 1);
                        } else if (rest.toLowerCase().startsWith("group-title=\"") && rest.length() > 13) {
                            value = rest.substring(13);
                            indexOf2 = value.indexOf("\"");
                            entry.description = value.substring(0, indexOf2);
                            rest = value.substring(indexOf2 + 1);
                        } else if (rest.toLowerCase().startsWith("tvg-language=\"") && rest.length() > 14) {
                            value = rest.substring(14);
                            rest = value.substring(value.indexOf("\"") + 1);
                        } else if (rest.toLowerCase().startsWith("tvg-country=\"") && rest.length() > 13) {
                            value = rest.substring(13);
                            rest = value.substring(value.indexOf("\"") + 1);
                        } else if (rest.toLowerCase().startsWith("tvg-url=\"") && rest.length() > 9) {
                            value = rest.substring(9);
                            indexOf2 = value.indexOf("\"");
                            entry.episodeInfo = value.substring(0, indexOf2);
                            rest = value.substring(indexOf2 + 1);
                        } else if (rest.toLowerCase().startsWith("tvg-id=\"") && rest.length() > 8) {
                            value = rest.substring(8);
                            indexOf2 = value.indexOf("\"");
                            entry.alternateTitle = value.substring(0, indexOf2);
                            rest = value.substring(indexOf2 + 1);
                        } else if (rest.toLowerCase().startsWith("channel-id=\"") && rest.length() > 12) {
                            value = rest.substring(12);
                            rest = value.substring(value.indexOf("\"") + 1);
                        } else if (rest.toLowerCase().startsWith("tvg-chno=\"") && rest.length() > 10) {
                            value = rest.substring(10);
                            rest = value.substring(value.indexOf("\"") + 1);
                        } else if (rest.toLowerCase().startsWith("tags=\"") && rest.length() > 6) {
                            value = rest.substring(6);
                            rest = value.substring(value.indexOf("\"") + 1);
                        } else {
                            // Skip an unknown attribute: split on spaces outside of quotes
                            String[] split = (rest.contains(",") ? rest.substring(0, rest.lastIndexOf(",")) : rest)
                                    .split(" (?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                            // A single piece means no further attribute boundary was found, so the
                            // loop stops and the name is taken from the last comma below.
                            if (split.length <= 1) {
                                break;
                            }
                            // Advances rest past the first piece. For x-a="1 2" tvg-id="y",N it
                            // moves on to tvg-id="y",N, because the space inside the quotes does
                            // not split.
                            indexOf2 = rest.indexOf(split[0]);
                            rest = rest.substring(split[0].length() + indexOf2);
                        }
                    }
                    String remaining = rest.trim();
                    // With a leading comma the name is everything after it, so ",News, Extra"
                    // keeps "News, Extra". Otherwise only the text after the last comma is used.
                    if (remaining.length() > 1 && remaining.contains(",")) {
                        String name = remaining.substring((remaining.startsWith(",") ? 0 : remaining.lastIndexOf(",")) + 1).trim();
                        if (!name.isEmpty()) {
                            // Removes #EXTINF: markers caught inside the name, the first of them
                            // prefixed with the entry's description.
                            if (name.contains("#")) {
                                name = name.replace("#EXTINF:-" + entry.getDescription(), "").replace("#EXTINF:-", "").replace("#EXTINF:", "").trim();
                            }
                            entry.setDisplayName(name);
                        }
                    }
                }
            }
            // The entry is only kept once a URL line follows; another #EXTINF arriving first
            // replaces it.
            this.currentEntry = entry;
        } else {
            if (trim.startsWith("#EXTM3U")) {
                // A bare #EXTM3U carries no header attributes.
                if (trim.length() < 8) {
                    return;
                }
                String header = trim.substring(7);
                if (!header.isEmpty() && !header.startsWith(",")) {
                    header = header.trim();
                    if (header.startsWith("tvg-epgurl=\"") && header.length() > 12) {
                        header = header.substring(12);
                        header.substring(0, header.indexOf("\""));
                    } else if (header.startsWith("url-tvg=\"") && header.length() > 9) {
                        header = header.substring(9);
                        header.substring(0, header.indexOf("\""));
                    }
                }
            } else if (trim.startsWith("#EXTGRP:")) {
                if (this.currentEntry != null) {
                    // The text after the first colon becomes the pending entry's group, the same
                    // field that group-title fills. The line is ignored when no #EXTINF is
                    // pending.
                    this.currentEntry.description = trim.substring(trim.indexOf(":") + 1);
                }
            } else if (trim.isEmpty() || trim.startsWith("#")) {
                // Only a blank line drops the pending entry; other # directives between #EXTINF
                // and its URL leave it in place.
                if (!trim.startsWith("#")) {
                    this.currentEntry = null;
                }
            } else {
                // A URL line with no preceding #EXTINF still yields an entry, carrying the
                // parent's defaults and no name, and it is numbered later.
                if (this.currentEntry == null) {
                    this.currentEntry = new ProgramInfo();
                    this.currentEntry.setSummary(playlistRef);
                    if (parentEntry != null) {
                        this.currentEntry.setDisplayName(parentEntry.getDisplayName());
                        this.currentEntry.originalTitle = parentEntry.originalTitle;
                    }
                }
                // A line counts as absolute when it contains any of the scheme markers anywhere,
                // not only at its start.
                boolean isRelative = true;
                if (trim.contains("http:") || trim.toLowerCase().contains("https:") || trim.toLowerCase().contains("rtsp:") || trim.toLowerCase().contains("rtmp:") || trim.toLowerCase().contains("rtp:") || trim.toLowerCase().contains("udp:")) {
                    isRelative = false;
                }
                if (baseUrl == null || !baseUrl.contains("/") || !isRelative) {
                    if (trim.contains("http:") || trim.toLowerCase().contains("https:") || trim.toLowerCase().contains("rtsp:") || trim.toLowerCase().contains("rtmp:") || trim.toLowerCase().contains("rtp:") || trim.toLowerCase().contains("udp:")) {
                        if (!(trim.startsWith("http:") || trim.startsWith("https:") || trim.startsWith("rtsp:") || trim.startsWith("rtmp:") || trim.startsWith("rtp:") || trim.startsWith("udp:"))) {
                            if (trim.contains("http:")) {
                                trim = trim.substring(trim.indexOf("http:"));
                            } else if (trim.contains("https:")) {
                                trim = trim.substring(trim.indexOf("https:"));
                            } else if (trim.contains("rtsp:")) {
                                trim = trim.substring(trim.indexOf("rtsp:"));
                            } else if (trim.contains("rtp:")) {
                                trim = trim.substring(trim.indexOf("rtp:"));
                            } else if (trim.contains("rtmp:")) {
                                trim = trim.substring(trim.indexOf("rtmp:"));
                            } else if (trim.contains("udp:")) {
                                trim = trim.substring(trim.indexOf("udp:"));
                            }
                        }
                    }
                    this.currentEntry.genre = trim;
                } else {
                    // Resolve the relative path against the playlist location
                    String base = baseUrl.substring(0, baseUrl.lastIndexOf("/"));
                    if (trim.contains("../")) {
                        while (trim.contains("../")) {
                            trim = trim.substring(trim.indexOf("../") + 3);
                            base = base.substring(0, base.lastIndexOf("/"));
                        }
                        this.currentEntry.genre = StringUtils.concat(base, "/", trim);
                    } else {
                        this.currentEntry.genre = StringUtils.concat(base, "/", trim);
                    }
                }
                // An entry whose final URL fails isStreamUrl, such as an unresolved relative path,
                // is discarded.
                if (isStreamUrl(this.currentEntry.genre)) {
                    this.entries.add(this.currentEntry);
                }
                // Cleared even when the entry was discarded, so the next URL line never reuses it.
                this.currentEntry = null;
            }
        }
    }
}
