/*
 * Fills one InterfaceInfo for each e2about element parsed through SAX. startElement first lets
 * BaseParser reset the text and create the info on the root tag. It then starts a new SkuBuilder
 * for each e2nim and a new StorageSpace for each e2hddinfo, appends them to the info's addresses
 * and routes lists, and raises the matching section flag. endElement writes the collected text
 * into the object the flags select, clears a flag when its section closes, and passes control to
 * BaseParser, which adds the finished info to results when e2about closes.
 */
package api;

import app.epg.InterfaceInfo;
import app.epg.StorageSpace;
import app.tasks.SkuBuilder;

import org.xml.sax.Attributes;

public final class AboutParser extends BaseParser {

	/**
	 * Tuner entry that receives name and type text. It is replaced at each e2nim start and written
	 * only while inTunerInfo is true.
	 */
	public SkuBuilder currentNim;

	/**
	 * Disk entry that receives capacity, model and free text. A new one is created and attached at
	 * each e2hddinfo start.
	 */
	public StorageSpace currentHdd;

	/**
	 * True from the e2tunerinfo start tag to its end tag; while it is set, endElement handles only
	 * the name and type tags.
	 */
	public boolean inTunerInfo;

	/**
	 * True from the e2hddinfo start tag to its end tag; it selects the disk branch in endElement.
	 */
	public boolean inHddInfo;

	public AboutParser() {
		super("e2about");
		this.inTunerInfo = false;
		this.inHddInfo = false;
	}

	@Override
	public final void createNode() {
		this.current = new InterfaceInfo();
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		// current stays null until the first e2about opens, so tags before it are ignored here but
		// still reach super.
		final InterfaceInfo interfaceInfo = (InterfaceInfo) this.current;

		if (interfaceInfo != null) {
			// While a section flag is set, only that section's child tags are handled; any other
			// tag closing inside the section, including top-level e2 tags, is not stored.
			if (this.inTunerInfo) {
				if ("name".equals(localName)) {
					this.currentNim.productId = this.readText();
				} else if ("type".equals(localName)) {
					this.currentNim.productType = this.readText();
				}
			} else if (this.inHddInfo) {
				// Capacity text goes into label, model into path and free space into sizeText, so
				// readers of StorageSpace must use these fields with that meaning.
				if ("capacity".equals(localName)) {
					this.currentHdd.label = this.readText();
				} else if ("model".equals(localName)) {
					this.currentHdd.path = this.readText();
				} else if ("free".equals(localName)) {
					this.currentHdd.sizeText = this.readText();
				}
			} else if ("e2enigmaversion".equals(localName)) {
				this.readText();
			} else if ("e2imageversion".equals(localName)) {
				this.readText();
			} else if ("e2webifversion".equals(localName)) {
				// Of the top-level tags only e2webifversion, e2model and e2servicename are stored,
				// in hostname, gateway and broadcast; the text of the others is read but not kept.
				interfaceInfo.hostname = this.readText();
			} else if ("e2fpversion".equals(localName)) {
				this.readText();
			} else if ("e2model".equals(localName)) {
				interfaceInfo.gateway = this.readText();
			} else if ("e2lanmac".equals(localName)) {
				this.readText();
			} else if ("e2landhcp".equals(localName)) {
				this.readText();
			} else if ("e2lanip".equals(localName)) {
				this.readText();
			} else if ("e2lanmask".equals(localName)) {
				this.readText();
			} else if ("e2langw".equals(localName)) {
				this.readText();
			} else if ("e2servicename".equals(localName)) {
				interfaceInfo.broadcast = this.readText();
			} else if ("e2servicenamespace".equals(localName)) {
				this.readText();
			} else if ("e2serviceaspect".equals(localName)) {
				this.readText();
			} else if ("e2serviceprovider".equals(localName)) {
				this.readText();
			} else if ("e2videowidth".equals(localName)) {
				this.readText();
			} else if ("e2videoheight".equals(localName)) {
				this.readText();
			} else if ("e2servicevideosize".equals(localName)) {
				this.readText();
			} else if ("e2apid".equals(localName)) {
				this.readText();
			} else if ("e2vpid".equals(localName)) {
				this.readText();
			} else if ("e2pcrpid".equals(localName)) {
				this.readText();
			} else if ("e2pmtpid".equals(localName)) {
				this.readText();
			} else if ("e2txtpid".equals(localName)) {
				this.readText();
			} else if ("e2tsid".equals(localName)) {
				this.readText();
			} else if ("e2onid".equals(localName)) {
				this.readText();
			} else if ("e2sid".equals(localName)) {
				this.readText();
			}
			// Runs for every closing tag after the branch above. Clearing the flag on the
			// section's end tag sends later tags back to the top-level branch.
			if (localName.equals("e2tunerinfo")) {
				this.inTunerInfo = false;
			} else if (localName.equals("e2hddinfo")) {
				this.inHddInfo = false;
			}
		}
		// super runs last so the InterfaceInfo is added to results only after its final field has
		// been set.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
		// super runs first: it resets the text and, on e2about, creates the InterfaceInfo that the
		// lists below are attached to.
		super.startElement(uri, localName, qName, attributes);
		// An e2nim outside any e2about still gets a fresh currentNim, but it is not attached to
		// any info.
		if (localName.equals("e2nim")) {
			this.currentNim = new SkuBuilder(0);
			if (this.current != null)  {
				((InterfaceInfo) this.current).addresses.add(this.currentNim);
			}
		} else if (localName.equals("e2tunerinfo")) {
			this.inTunerInfo= true;
		} else if (localName.equals("e2hddinfo")) {
			this.currentHdd = new StorageSpace();
			if (this.current != null)  {
				((InterfaceInfo) this.current).routes.add(this.currentHdd);
			}
			// The flag is raised only after currentHdd exists, so the capacity, model and free
			// handlers always have an object to write to.
			this.inHddInfo = true;
		}
	}
}
