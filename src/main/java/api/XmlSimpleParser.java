/*
 * Parses several small XML replies with one class; kind, fixed at construction, picks both the
 * node type createNode builds and the tags endElement reads. Kind 0 gathers location paths and 1
 * standby text. Kinds 2 and 7 give a success flag and text, 3 a service name and reference, 4 a
 * reference only, 5 a session id and 6 signal values. Kind 8 gives a tag title, and every other
 * value gives timer data. Each endElement branch casts current to the type createNode made for
 * that kind, so the two switches must stay in step.
 */
package api;

import app.epg.PathHelper;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.SignalInfo;
import app.epg.TextHolder;
import app.epg.TitleHolder;
import app.timer.edit.TimerData;

import java.util.Date;

import org.xml.sax.Attributes;

public final class XmlSimpleParser extends BaseParser {
    public final int kind;

    public XmlSimpleParser(String tag, int kind) {
        super(tag);
        this.kind = kind;
    }

    @Override
    public void createNode() {
        // Kinds not listed here, such as 9 or negative values, build TimerData and take the
        // default timer branch of endElement.
        switch(this.kind) {
            case 0:
                this.current = new PathHelper();
                return;
            case 1:
                this.current = new TextHolder();
                return;
            case 2:
            case 7:
                this.current = new ApiResult();
                return;
            case 3:
            case 4:
                this.current = new Service2();
                return;
            case 5:
                this.current = new SessionIdResult();
                return;
            case 6:
                this.current = new SignalInfo();
                return;
            case 8:
                this.current = new TitleHolder();
                return;
            default:
                this.current = new TimerData();
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        switch(this.kind) {
            default:
                // The default label covers every kind without its own case, so it handles the
                // timer fields.
                TimerData timer = (TimerData)this.current;
                String text;
                if (timer != null) {
                    // Tag-to-field pairings here do not follow the names; e2timebegin goes to
                    // setEnd, e2timeend to setBegin, e2tags to serviceName and e2cancled to
                    // serviceRef. Code reading TimerData depends on these pairings as written.
                    if ("e2eit".equals(localName)) {
                        timer.id = this.readText();
                    } else if ("e2disabled".equals(localName)) {
                        text = this.readText();

                        // For numeric tags, a parse failure keeps the field's previous value. Only
                        // e2justplay and e2alwayszap reset their field to 0 instead.
                        try {
                            timer.priority = Integer.parseInt(text);
                        } catch (Exception e) {
                        }
                    } else if ("e2timebegin".equals(localName)) {
                        timer.setEnd(this.readText());
                    } else if ("e2timeend".equals(localName)) {
                        timer.setBegin(this.readText());
                    } else if ("e2startprepare".equals(localName)) {
                        text = this.readText();

                        try {
                            // The text is taken as seconds and multiplied by 1000 for a
                            // millisecond Date; for example, "60" becomes 60000 ms.
                            timer.lastUpdate = new Date(Long.parseLong(text) * 1000L);
                        } catch (Exception e) {
                        }
                    } else if ("e2justplay".equals(localName)) {
                        text = this.readText();

                        try {
                            timer.marginBefore = Integer.parseInt(text);
                        } catch (Exception e) {
                            timer.marginBefore = 0;
                        }
                    } else if ("e2alwayszap".equals(localName)) {
                        text = this.readText();

                        try {
                            timer.repeat = Integer.parseInt(text);
                        } catch (Exception e) {
                            timer.repeat = 0;
                        }
                    } else if ("e2afterevent".equals(localName)) {
                        text = this.readText();

                        try {
                            timer.marginAfter = Integer.parseInt(text);
                        } catch (Exception e) {
                        }
                    } else if ("e2duration".equals(localName)) {
                        text = this.readText();

                        try {
                            // Integer division turns seconds into whole minutes. For example, 5400
                            // gives 90, while 119 gives 1 because the remainder is dropped.
                            timer.durationMinutes = Integer.parseInt(text) / 60;
                        } catch (Exception e) {
                        }
                    } else if ("e2name".equals(localName)) {
                        // Only name and service name are XML-unescaped; the other text fields are
                        // stored as read.
                        timer.name = ProgramEvent.unescapeXml(this.readText());
                    } else if ("e2description".equals(localName)) {
                        timer.setDirectory(this.readText());
                    } else if ("e2descriptionextended".equals(localName)) {
                        timer.setUrl(this.readText());
                    } else if ("e2servicename".equals(localName)) {
                        timer.serviceName = ProgramEvent.unescapeXml(this.readText());
                    } else if ("e2servicereference".equals(localName)) {
                        timer.title2 = this.readText();
                    } else if ("e2location".equals(localName)) {
                        timer.setLocation(this.readText());
                    } else if ("e2tags".equals(localName)) {
                        timer.tags = this.readText();
                    } else if ("e2logentries".equals(localName)) {
                        timer.setAutoTimerName(this.readText());
                    } else if ("e2filename".equals(localName)) {
                        timer.title = this.readText();
                    } else if ("e2nextactivation".equals(localName)) {
                        timer.subtitle = this.readText();
                    } else if ("e2firsttryprepare".equals(localName)) {
                        timer.shortText = this.readText();
                    } else if ("e2state".equals(localName)) {
                        timer.setState(this.readText());
                    } else if ("e2repeated".equals(localName)) {
                        text = this.readText();

                        try {
                            timer.maxDuration = Integer.parseInt(text);
                        } catch (Exception e) {
                        }
                    } else if ("e2dontsave".equals(localName)) {
                        text = this.readText();

                        try {
                            timer.weekdays = Integer.parseInt(text);
                        } catch (Exception e) {
                        }
                    } else if ("e2cancled".equals(localName)) {
                        timer.serviceRef = this.readText();
                    } else if ("e2toggledisabled".equals(localName)) {
                        text = this.readText();

                        try {
                            timer.interval = Integer.parseInt(text);
                        } catch (Exception e) {
                        }
                    } else if ("e2toggledisabledimg".equals(localName)) {
                        timer.tag = this.readText();
                    } else if ("e2vpsplugin_enabled".equals(localName)) {
                        timer.setActive(this.readText());
                    } else if ("e2vpsplugin_overwrite".equals(localName)) {
                        timer.setDisabled(this.readText());
                    } else if ("e2vpsplugin_time".equals(localName)) {
                        text = this.readText();

                        try {
                            // A value of zero or below leaves lastTriggered unchanged; a positive
                            // value is parsed again and converted from seconds.
                            if (Long.parseLong(text) > 0L) {
                                timer.lastTriggered = new Date(Long.parseLong(text) * 1000L);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                super.endElement(uri, localName, qName);
                break;
            case 1:
                TextHolder standby = (TextHolder)this.current;
                if (standby != null) {
                    if ("e2instandby".equals(localName)) {
                        standby.text = this.readText();
                    }
                }

                super.endElement(uri, localName, qName);
                break;
            case 2:
                ApiResult result = (ApiResult)this.current;
                if (result != null) {
                    if ("e2result".equals(localName)) {
                        // Case-insensitive compare: "true" or "TRUE" gives true, and any other
                        // text, including "1" or empty, gives false.
                        result.success = "true".equalsIgnoreCase(this.readText());
                    } else if ("e2resulttext".equals(localName)) {
                        result.text = this.readText();
                    }
                }

                super.endElement(uri, localName, qName);
                break;
            case 3:
                Service2 service = (Service2)this.current;
                if (service != null) {
                    if ("e2servicename".equals(localName)) {
                        service.setServiceName(this.readText());
                    } else if ("e2servicereference".equals(localName)) {
                        service.setServiceRef(this.readText());
                    }
                }

                super.endElement(uri, localName, qName);
                break;
            case 4:
                Service2 serviceRef = (Service2)this.current;
                if (serviceRef != null) {
                    if ("e2servicereference".equals(localName)) {
                        serviceRef.setServiceRef(this.readText());
                    }
                }

                super.endElement(uri, localName, qName);
                break;
            case 5:
                SessionIdResult session = (SessionIdResult)this.current;
                if (session != null) {
                    if ("e2sessionid".equals(localName)) {
                        session.sessionId = this.readText();
                    }
                }

                super.endElement(uri, localName, qName);
                break;
            case 6:
                SignalInfo signal = (SignalInfo)this.current;
                if (signal != null) {
                    // values are parsed for validation only and not stored
                    String value;
                    if ("e2snr".equals(localName)) {
                        value = this.readText();

                        try {
                            // For example, "85 %" becomes "85" after the percent sign is removed
                            // and the text trimmed. The parse result has no effect either way.
                            Integer.parseInt(value.replace("%", "").trim());
                        } catch (Exception e) {
                        }
                    } else if ("e2ber".equals(localName)) {
                        value = this.readText();

                        try {
                            Integer.parseInt(value.replace("%", "").trim());
                        } catch (Exception e) {
                        }
                    } else if ("e2acg".equals(localName)) {
                        value = this.readText();

                        try {
                            Integer.parseInt(value.replace("%", "").trim());
                        } catch (Exception e) {
                        }
                    }
                }

                super.endElement(uri, localName, qName);
                break;
            case 7:
                ApiResult state = (ApiResult)this.current;
                if (state != null) {
                    if ("e2state".equals(localName)) {
                        // Same handling as kind 2, but read from e2state and e2statetext.
                        state.success = "true".equalsIgnoreCase(this.readText());
                    } else if ("e2statetext".equals(localName)) {
                        state.text = this.readText();
                    }
                }

                super.endElement(uri, localName, qName);
                break;
            case 8:
                TitleHolder tagHolder = (TitleHolder)this.current;
                if (tagHolder != null) {
                    if ("e2tag".equals(localName)) {
                        tagHolder.title = this.readText();
                    }
                }

                super.endElement(uri, localName, qName);
                break;
            case 0:
                PathHelper locations = (PathHelper)this.current;
                if (locations != null) {
                    if ("e2location".equals(localName)) {
                        // Every e2location appends, so paths keep document order and duplicates.
                        locations.paths.add(this.readText());
                    }
                }

                super.endElement(uri, localName, qName);
        }

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Every kind ends in the same super.startElement call, so the switch does not change
        // behaviour.
        switch(this.kind) {
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 9:
            default:
                super.startElement(uri, localName, qName, attributes);
                break;
            case 8:
                super.startElement(uri, localName, qName, attributes);
        }

    }
}
