/*
 * Fills one NetworkConfig from a device-info XML document as SAX start and end events arrive.
 * startElement creates a SkuBuilder, NetAddress or StorageSpace when an item element opens and
 * adds it at once to the config's entries, addresses or routes list. It also raises a section flag
 * when the enclosing list element opens. endElement then sends each closing child's text to the
 * newest item of the section whose flag is set, or to top-level config fields when no flag is set.
 * The three item fields and three flags are the state the two callbacks share.
 */
package api;

import app.epg.NetAddress;
import app.epg.NetworkConfig;
import app.epg.StorageSpace;
import app.tasks.SkuBuilder;

import org.xml.sax.Attributes;

public final class DeviceInfoParser extends BaseParser {
    /**
     * Newest frontend item. Each later e2name or e2model inside the frontends section writes into
     * this object, not into earlier ones.
     */
    public SkuBuilder frontend;
    public StorageSpace hdd;
    public NetAddress networkInterface;
    /**
     * Section flags are raised by startElement and cleared by endElement. endElement tests them in
     * the order frontends, network, hdds, so if two were ever set only the first would receive
     * text.
     */
    public boolean inFrontends = false;
    public boolean inHdds = false;
    public boolean inNetwork = false;

    public DeviceInfoParser() {
        super("e2deviceinfo");
    }

    @Override
    public void createNode() {
        this.current = new NetworkConfig();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // When current is null, no field is written and no flag is cleared, but the event still
        // reaches super.endElement below.
        NetworkConfig info = (NetworkConfig)this.current;
        if (info != null) {
            if (this.inFrontends) {
                if ("e2name".equals(localName)) {
                    this.frontend.productId = this.readText();
                } else if ("e2model".equals(localName)) {
                    this.frontend.productType = this.readText();
                }
            } else if (this.inNetwork) {
                // Each network branch re-reads networkInterface and skips the text while no
                // e2interface has opened. Only e2mac (into name) and e2ip (into address) are kept;
                // the others are read and dropped.
                NetAddress address;
                if ("e2name".equals(localName)) {
                    address = this.networkInterface;
                    if (address != null) {
                        // value is consumed but not stored
                        this.readText();
                    }
                } else if ("e2mac".equals(localName)) {
                    address = this.networkInterface;
                    if (address != null) {
                        address.name = this.readText();
                    }
                } else if ("e2ip".equals(localName)) {
                    address = this.networkInterface;
                    if (address != null) {
                        address.address = this.readText();
                    }
                } else if ("e2dhcp".equals(localName)) {
                    address = this.networkInterface;
                    if (address != null) {
                        this.readText();
                    }
                } else if ("e2gateway".equals(localName)) {
                    address = this.networkInterface;
                    if (address != null) {
                        this.readText();
                    }
                } else if ("e2netmask".equals(localName)) {
                    address = this.networkInterface;
                    if (address != null) {
                        this.readText();
                    }
                }
            } else if (this.inHdds) {
                StorageSpace storage;
                // The section flag, not the tag name, picks the target. For example, e2model
                // closing inside e2hdds sets hdd.path, while the same tag inside e2frontends sets
                // productType.
                if ("e2capacity".equals(localName)) {
                    storage = this.hdd;
                    if (storage != null) {
                        storage.label = this.readText();
                    }
                } else if ("e2model".equals(localName)) {
                    storage = this.hdd;
                    if (storage != null) {
                        storage.path = this.readText();
                    }
                } else if ("e2free".equals(localName)) {
                    storage = this.hdd;
                    if (storage != null) {
                        storage.sizeText = this.readText();
                    }
                }
            } else if ("e2enigmaversion".equals(localName)) {
                this.readText();
            } else if ("e2imageversion".equals(localName)) {
                this.readText();
            } else if ("e2webifversion".equals(localName)) {
                info.hostname = this.readText();
            } else if ("e2fpversion".equals(localName)) {
                this.readText();
            } else if ("e2devicename".equals(localName)) {
                info.domain = this.readText();
            }

            // Flags are cleared after the text dispatch, so the closing list tag is still handled
            // with its flag set. List tag names match no child tag, so nothing is written for
            // them.
            if (localName.equals("e2frontends")) {
                this.inFrontends = false;
            } else if (localName.equals("e2hdds")) {
                this.inHdds = false;
            } else if (localName.equals("e2network")) {
                this.inNetwork = false;
            }
        }

        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The base handler runs first, before the new item is created and added.
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("e2frontend")) {
            // Every opening item tag replaces the previous item. The new one is added to the list
            // immediately, so an item with no child elements still appears in the result.
            this.frontend = new SkuBuilder(0);
            NetworkConfig info = (NetworkConfig)this.current;
            if (info != null) {
                (info).entries.add(this.frontend);
            }
        } else if (localName.equals("e2frontends")) {
            this.inFrontends = true;
        } else if (localName.equals("e2interface")) {
            this.networkInterface = new NetAddress();
            NetworkConfig info = (NetworkConfig)this.current;
            if (info != null) {
                (info).addresses.add(this.networkInterface);
            }
        } else if (localName.equals("e2network")) {
            this.inNetwork = true;
        } else if (localName.equals("e2hdd")) {
            this.hdd = new StorageSpace();
            NetworkConfig info = (NetworkConfig)this.current;
            // Disk items go into the routes list of the config.
            if (info != null) {
                (info).routes.add(this.hdd);
            }
        } else if (localName.equals("e2hdds")) {
            this.inHdds = true;
        }

    }
}
