/*
 * Task that loads the EPG of one bouquet (its details screen queues it).
 */
package app.action;

import app.epg.Bouquet;

public final class BouquetUpdateEvent extends Action2 {
	public final Bouquet bouquet;

	public BouquetUpdateEvent(String name, Bouquet bouquet) {
		super(name, 4);
		this.bouquet = bouquet;
	}

	public final String getBouquetRef() {
		return bouquet.getServiceRef();
	}
}
