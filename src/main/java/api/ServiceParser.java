/*
 * Parses each e2service element into a Bouquet built with the same serviceIndex; the service name
 * becomes the title and the reference becomes the bouquetId. current is never reset here, so tags
 * after a closed e2service still write into the last Bouquet until the next one opens.
 */
package api;

import app.epg.Bouquet;

import org.xml.sax.Attributes;

public final class ServiceParser extends BaseParser {
	public final int serviceIndex;

	public ServiceParser(final int serviceIndex) {
		super("e2service");
		this.serviceIndex = serviceIndex;
	}

	@Override
	public final void createNode() {
		this.current = new Bouquet(this.serviceIndex);
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		final Bouquet bouquet = (Bouquet) this.current;
		if (bouquet != null) {
			if ("e2servicename".equals(localName)) {
				bouquet.setTitle(this.readText());
			} else if ("e2servicereference".equals(localName)) {
				bouquet.bouquetId = this.readText();
			}
		}
		super.endElement(uri, localName, qName);
	}

	 @Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
	}
}
