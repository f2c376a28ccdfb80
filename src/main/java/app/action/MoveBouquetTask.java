/*
 * Task that moves a bouquet to a new position on the receiver and then in the database
 * (the position dialog queues it).
 */
package app.action;

import app.epg.Bouquet;

public final class MoveBouquetTask extends Action2 {
	public final Bouquet bouquet;
	public final String bouquetRef;
	public final int position;
	public final boolean tv;

	public MoveBouquetTask(String name, Bouquet bouquet, String bouquetRef, int position, boolean tv) {
		super(name, 4);
		this.bouquet = bouquet;
		this.bouquetRef = bouquetRef;
		this.position = position;
		this.tv = tv;
	}

	public final Bouquet getBouquet() {
		return bouquet;
	}

	public final String getBouquetRef() {
		return bouquetRef;
	}

	public final int getPosition() {
		return position;
	}

	public final boolean isTv() {
		return tv;
	}
}
