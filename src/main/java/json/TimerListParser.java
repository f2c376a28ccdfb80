/*
 * Turns a JSON object holding a "timers" array into a list of TimerData, one per array element.
 * parseList walks the top-level keys and hands each array element to parseTimer. parseTimer maps
 * every known key onto a TimerData field or setter and skips the rest. Numeric fields go through
 * readString and then Integer or Long parsing, so both JSON numbers and numeric strings are
 * accepted. Failures are contained per key, per timer object and for the whole document, so
 * parseList returns whatever timers were completed before an error.
 */
package json;

import app.AppUtils;

import android.util.JsonReader;
import android.util.JsonToken;

import app.StringUtils;

import app.epg.ProgramEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.timer.edit.TimerData;

public final class TimerListParser extends JsonFieldParser {
    /**
     * Becomes true once any parsed timer carries one of the three vpsplugin keys; it is never
     * reset, so it stays true across later parseList calls on the same instance.
     */
    public boolean vpsFieldSeen = false;

    @Override
    public final List parseList(JsonReader reader) {

        List timers = new ArrayList();
        try {
            // Consume the opening JSON object
            reader.beginObject();
            while (reader.hasNext()) {
                if (JsonToken.NAME.equals(reader.peek())) {
                    String key = reader.nextName();
                    // Only the "timers" key is handled; for any other key the value is not
                    // consumed here, so the next loop pass peeks at that value, finds it is not a
                    // NAME and skips it in the else branch.
                    if ("timers".equals(key)) {
                        try {
                            // consume an array token
                            reader.beginArray();
                            while (reader.hasNext()) {
                                timers.add(parseTimer(reader));
                            }
                            // consume the closing array token
                            reader.endArray();
                        } catch (Exception e) {
                            // If reading an element throws, the reader skips the value at its
                            // current position and the outer loop carries on; timers already added
                            // are kept.
                            reader.skipValue();
                        }
                    }
                } else {
                    reader.skipValue();
                }
            }
            // Consume the token closing the JSON object.
            reader.endObject();
        } catch (Exception e) {
            AppUtils.logError("JSON Exception Complete", e);
        } finally {
            // Runs on success and on failure, so the reader is closed in every case; a close error
            // is only logged.
            try {
                reader.close();
            } catch (Exception e) {
                AppUtils.logWarning("JSON Exception Closing Reader", false, false, false);
            }
        }
        return timers;
    }

