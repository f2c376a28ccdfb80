/*
 * Shared SAX ContentHandler base for the parsers. It collects character data for the element in
 * progress, calls createNode when the root tag opens, and appends the built node to results when
 * that tag closes. Subclasses override startElement and endElement, call super, and read element
 * text through readText. It also records the id attribute of any e2eventgenre element in genreId.
 */
package api;

import app.AppUtils;
import app.epg.ParseSource;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public abstract class BaseParser implements ContentHandler, ParseSource {

	public final String rootTag;

	/**
	 * Node being built. It is set by createNode and stays null until the first root tag opens,
	 * unless a subclass clears it.
	 */
	public Object current;

	/**
	 * Text since the latest start tag. For <a>x<b>y</b>z</a> the text at </a> is "yz", not "xyz",
	 * because <b> reset it.
	 */
	public String text;

	public final ArrayList results;

	public String genreId;

	public BaseParser(String rootTag) {
		this.results = new ArrayList();
		this.rootTag = rootTag;
	}

	@Override
	public void characters(final char[] chars, final int start, final int length) {
		try {
			// SAX may deliver one element's text in several chunks, so each chunk is appended
			// rather than assigned.
			this.text = this.text +  (new String(chars, start, length));
		} catch (OutOfMemoryError e) {
			// If memory runs out, the text gathered so far is replaced with an empty string.
			this.text = "";
		}
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		// A node reaches results only if current is still non-null when the root tag closes.
		if (this.rootTag.equals(localName) && this.current != null) {
			this.results.add(this.current);
		}
	}

	@Override
	public void endPrefixMapping(final String prefix) {
	}

	@Override
	public void ignorableWhitespace(final char[] chars, final int start, final int length) {
	}

	@Override
	public void processingInstruction(final String target, final String data) {
	}

	@Override
	public void setDocumentLocator(final Locator locator) {
	}

	@Override
	public void skippedEntity(final String name) {
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
		this.text = "";
		if (this.rootTag.equals(localName)) {
			this.createNode();
		}
		if ("e2eventgenre".equals(localName)) {
			this.genreId = attributes.getValue("id");
		}
	}

	@Override
	public void startPrefixMapping(final String prefix, final String uri) {
	}

	public abstract void createNode();

	public ArrayList getResults() {
		return this.results;
	}

	/**
	 * Returns the buffer passed through AppUtils.cleanText. It can be called several times for one
	 * element, because the buffer is cleared only at the next start tag.
	 */
	public final String readText() {
		return AppUtils.cleanText(this.text);
	}

}
