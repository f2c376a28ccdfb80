/*
 * Turns JSON responses into the app's model objects, reading them with Android's JsonReader; the
 * shape of the response is picked by an integer type that is fixed when the parser is built.
 * parseList switches on that type. Most cases walk a top-level object, take a count field and an
 * "entries" array, and hand each element to one of the per-object readers below. Each per-object
 * reader opens one JSON object and reads the names it knows. It skips unknown names, and when
 * reading a known value throws, it logs the key and calls skipValue. Results come back either as a
 * one-element list or as a ListResult holding the reported count, which is -1 when no count was
 * read. The reader is closed only when a case finishes without an exception; on failure the
 * exception is logged and whatever was collected up to that point is returned.
 */
package json;

import android.util.JsonReader;
import android.util.JsonToken;

import api.ApiResult;
import api.SettingsMap;
import api.UpdateInfo;

import app.AppUtils;
import app.StringUtils;

import app.autotimer.AutoTimer;

import app.epg.Bouquet;
import app.epg.ServiceCache;
import app.epg.ProgramEvent;
import app.epg.RangeSpec;
import app.epg.RecordingInfo;

import iptv.Category;
import iptv.LiveStream;
import iptv.Series;
import iptv.VodStream;

import model.Channel2;
import model.ListResult;
import model.ServerInfo;

import app.timer.edit.TimerData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * readString, readBooleanText, readUnescapedString and readOptionalInt are called unqualified and
 * have no static import, so they come from JsonFieldParser or one of its ancestors.
 */
public final class JsonResponseParser extends JsonFieldParser {
	/**
	 * Picks the parseList branch. Values 0 to 16 each have their own case, and any other value
	 * falls through to timer parsing.
	 */
	public final int type;

	public JsonResponseParser(final int type) {
		this.type = type;
	}