    /**
     * Builds one TimerData from the object at the reader's position, consuming it from beginObject
     * through endObject.
     */
    public TimerData parseTimer(JsonReader reader) throws IOException {
        TimerData timerData = new TimerData();
        reader.beginObject();
        try {
            while (reader.hasNext()) {
                if (JsonToken.NAME.equals(reader.peek())) {
                    String key = reader.nextName();
                    // Per-key guard: an exception while reading one value is logged with the key
                    // name and the reader skips a value, so later keys of the same timer are still
                    // read.
                    try {
                        if ("eit".equals(key)) {
                            timerData.id = readString(reader);
                        } else if ("disabled".equals(key)) {
                            String disabled = readString(reader);
                            try {
                                // A value that is not a whole number leaves priority at
                                // TimerData's default.
                                timerData.priority = Integer.parseInt(disabled);
                            } catch (Exception e) {
                                //Nop
                            }
                        } else if ("begin".equals(key)) {
                            timerData.setBegin(readString(reader));
                        } else if ("end".equals(key)) {
                            timerData.setEnd(readString(reader));
                        } else if ("startprepare".equals(key)) {
                            String prepare = readString(reader);
                            try {
                                // The value is in seconds and Date takes milliseconds, so "90"
                                // becomes 90000 ms past the epoch.
                                timerData.lastUpdate = new Date(Long.parseLong(prepare) * 1000L);
                            } catch (Exception e) {
                                //Nop
                            }
                        } else if ("justplay".equals(key)) {
                            String just = readString(reader);
                            try {
                                timerData.marginBefore = Integer.parseInt(just);
                            } catch (Exception e) {
                                // Unlike most numeric keys here, a bad value resets marginBefore
                                // to 0 instead of leaving the default.
                                timerData.marginBefore = 0;
                            }
                        } else if ("afterevent".equals(key)) {
                            String after = readString(reader);
                            try {
                                timerData.marginAfter = Integer.parseInt(after);
                            } catch (Exception e) {
                                //Nop
                            }
                        } else if ("duration".equals(key)) {
                            // Integer division truncates: "5400" gives 90 minutes and "119" gives
                            // 1.
                            String duration = readString(reader);
                            try {
                                // seconds to minutes
                                timerData.durationMinutes = Integer.parseInt(duration) / 60;
                            } catch (Exception e) {
                                //Nop
                            }
                        } else if ("name".equals(key)) {
                            timerData.name = ProgramEvent.unescapeXml(readString(reader));
                        } else if ("description".equals(key)) {
                            timerData.setDirectory(readString(reader));
                        } else if ("descriptionextended".equals(key)) {
                            timerData.setUrl(readString(reader));
                        } else if ("servicename".equals(key)) {
                            timerData.serviceName = ProgramEvent.unescapeXml(readString(reader));
                        } else if ("servicereference".equals(key)) {
                            // Both servicereference and serviceref write title2, so if an object
                            // has both, the one that comes later wins.
                            timerData.title2 = readString(reader);
                        } else if ("serviceref".equals(key)) {
                            timerData.title2 = readString(reader);
                        } else if ("dirname".equals(key)) {
                            timerData.setLocation(readString(reader));
                        } else if ("tags".equals(key)) {
                            timerData.tags = readString(reader);
                        } else if ("filename".equals(key)) {
                            timerData.title = readString(reader);
                        } else if ("nextactivation".equals(key)) {
                            timerData.subtitle = readString(reader);
                        } else if ("firsttryprepare".equals(key)) {
                            // readBooleanText gives "True" for true or the number 1, "False" for
                            // false, other numbers and skipped types, and passes a string through
                            // unchanged.
                            timerData.shortText = readBooleanText(reader);
                        } else if ("state".equals(key)) {
                            timerData.setState(readString(reader));
                        } else if ("repeated".equals(key)) {
                            String rep = readString(reader);
                            try {
                                timerData.maxDuration = Integer.parseInt(rep);
                            } catch (Exception e) {
                                //Nop
                            }
                        } else if ("dontsave".equals(key)) {
                            String dont = readString(reader);
                            try {
                                timerData.weekdays = Integer.parseInt(dont);
                            } catch (Exception e) {
                            }
                        } else if ("cancled".equals(key)) {
                            timerData.serviceRef = readBooleanText(reader);
                        } else if ("toggledisabled".equals(key)) {
                            String dis = readString(reader);
                            try {
                                timerData.interval = Integer.parseInt(dis);
                            } catch (Exception e) {
                                //Nop
                            }
                        } else if ("toggledisabledimg".equals(key)) {
                            timerData.tag = readString(reader);
                        } else if ("always_zap".equals(key)) {
                            String zap = readString(reader);
                            try {
                                timerData.repeat = Integer.parseInt(zap);
                            } catch (Exception e) {
                                // A bad value sets repeat to 0, the same way justplay handles
                                // marginBefore.
                                timerData.repeat = 0;
                            }
                        } else if ("logentries".equals(key)) {
                            // an array of entry arrays; only the AutoTimer entry is kept
                            try {
                                // Each inner array is read element by element with readString;
                                // every string holding the AutoTimer marker goes to
                                // setAutoTimerName, and all other entries are dropped.
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        String message = readString(reader);
                                        if (message != null && message.contains("[AutoTimer] Try to add new timer")) {
                                            timerData.setAutoTimerName(message);
                                        }
                                    }
                                    reader.endArray();
                                }
                                reader.endArray();
                            } catch (Exception e) {
                                // An error here is logged and parsing moves on to the next key
                                // without the per-key skipValue.
                                AppUtils.logError("Error reading logentries", e);
                            }
                        } else if ("vpsplugin_enabled".equals(key)) {
                            // Any of the three vpsplugin keys marks the parser as having seen VPS
                            // data, even when the value itself is false or unparsable.
                            vpsFieldSeen = true;
                            timerData.setActive(readBooleanText(reader));
                        } else if ("vpsplugin_overwrite".equals(key)) {
                            vpsFieldSeen = true;
                            timerData.setDisabled(readBooleanText(reader));
                        } else if ("vpsplugin_time".equals(key)) {
                            vpsFieldSeen = true;
                            String vps_time = readString(reader);
                            try {
                                // Only a positive number of seconds sets lastTriggered; 0,
                                // negative or non-numeric values leave it unchanged.
                                if (Long.parseLong(vps_time) > 0) {
                                    timerData.lastTriggered = new Date(Long.parseLong(vps_time) * 1000L);
                                }
                            } catch (Exception e) {
                                //Nop
                            }
                        } else {
                            // Unknown keys are skipped as whole values, nested objects and arrays
                            // included.
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        AppUtils.logWarning("JSON Exception: " + key + " " + e.getMessage(), false, false, false);
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            // A failure outside the per-key guard, such as in hasNext or in a skipValue call, ends
            // the key loop; the timer keeps the fields set so far.
            StringUtils.logException(e, new StringBuilder("JSON Exception HasNext: "), false, false, false);
        }
        // The object is closed even after such a failure so the next array element can be read; if
        // the reader is not at the object's end, this throws and the timers-array catch in
        // parseList handles it.
        reader.endObject();
        return timerData;
    }

}
