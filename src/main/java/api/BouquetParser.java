/*
 * Builds one Bouquet for each e2bouquet element, numbered with the index given to the constructor.
 * Each e2service starts a new Service2. Inside e2servicelist, e2servicename and e2servicereference
 * fill that service; outside it they set the bouquet's title and bouquetId. A service is added
 * when its element closes, and only if it received a reference. After the base class stores the
 * bouquet, current is cleared.
 */
package api;

import app.epg.Bouquet;
import app.epg.Service2;

import org.xml.sax.Attributes;

public final class BouquetParser extends BaseParser {
	public final int bouquetIndex;

	public Service2 currentService;
	/**
	 * Chooses whether name and reference tags go to the current service or to the bouquet itself.
	 */
	public boolean inServiceList;

	public BouquetParser(final int bouquetIndex) {
		super("e2bouquet");
		this.inServiceList = false;
		this.bouquetIndex = bouquetIndex;
	}

	@Override
	public final void createNode() {
		this.current = new Bouquet(this.bouquetIndex);
	}

	@Override
	public final void endElement(final String uri, final String localName, final String qName) {
		final Bouquet bouquet = (Bouquet) this.current;
		if (bouquet != null) {
			if ("e2service".equals(localName)) {
				// A service that closes without an e2servicereference is not added.
				if (this.currentService.getServiceRef() != null) {
					bouquet.addService(this.currentService);
				}
			} else if ("e2servicename".equals(localName)) {
				if (this.inServiceList) {
					this.currentService.setServiceName(this.readText());
				} else {
					bouquet.setTitle(this.readText());
				}
			} else if ("e2servicereference".equals(localName)) {
				if (this.inServiceList) {
					this.currentService.setServiceRef(this.readText());
				} else {
					bouquet.bouquetId = this.readText();
				}
			} else if (localName.equals("e2servicelist")) {
				this.inServiceList = false;
			}
		}
		super.endElement(uri, localName, qName);
		// Clearing current after super keeps the bouquet in results, but stops tags between
		// bouquets from changing it.
		if ("e2bouquet".equals(localName)) {
			this.current = null;
		}
	}

	@Override
	public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("e2service")) {
			this.currentService = new Service2();
		} else if (localName.equals("e2servicelist")) {
			this.inServiceList = true;
		}
	}
}
