/*
 * Reads autotimer definitions. Each timer element creates an AutoTimer; its scalar settings come
 * from the timer's attributes in startElement, and its child elements add list entries in
 * endElement. For include and exclude, the where attribute is kept in a shared field at the start
 * tag and paired with the element text when the element closes. Service references that mention a
 * bouquet go to bouquets and all others go to serviceRefs. Optional numeric attributes that are
 * missing, empty or not integers leave the AutoTimer's value as it was, except counter, which
 * falls back to zero.
 */
package api;

import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerParam;

import org.xml.sax.Attributes;

public final class TimerParser extends BaseParser {
	/**
	 * Overwritten at every include or exclude start tag; it becomes null when the attribute is
	 * absent.
	 */
	public String where;

	public TimerParser() {
		super("timer");
	}

	@Override
	public final void createNode() {
		this.current = new AutoTimer();
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		final AutoTimer autoTimer = (AutoTimer) this.current;
		if (autoTimer != null) {
			if ("serviceref".equals(localName) || "e2servicereference".equals(localName)) {
				// The test ignores case, so a reference containing "from bouquet" in lower case is
				// also treated as a bouquet.
				if (this.readText() != null && this.readText().toUpperCase().contains("FROM BOUQUET")) {
					autoTimer.bouquets.add(this.readText());
				} else {
					autoTimer.serviceRefs.add(this.readText());
				}
			} else if ("bouquet".equals(localName)) {
				autoTimer.bouquets.add(this.readText());
			} else if ("include".equals(localName)) {
				final AutoTimerParam include = new AutoTimerParam();
				include.where = this.where;
				include.value = this.readText();
				autoTimer.includes.add(include);
			} else if ("exclude".equals(localName)) {
				final AutoTimerParam exclude = new AutoTimerParam();
				exclude.where = this.where;
				exclude.value = this.readText();
				autoTimer.excludes.add(exclude);
			} else if ("afterevent".equals(localName)) {
				final AutoTimerParam afterEvent = new AutoTimerParam();
				// afterevent entries carry no where value, and the to and from attributes read at
				// the start tag are not kept.
				afterEvent.value = this.readText();
				autoTimer.afterEvents.add(afterEvent);
			} else if ("e2tags".equals(localName)) {
				autoTimer.tags = this.readText();
			}
		}
		super.endElement(uri, localName, qName);
	}

	 @Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
		// super runs first so the AutoTimer exists before its attributes are copied into it.
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("timer")) {
			final AutoTimer autoTimer = (AutoTimer) this.current;
			if (autoTimer != null) {
				autoTimer.autoTimerId = attributes.getValue("id");
				autoTimer.setTitle(attributes.getValue("name"));
				autoTimer.match = attributes.getValue("match");
				autoTimer.setEnabled(attributes.getValue("enabled"));
				autoTimer.after = attributes.getValue("after");
				autoTimer.before = attributes.getValue("before");
				// Integer.parseInt throws on null or non-numeric text, so a missing counter gives
				// 0 and "5" gives 5.
				final String counter = attributes.getValue("counter");
				try {
					autoTimer.counter = Integer.parseInt(counter);
				} catch (Exception ex) {
					autoTimer.counter = 0;
				}
				autoTimer.counterFormat = attributes.getValue("counterformat");
				autoTimer.encoding = attributes.getValue("encoding");
				autoTimer.timerFrom = attributes.getValue("from");
				autoTimer.lastActivation = attributes.getValue("lastactivation");
				autoTimer.lastBegin = attributes.getValue("lastbegin");
				autoTimer.left = attributes.getValue("left");
				autoTimer.location = attributes.getValue("location");
				autoTimer.setMaxDuration(attributes.getValue("maxduration"));
				autoTimer.offset = attributes.getValue("offset");
				final String overrideAlternatives = attributes.getValue("overrideAlternatives");
				// Pattern for the optional integers: null and empty values are skipped before
				// parsing, and a parse failure is swallowed, so the field keeps its earlier value.
				if (overrideAlternatives != null) {
					try {
						if (overrideAlternatives.length() > 0) {
							autoTimer.overrideAlternatives = Integer.parseInt(overrideAlternatives);
						}
					} catch (Exception ex) {
					}
				}
				autoTimer.searchCase = attributes.getValue("searchCase");
				autoTimer.searchType = attributes.getValue("searchType");
				// true only for the exact text "yes".
				autoTimer.series = "yes".equals(attributes.getValue("series_labeling"));
				autoTimer.timerTo = attributes.getValue("to");
				final String vpsEnabled = attributes.getValue("vps_enabled");
				// VPS is on for "yes" or "1"; any other value, or a missing attribute, turns it
				// off.
				autoTimer.vps = ("yes".equals(vpsEnabled) || "1".equals(vpsEnabled));
				final String searchForDuplicate = attributes.getValue("searchForDuplicateDescription");
				if (searchForDuplicate != null) {
					try {
						if (searchForDuplicate.length() > 0) {
							autoTimer.searchDuplicateDescription = Integer.parseInt(searchForDuplicate);
						}
					} catch (Exception ex) {
					}
				}
				final String avoidDuplicate = attributes.getValue("avoidDuplicateDescription");
				if (avoidDuplicate != null) {
					try {
						if (avoidDuplicate.length() > 0) {
							autoTimer.avoidDuplicateDescription = Integer.parseInt(avoidDuplicate);
						}
					} catch (Exception ex) {
					}
				}
				final String justPlay = attributes.getValue("justplay");
				if (justPlay != null) {
					try {
						if (justPlay.length() > 0) {
							// true only when the number parses to 1, so "0" and "2" both give
							// false; non-numeric text leaves justPlay unchanged.
							autoTimer.justPlay = (Integer.parseInt(justPlay) == 1);
						}
					} catch (Exception ex) {
					}
				}
				final String setEndtime = attributes.getValue("setEndtime");
				if (setEndtime != null) {
					try {
						if (setEndtime.length() > 0) {
							autoTimer.endTime = Integer.parseInt(setEndtime);
						}
					} catch (Exception ex) {
					}
				}
			}
		} else if (localName.equals("include") || localName.equals("exclude")) {
			// Stored so the matching endElement can pair it with the element's text.
			this.where = attributes.getValue("where");
		} else if (localName.equals("afterevent")) {
			attributes.getValue("to");
			attributes.getValue("from");
		}
	}
}