	/**
	 * Reads one playlist object into a Bouquet, which is built with the EPG helper's maximum
	 * service count. "enabled" is true only when its text equals "true", ignoring case. "index"
	 * goes through Integer.parseInt, so a value such as "x" throws; that key is then logged and
	 * skipped, and the other fields stay as read.
	 */
	public static Bouquet readPlaylist(final JsonReader reader) throws IOException {
		final Bouquet bouquet = new Bouquet(AppUtils.getEpgHelper().getMaxServices());
		reader.beginObject();
		try {
			while (reader.hasNext()) {
				// Inside an object the next token is normally a name. Any other token is skipped
				// so the loop still moves forward.
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();

					try {
						if ("uuid".equals(current_key)) {
							final String uuid = readString(reader);
							bouquet.bouquetId = uuid;
						} else if ("name".equals(current_key)) {
							final String name = readString(reader);
							bouquet.setTitle(name);
						} else if ("enabled".equals(current_key)) {
							bouquet.enabled = ("true".equalsIgnoreCase(readBooleanText(reader)));
						} else if ("index".equals(current_key)) {
							bouquet.position = (Integer.parseInt(readString(reader)));
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logMessage(
								"JSON Exception: " + current_key + " " + e.getMessage(), false, false, false);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			// A failure outside the handling of one key ends the loop. endObject is still
			// attempted, and an IOException from it reaches the caller.
			StringUtils.logException(e, new StringBuilder("JSON Exception HasNext: "), false, false, false);
		}
		reader.endObject();
		return bouquet;
	}

	/**
	 * Reads one object holding a "type" and a "pos" and appends pos to the list stored under type
	 * in cutpositions. Example: {"type":"1","pos":"900"} followed by {"type":"1","pos":"1800"}
	 * leaves {1:[900,1800]}. The pair is checked after every key, so the order of the two keys
	 * does not matter.
	 */
	public static void readCutPositions(final JsonReader reader, final HashMap cutpositions) throws IOException {
		reader.beginObject();
		// These locals exist only for this call, so an object that carries just one of the two
		// keys stores nothing.
		Integer type = null;
		Long pos = null;
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();
					try {
						if ("type".equals(current_key)) {
							// A non-numeric text makes Integer.valueOf throw. The catch below logs
							// it, and type stays null for this object.
							type = Integer.valueOf(readString(reader));
						} else if ("pos".equals(current_key)) {
							pos = Long.valueOf(readString(reader));
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logMessage(
								"JSON Exception: " + current_key + " " + e.getMessage(), false, false, false);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}

				// store each complete type/position pair and start collecting the next one
				if (type != null && pos != null) {
					// The first cut seen for a type creates that type's list. Later cuts of the
					// same type append to it.
					if (cutpositions.get(type) == null) {
						cutpositions.put(type, new ArrayList());
					}
					((List) cutpositions.get(type)).add(pos);
					// Both are cleared after storing, so a further pair in the same object would
					// need both keys again.
					type = null;
					pos = null;
				}
			}
		} catch (final Exception e) {
			StringUtils.logException(e, new StringBuilder("JSON Exception HasNext: "), false, false, false);
		}
		reader.endObject();
	}

	/**
	 * Reads one EPG event object into a ProgramEvent. Times arrive as seconds and are turned into
	 * Dates. A genre code array is mapped through the EPG helper's range specs to a parental
	 * rating.
	 */
	public static ProgramEvent readEpgEvent(final JsonReader reader) throws IOException {
		final ProgramEvent event = new ProgramEvent();
		reader.beginObject();
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();

					try {
						if ("eventId".equals(current_key)) {
							// eventId becomes tag. Case 11 of parseList matches this tag against
							// other events' nextEventId to link each event to the one after it.
							event.tag = readString(reader);
						} else if ("channelName".equals(current_key)) {
							event.setServiceName(readString(reader));
						} else if ("channelUuid".equals(current_key)) {
							event.setServiceRef(readString(reader));
						} else if ("title".equals(current_key)) {
							event.setTitle(readString(reader));
						} else if ("summary".equals(current_key)) {
							// summary and description are unescaped and trimmed before they are
							// stored.
							event.setPrimaryName(readUnescapedString(reader).trim());
						} else if ("description".equals(current_key)) {
							event.setSecondaryName(readUnescapedString(reader).trim());
						} else if ("nextEventId".equals(current_key)) {
							event.extraInfo = readString(reader);
						} else if ("start".equals(current_key)) {
							// The value is in seconds, and the Date needs milliseconds: "60"
							// becomes 60000.
							final Date date = new Date(Long.parseLong(readString(reader)) * 1000L);
							event.setStart(date);
							// updateEndTime runs each time a start is read. A "stop" key read
							// afterwards still sets the end itself through setEnd.
							event.updateEndTime();
						} else if ("stop".equals(current_key)) {
							final Date date = new Date(Long.parseLong(readString(reader)) * 1000L);
							event.setEnd(date);
						} else if ("genre".equals(current_key)) {

							// parse genre codes
							ArrayList codes = new ArrayList<Integer>();
							try {
								reader.beginArray();
								while (reader.hasNext()) {
									// Each element has any square brackets removed and is trimmed,
									// so "[32]" and " 32 " both become 32. Empty results are
									// dropped.
									final String value = readUnescapedString(reader).replace("[", "").replace("]", "")
											.trim();
									if (value.length() > 0) {
										codes.add(Integer.valueOf(value));
									}
								}
								reader.endArray();
							} catch (final Exception e) {
								// If genre is not an array, beginArray throws here, skipValue
								// consumes the value, and codes stays empty.
								reader.skipValue();
							}

							// Every range spec whose values contain the first code overwrites
							// parentalRating, and the outer loop has no break. With specs {values
							// [16,32], min 1} and {values [32], min 5} and first code 32, the
							// rating ends as 5.
							if (codes.size() > 0) {
								// only the first code selects the genre
								for (final RangeSpec spec : (List<RangeSpec>) AppUtils.getEpgHelper().getRangeSpecs(true)) {
									boolean b;

									b = false;
									for (final Integer integer : spec.values) {
										if (integer.intValue() == ((Integer) codes.get(0)).intValue()) {
											b = true;
											break;
										}
									}

									if (b == true) {
										event.parentalRating = spec.minValue;
									}
								}
							} else {
								// An absent, empty or unreadable genre array clears any earlier
								// rating.
								event.parentalRating = null;
							}
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logMessage(
								"JSON Exception: " + current_key + " " + e.getMessage(), false, false, false);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			StringUtils.logException(e, new StringBuilder("JSON Exception HasNext: "), false, false, false);
		}
		reader.endObject();
		return event;
	}

	/**
	 * Reads one category object. parent_id goes through readOptionalInt, and failures are logged
	 * through logError with the exception attached.
	 */
	public static Category readCategory(final JsonReader reader) throws IOException {
		final Category category = new Category();
		reader.beginObject();
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();
					try {
						if ("category_id".equals(current_key)) {
							category.categoryId = readString(reader);
						} else if ("category_name".equals(current_key)) {
							category.categoryName = readString(reader);
						} else if ("parent_id".equals(current_key)) {
							category.parentId = readOptionalInt(reader);
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logError("JSON Exception Cat: " + current_key + " " + e.getMessage(), e);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			AppUtils.logError("JSON Exception HasNext: " + e.getMessage(), e);
		}
		reader.endObject();
		return category;
	}

	/**
	 * Reads one live-stream object. category_id, category_name and direct_source are read only to
	 * move the reader past them; they are not stored.
	 */
	public static LiveStream readLiveStream(final JsonReader reader) throws IOException {
		final LiveStream stream = new LiveStream();
		reader.beginObject();
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();
					try {
						if ("num".equals(current_key)) {
							stream.num = readOptionalInt(reader);
						} else if ("name".equals(current_key)) {
							stream.name = readString(reader);
						} else if ("stream_type".equals(current_key)) {
							stream.streamType = readString(reader);
						} else if ("stream_id".equals(current_key)) {
							stream.streamId = readOptionalInt(reader);
						} else if ("stream_icon".equals(current_key)) {
							stream.streamIcon = readString(reader);
						} else if ("added".equals(current_key)) {
							stream.added = readString(reader);
						} else if ("is_adult".equals(current_key)) {
							stream.isAdult = readString(reader);
						} else if ("category_id".equals(current_key)) {
							readString(reader);
						} else if ("category_name".equals(current_key)) {
							readString(reader);
						} else if ("custom_sid".equals(current_key)) {
							stream.customSid = readString(reader);
						} else if ("tv_archive".equals(current_key)) {
							stream.tvArchive = readOptionalInt(reader);
						} else if ("direct_source".equals(current_key)) {
							readString(reader);
						} else if ("tv_archive_duration".equals(current_key)) {
							stream.tvArchiveDuration = readOptionalInt(reader);
						} else if ("epg_channel_id".equals(current_key)) {
							stream.epgChannelId = readString(reader);
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logError("JSON Exception Channels: " + current_key + " " + e.getMessage(), e);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			AppUtils.logError("JSON Exception HasNext: " + e.getMessage(), e);
		}
		reader.endObject();
		return stream;
	}

	/**
	 * Reads one series object. Every stored field except num and series_id is kept as the raw
	 * string.
	 */
	public static Series readSeries(final JsonReader reader) throws IOException {
		final Series series = new Series();
		reader.beginObject();
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();
					try {
						if ("num".equals(current_key)) {
							series.num = readOptionalInt(reader);
						} else if ("name".equals(current_key)) {
							series.name = readString(reader);
						} else if ("series_id".equals(current_key)) {
							series.seriesId = readOptionalInt(reader);
						} else if ("cover".equals(current_key)) {
							series.cover = readString(reader);
						} else if ("plot".equals(current_key)) {
							series.plot = readString(reader);
						} else if ("cast".equals(current_key)) {
							series.cast = readString(reader);
						} else if ("director".equals(current_key)) {
							series.director = readString(reader);
						} else if ("genre".equals(current_key)) {
							series.genre = readString(reader);
						} else if ("releaseDate".equals(current_key)) {
							series.releaseDate = readString(reader);
						} else if ("last_modified".equals(current_key)) {
							series.lastModified = readString(reader);
						} else if ("rating".equals(current_key)) {
							series.rating = readString(reader);
						} else if ("rating_5based".equals(current_key)) {
							series.rating5based = readString(reader);
						} else if ("youtube_trailer".equals(current_key)) {
							series.youtubeTrailer = readString(reader);
						} else if ("episode_run_time".equals(current_key)) {
							series.episodeRunTime = readString(reader);
						} else if ("category_id".equals(current_key)) {
							series.categoryId = readString(reader);
						} else if ("backdrop_path".equals(current_key)) {
							// skipValue accepts a value of any shape, including an array or an
							// object, whereas the named keys here are read with readString.
							reader.skipValue();
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logError("JSON Exception Series: " + current_key + " " + e.getMessage(), e);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			AppUtils.logError("JSON Exception HasNext: " + e.getMessage(), e);
		}
		reader.endObject();
		return series;
	}

	/**
	 * Reads one VOD object. Unlike readLiveStream, it keeps category_id; direct_source is still
	 * read and dropped.
	 */
	public static VodStream readVodStream(final JsonReader reader) throws IOException {
		final VodStream stream = new VodStream();
		reader.beginObject();
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();
					try {
						if ("num".equals(current_key)) {
							stream.num = readOptionalInt(reader);
						} else if ("name".equals(current_key)) {
							stream.name = readString(reader);
						} else if ("stream_type".equals(current_key)) {
							stream.streamType = readString(reader);
						} else if ("stream_id".equals(current_key)) {
							stream.streamId = readOptionalInt(reader);
						} else if ("stream_icon".equals(current_key)) {
							stream.streamIcon = readString(reader);
						} else if ("added".equals(current_key)) {
							stream.added = readString(reader);
						} else if ("is_adult".equals(current_key)) {
							stream.isAdult = readString(reader);
						} else if ("category_id".equals(current_key)) {
							stream.categoryId = readString(reader);
						} else if ("custom_sid".equals(current_key)) {
							stream.customSid = readString(reader);
						} else if ("container_extension".equals(current_key)) {
							stream.containerExtension = readString(reader);
						} else if ("rating".equals(current_key)) {
							stream.rating = readString(reader);
						} else if ("rating_5based".equals(current_key)) {
							stream.rating5based = readString(reader);
						} else if ("direct_source".equals(current_key)) {
							readString(reader);
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logError("JSON Exception VOD: " + current_key + " " + e.getMessage(), e);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			AppUtils.logError("JSON Exception HasNext: " + e.getMessage(), e);
		}
		reader.endObject();
		return stream;
	}

	/**
	 * Reads a single {"key":…,"val":…} object into a Channel2. A missing key leaves that field as
	 * the Channel2 constructor set it.
	 */
	public static Channel2 readKeyValue(final JsonReader reader) throws IOException {
		final Channel2 channel = new Channel2();
		reader.beginObject();
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();
					try {
						if ("key".equals(current_key)) {
							channel.key = readString(reader);
						} else if ("val".equals(current_key)) {
							channel.value = readString(reader);
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logMessage(
								"JSON Exception: " + current_key + " " + e.getMessage(), false, false, false);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			StringUtils.logException(e, new StringBuilder("JSON Exception HasNext: "), false, false, false);
		}
		reader.endObject();
		return channel;
	}

	/**
	 * Returns the "storage" path with one trailing slash removed. "/media/hdd/" becomes
	 * "/media/hdd", "/" becomes "", and "a//" becomes "a/". Without a storage key the result is
	 * "".
	 */
	public static String readStorage(final JsonReader reader) throws IOException {
		reader.beginObject();
		String path = "";
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();
					try {
						if ("storage".equals(current_key)) {
							path = readString(reader);
							if (path != null && path.endsWith("/")) {
								path = path.substring(0, path.length() - 1);
							}
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logMessage(
								"JSON Exception: " + current_key + " " + e.getMessage(), false, false, false);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			StringUtils.logException(e, new StringBuilder("JSON Exception HasNext: "), false, false, false);
		}
		reader.endObject();
		return path;
	}

	/**
	 * Reads one autotimer object. Boolean fields are compared against the exact text "False", so
	 * "false" in lower case counts as true here, unlike readPlaylist's case-insensitive check.
	 */
	public static AutoTimer readAutoTimer(final JsonReader reader) throws IOException {
		final AutoTimer autotimer = new AutoTimer();
		reader.beginObject();
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();

					try {
						if ("uuid".equals(current_key)) {
							autotimer.autoTimerId = (readString(reader));
						} else if ("enabled".equals(current_key)) {
							// temp is true only for the exact text "False", and enabled is its
							// opposite.
							final boolean temp = readBooleanText(reader).equals("False");
							autotimer.enabled = (!temp);
						} else if ("title".equals(current_key)) {
							autotimer.match = (readString(reader));
						} else if ("name".equals(current_key)) {
							autotimer.setTitle(readString(reader));
						} else if ("fulltext".equals(current_key)) {
							// The exact text "False" selects "partial", and any other text selects
							// "description".
							final boolean fulltext = readBooleanText(reader).equals("False");
							autotimer.searchType = ((fulltext) ? "partial" : "description");
						} else if ("channel".equals(current_key)) {
							autotimer.setChannel(readString(reader));
						} else if ("tag".equals(current_key)) {
							autotimer.tag = (readString(reader));
						} else if ("content_type".equals(current_key)) {
							// content_type, start and start_window are consumed and discarded.
							readString(reader);
						} else if ("start".equals(current_key)) {
							readString(reader);
						} else if ("start_window".equals(current_key)) {
							readString(reader);
						} else if ("start_extra".equals(current_key)) {
							// After startExtra is set, stopExtra is derived from it and the times
							// are recalculated. Whichever of start_extra and stop_extra comes
							// later is the one kept as read, and the other is derived from it.
							autotimer.startExtra = (readString(reader));
							autotimer.stopExtra = (autotimer.computeStopExtra());
							autotimer.recalculateTimes();
						} else if ("stop_extra".equals(current_key)) {
							// Mirror of start_extra: the value read becomes stopExtra, and
							// startExtra is derived from it.
							autotimer.stopExtra = (readString(reader));
							autotimer.startExtra = (autotimer.computeStartExtra());
							autotimer.recalculateTimes();
						} else if ("weekdays".equals(current_key)) {
							// Walks the weekdays object and drops every value. If weekdays is not
							// an object, beginObject throws, and the catch below logs it and skips
							// the value.
							reader.beginObject();
							while (reader.hasNext()) {
								if (JsonToken.NAME.equals(reader.peek())) {
									reader.nextName();
								}
								reader.skipValue();
							}
							reader.endObject();
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logError("JSON Exception: " + current_key + " " + e.getMessage(), e);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			AppUtils.logError("JSON Exception HasNext: " + e.getMessage(), e);
		}

		reader.endObject();
		return autotimer;
	}

	/**
	 * Parses the whole response according to type and returns either a one-element list or a
	 * ListResult. number_of_entries stays -1 unless the response's count field is read. A count
	 * that is not numeric makes parseInt throw, which ends that case early with the list as it
	 * stood.
	 */
	@Override
	public final List parseList(final JsonReader reader) {
		int number_of_entries = -1;

		switch (type) {
			case 0: {
				// cut positions
				final ArrayList list = new ArrayList();
				// The cuts map, cuts.entries, is filled in place by readCutPositions for every
				// element of the "cuts" array.
				final ServiceCache cuts = new ServiceCache();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();

							if ("cuts".equals(current_key)) {
								try {
									reader.beginArray();
									while (reader.hasNext()) {
										readCutPositions(reader, cuts.entries);
									}
									reader.endArray();
								} catch (final Exception e) {
									// A "cuts" value that is not an array is skipped, leaving the
									// map empty.
									reader.skipValue();
								}
							} else if ("result".equals(current_key)) {
								cuts.active = "true".equalsIgnoreCase(readBooleanText(reader));
							} else {
								reader.skipValue();
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				// The cache is returned only when "result" read as true. Otherwise the caller gets
				// an empty list, even if cuts were parsed.
				if (cuts.active) {
					list.add(cuts);
				}
				return list;
			}

			case 1: {
				// settings backup
				final SettingsMap settings = new SettingsMap();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();
							// Every name's value is read with readString and stored under that
							// name, whatever the name is.
							final String value = readString(reader);
							settings.translations.put(current_key, value);
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logMessage("JSON Exception", false, false, false);
				}
				// The settings map is returned even after a failure, holding whatever was read
				// before it.
				return Collections.singletonList(settings);
			}

			case 2: {
				// result array
				final ApiResult result = new ApiResult();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							// Names other than "Result" are consumed here, but their value is not.
							// On the next pass the value is not a NAME token, so the else branch
							// skips it.
							if ("Result".equals(reader.nextName())) {
								try {
									reader.beginArray();
									while (reader.hasNext()) {
										// Each pass reads a boolean text and then a string, so
										// ["true","ok"] gives success true and text "ok". With
										// more pairs, the last pair wins.
										result.success = "true".equalsIgnoreCase(readBooleanText(reader));
										result.text = readString(reader);
									}
									reader.endArray();
								} catch (final Exception e) {
									reader.skipValue();
								}
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					StringUtils.logException(e, new StringBuilder("JSON Exception:"), false, false, false);
				}
				return Collections.singletonList(result);
			}

			case 3: {
				// result object
				final ApiResult result = new ApiResult();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();

							// Unmatched names leave their value behind, and the else branch skips
							// it on the next pass, as in case 2.
							if ("message".equals(current_key)) {
								result.text = readString(reader);
							} else if ("result".equals(current_key)) {
								result.success = "true".equalsIgnoreCase(readBooleanText(reader));
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logMessage("JSON Exception", false, false, false);
				}
				return Collections.singletonList(result);
			}

			// Cases 4 and 15 handle unmatched names the same way, through the else branch.
			case 4: {
				// update info
				final UpdateInfo info = new UpdateInfo();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();

							if ("current".equals(current_key)) {
								info.current = readString(reader);
							} else if ("required".equals(current_key)) {
								info.required = readString(reader);
							} else if ("notification".equals(current_key)) {
								info.notification = readString(reader);
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logMessage("JSON Exception", false, false, false);
				}
				return Collections.singletonList(info);
			}

			// Cases 5 to 8 expect a top-level array of objects with no count, so they return
			// ListResult(-1, list).
			case 5: {
				// categories
				final ArrayList list = new ArrayList();
				try {
					reader.beginArray();
					while (reader.hasNext()) {
						list.add(readCategory(reader));
					}
					reader.endArray();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(-1, list);
			}

			case 6: {
				// live streams
				final ArrayList list = new ArrayList();
				try {
					reader.beginArray();
					while (reader.hasNext()) {
						list.add(readLiveStream(reader));
					}
					reader.endArray();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(-1, list);
			}

			case 7: {
				// series
				final ArrayList list = new ArrayList();
				try {
					reader.beginArray();
					while (reader.hasNext()) {
						list.add(readSeries(reader));
					}
					reader.endArray();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(-1, list);
			}

			case 8: {
				// VOD streams
				final ArrayList list = new ArrayList();
				try {
					reader.beginArray();
					while (reader.hasNext()) {
						list.add(readVodStream(reader));
					}
					reader.endArray();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(-1, list);
			}

			case 9: {
				// autotimers
				final ArrayList list = new ArrayList();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();

							// The autotimer response calls its count "total", while cases 10, 11,
							// 13 and the timer default use "totalCount".
							if ("total".equals(current_key)) {
								number_of_entries = Integer.parseInt(readString(reader));
							} else if ("entries".equals(current_key)) {
								try {
									reader.beginArray();
									while (reader.hasNext()) {
										list.add(readAutoTimer(reader));
									}
									reader.endArray();
								} catch (final Exception e) {
									reader.skipValue();
								}
							} else {
								reader.skipValue();
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(number_of_entries, list);
			}

			case 10: {
				// bouquets
				final ArrayList list = new ArrayList();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();

							// A failure inside "entries" skips the rest of that value, keeping the
							// bouquets read before it.
							if ("totalCount".equals(current_key)) {
								number_of_entries = Integer.parseInt(readString(reader));
							} else if ("entries".equals(current_key)) {
								try {
									reader.beginArray();
									while (reader.hasNext()) {
										list.add(readPlaylist(reader));
									}
									reader.endArray();
								} catch (final Exception e) {
									reader.skipValue();
								}
							} else {
								reader.skipValue();
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(number_of_entries, list);
			}

			case 11: {
				// EPG events
				final ArrayList<ProgramEvent> list = new ArrayList<>();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();

							if ("totalCount".equals(current_key)) {
								number_of_entries = Integer.parseInt(readString(reader));
							} else if ("entries".equals(current_key)) {
								try {
									reader.beginArray();
									while (reader.hasNext()) {
										list.add(readEpgEvent(reader));
									}
									reader.endArray();
								} catch (final Exception e) {
									reader.skipValue();
								}
							} else {
								reader.skipValue();
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}

				// link each event to its following event
				String next_id;
				for (final Iterator<ProgramEvent> it = list.iterator(); it.hasNext(); ) {
					final ProgramEvent event = it.next();

					next_id = event.extraInfo;
					ProgramEvent next = null;

					for (final Iterator<ProgramEvent> it2 = list.iterator(); it2.hasNext(); ) {
						final ProgramEvent event2 = it2.next();

						// The tag null check also keeps events without an eventId from ever
						// matching.
						if (event2.tag != null && event2.tag.equals(next_id)) {
							next = event2;
							break;
						}
					}
					event.parent = next;
				}

				return new ListResult(number_of_entries, list);
			}

			case 12: {
				// key/value entries
				final ArrayList list = new ArrayList();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							if ("entries".equals(reader.nextName())) {
								try {
									reader.beginArray();
									while (reader.hasNext()) {
										list.add(readKeyValue(reader));
									}
									reader.endArray();
								} catch (final Exception e) {
									reader.skipValue();
								}
							} else {
								reader.skipValue();
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(-1, list);
			}

			case 13: {
				// storage devices
				final ArrayList list = new ArrayList();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();

							if ("totalCount".equals(current_key)) {
								number_of_entries = Integer.parseInt(readString(reader));
							} else if ("entries".equals(current_key)) {
								try {
									reader.beginArray();
									while (reader.hasNext()) {
										list.add(readStorage(reader));
									}
									reader.endArray();
								} catch (final Exception e) {
									reader.skipValue();
								}
							} else {
								reader.skipValue();
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(number_of_entries, list);
			}

			case 14: {
				// recordings
				final ArrayList list = new ArrayList();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();

							// Either name sets the count. If both appear, the later one wins.
							if ("totalCount".equals(current_key) || "total".equals(current_key)) {
								number_of_entries = Integer.parseInt(readString(reader));
							} else if ("entries".equals(current_key)) {
								try {
									reader.beginArray();
									while (reader.hasNext()) {
										list.add(readEpgEntry(reader));
									}
									reader.endArray();
								} catch (final Exception e) {
									// Unlike the other entry loops, this one logs the failure
									// before skipping.
									AppUtils.logError("Exception in JSONMovieHandler", e);
									reader.skipValue();
								}
							} else {
								reader.skipValue();
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(number_of_entries, list);
			}

			case 15: {
				// server info
				final ServerInfo server_info = new ServerInfo();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();

							// Only api_version is stored. sw_version and name are read and
							// discarded.
							if ("sw_version".equals(current_key)) {
								readString(reader);
							} else if ("api_version".equals(current_key)) {
								server_info.apiVersion = readString(reader);
							} else if ("name".equals(current_key)) {
								readString(reader);
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception", e);
				}
				return Collections.singletonList(server_info);
			}

			case 16: {
				// picon ids, either an array or a single value
				final ArrayList list = new ArrayList();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							if ("uuid".equals(reader.nextName())) {
								try {
									reader.beginArray();
									while (reader.hasNext()) {
										list.add(readString(reader));
									}
									reader.endArray();
								} catch (final Exception e) {
									try {
										list.add(readString(reader));
									} catch (final Exception e2) {
										reader.skipValue();
									}
								}
							} else {
								reader.skipValue();
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(-1, list);
			}

			default: {
				// timers
				final ArrayList list = new ArrayList();
				try {
					reader.beginObject();
					while (reader.hasNext()) {
						if (JsonToken.NAME.equals(reader.peek())) {
							final String current_key = reader.nextName();

							if ("totalCount".equals(current_key)) {
								number_of_entries = Integer.parseInt(readString(reader));
							} else if ("entries".equals(current_key)) {
								try {
									reader.beginArray();
									while (reader.hasNext()) {
										list.add(readProgram(reader));
									}
									reader.endArray();
								} catch (final Exception e) {
									reader.skipValue();
								}
							} else {
								reader.skipValue();
							}
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					reader.close();
				} catch (final Exception e) {
					AppUtils.logError("JSON Exception Complete ", e);
				}
				return new ListResult(number_of_entries, list);
			}
		}
	}

	/**
	 * Reads one recording object into a RecordingInfo. "title" and "description" are objects whose
	 * first value is kept. duration is parsed as an int, and content_type is optional and numeric.
	 */
	public final RecordingInfo readEpgEntry(final JsonReader reader) throws IOException {
		final RecordingInfo entry = new RecordingInfo();
		reader.beginObject();
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();

					try {
						if ("uuid".equals(current_key)) {
							entry.fileName = (readString(reader));
						} else if ("enabled".equals(current_key)) {
							reader.skipValue();
						} else if ("start".equals(current_key)) {
							entry.timestamp = (readString(reader));
						} else if ("duration".equals(current_key)) {
							entry.durationSeconds = (Integer.parseInt(readString(reader)));
						} else if ("channelname".equals(current_key)) {
							// The channel name is stored in description, unescaped with
							// ProgramEvent.unescapeXml.
							entry.description = (ProgramEvent.unescapeXml(readString(reader)));
						} else if ("channel".equals(current_key)) {
							entry.channel = (readString(reader));
						} else if ("playposition".equals(current_key)) {
							reader.skipValue();
						} else if ("filename".equals(current_key)) {
							// Both "channel" and "filename" write entry.channel, so whichever key
							// comes later decides the value.
							entry.channel = (readString(reader));
						} else if ("filesize".equals(current_key)) {
							entry.fileSize = (readString(reader));
						} else if ("content_type".equals(current_key)) {
							try {
								final String content_type = readString(reader);
								// An empty or missing content_type leaves channelNumber unset. A
								// non-numeric one is logged here without rethrowing, because its
								// value has already been consumed.
								if (content_type != null && content_type.length() > 0) {
									entry.channelNumber = (Integer.valueOf(content_type));
								}
							} catch (final Exception e) {
								AppUtils.logError("Exception in JSONMovieHandler content_type", e);
							}
						} else if ("title".equals(current_key)) {
							// first value is the title, the others are read and dropped
							reader.beginObject();
							if (reader.hasNext() && JsonToken.NAME.equals(reader.peek())) {
								reader.nextName();
								entry.title = ProgramEvent.unescapeXml(readString(reader));
								while (reader.hasNext() && JsonToken.NAME.equals(reader.peek())) {
									reader.nextName();
									readString(reader);
								}
							}
							reader.endObject();
						} else if ("description".equals(current_key)) {
							// Same handling as title: the first value, unescaped, becomes
							// extended.
							reader.beginObject();
							if (reader.hasNext() && JsonToken.NAME.equals(reader.peek())) {
								reader.nextName();
								entry.extended = (ProgramEvent.unescapeXml(readString(reader)));
								while (reader.hasNext() && JsonToken.NAME.equals(reader.peek())) {
									reader.nextName();
									readString(reader);
								}
							}
							reader.endObject();
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logMessage(
								"JSON Exception: " + current_key + " " + e.getMessage(), false, false, false);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			StringUtils.logException(e, new StringBuilder("JSON Exception HasNext: "), false, false, false);
		}
		reader.endObject();
		return entry;
	}

	/**
	 * Reads one timer object into TimerData. Once the object is closed, the start and end offsets,
	 * given in minutes, widen begin and end.
	 */
	public final TimerData readProgram(final JsonReader reader) throws IOException {
		final TimerData timer = new TimerData();
		reader.beginObject();
		try {
			while (reader.hasNext()) {
				if (JsonToken.NAME.equals(reader.peek())) {
					final String current_key = reader.nextName();

					try {
						if ("uuid".equals(current_key)) {
							timer.id = readString(reader);
						} else if ("enabled".equals(current_key)) {
							// Exactly "False" gives priority 1; any other text gives 0.
							final boolean temp = readBooleanText(reader).equals("False");
							timer.priority = (temp ? 1 : 0);
						} else if ("start".equals(current_key)) {
							timer.setBegin(readString(reader));
						} else if ("stop".equals(current_key)) {
							timer.setEnd(readString(reader));
						} else if ("duration".equals(current_key)) {
							// invalid values are ignored
							try {
								// The duration is in seconds and is turned into whole minutes by
								// integer division: "5400" gives 90 and "59" gives 0. A
								// non-numeric value throws and is swallowed, leaving
								// durationMinutes as it was.
								timer.durationMinutes = Integer.parseInt(String.valueOf(Integer.valueOf(readString(reader)))) / 60;
							} catch (final Exception e) {
							}
						} else if ("channelname".equals(current_key)) {
							timer.serviceName = ProgramEvent.unescapeXml(readString(reader));
						} else if ("channel".equals(current_key)) {
							// The JSON fields map across names: channel goes to title2, status to
							// channelName and config_name to title.
							timer.title2 = readString(reader);
						} else if ("status".equals(current_key)) {
							timer.channelName = readString(reader);
						} else if ("filesize".equals(current_key)) {
							reader.skipValue();
						} else if ("config_name".equals(current_key)) {
							timer.title = readString(reader);
						} else if ("title".equals(current_key)) {
							// The first value of the title object, unescaped, becomes name. The
							// remaining pairs are read and dropped.
							reader.beginObject();
							if (reader.hasNext() && JsonToken.NAME.equals(reader.peek())) {
								reader.nextName();
								timer.name = ProgramEvent.unescapeXml(readString(reader));
								while (reader.hasNext()) {
									reader.nextName();
									readString(reader);
								}
							}
							reader.endObject();
						} else if ("description".equals(current_key)) {
							// Every value of the description object is discarded. The first is
							// skipped, and the rest are read as strings.
							reader.beginObject();
							if (reader.hasNext() && JsonToken.NAME.equals(reader.peek())) {
								reader.nextName();
								reader.skipValue();
								while (reader.hasNext()) {
									reader.nextName();
									readString(reader);
								}
							}
							reader.endObject();
						} else if ("disp_subtitle".equals(current_key)) {
							final String subtitle = readString(reader);
							if (subtitle != null && subtitle.trim().length() > 0) {
								// A non-blank subtitle is put in front of any non-blank existing
								// directory, with a space between them. Subtitle "S" with
								// directory "D" passes "S D" to setDirectory.
								final String temp_description = timer.directory;
								timer.setDirectory(subtitle + (temp_description != null && temp_description.trim()
										.length() > 0 ? " " + timer.directory : ""));
							}
						} else if ("disp_description".equals(current_key)) {
							final String disp_description = readString(reader);
							if (disp_description != null && disp_description.trim().length() > 0) {
								// Same prefixing as disp_subtitle, so whichever of the two keys is
								// read later ends up first in the text.
								final String temp_description = timer.directory;
								timer.setDirectory(disp_description + (temp_description != null && temp_description
										.trim().length() > 0 ? " " + timer.directory : ""));
							}
						} else if ("start_extra".equals(current_key)) {
							final String start_extra = readString(reader);
							// invalid values are ignored
							try {
								// A value that is not a whole number leaves startOffset null, and
								// begin is then left unshifted below.
								timer.startOffset = Integer.valueOf(start_extra);
							} catch (final Exception e) {
							}
						} else if ("stop_extra".equals(current_key)) {
							final String stop_extra = readString(reader);
							// invalid values are ignored
							try {
								timer.endOffset = Integer.valueOf(stop_extra);
							} catch (final Exception e) {
							}
						} else {
							reader.skipValue();
						}
					} catch (final Exception e) {
						AppUtils.logError("JSON Exception: " + current_key + " " + e.getMessage(), e);
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
		} catch (final Exception e) {
			AppUtils.logError("JSON Exception HasNext: " + e.getMessage(), e);
		}
		reader.endObject();

		// offsets are given in minutes
		if (timer.startOffset != null) {
			timer.begin = new Date(timer.begin.getTime() - timer.startOffset.intValue() * 60 * 1000);
			// beginMillis is recomputed from the shifted begin so the two stay in step.
			timer.beginMillis = TimerData.toMillisTruncated(timer.begin);
		}
		if (timer.endOffset != null) {
			// end moves later by endOffset minutes, and endMillis is then recomputed from it the
			// same way.
			timer.end = new Date(timer.end.getTime() + timer.endOffset.intValue() * 60 * 1000);
			timer.endMillis = TimerData.toMillisTruncated(timer.end);
		}
		return timer;
	}
}
