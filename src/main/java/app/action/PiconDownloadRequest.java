/*
 * Task that loads the picons of one service or of all services of a bouquet.
 */
package app.action;

import java.util.ArrayList;
import java.util.List;

import app.epg.Bouquet;
import app.epg.Service2;

public final class PiconDownloadRequest extends Action2 {
	public final List<Service2> items = new ArrayList<Service2>();

	public PiconDownloadRequest(String name, Service2 service) {
		super(name, 5);
		items.add(service);
	}

	public PiconDownloadRequest(String name, Bouquet bouquet) {
		super(name, 5);
		items.addAll(bouquet.getServices());
	}

	public final List<Service2> getItems() {
		return items;
	}
}
