/*
 * Declares the operations a host uses to drive an event list: loading, cancelling and resetting
 * its data, reading and setting selected events, and handling picon clicks.
 */
package app.epg.list;

import android.view.View;

import app.epg.ProgramEvent;

import java.util.ArrayList;

public interface EventListCallbacks {
    void cancelLoad();
    void clear();
    void closeCursor();
    int getCount();
    String getBouquetName();
    View getListView();
    ArrayList getSelectedEvents();
    ProgramEvent getSelectedEvent();
    boolean isEmpty();
    boolean isLoading();
    void reload(boolean force);
    void reset(int position);
    void scrollTo(int position);
    void setSearchText(String query);
    void setSelectedEvent(ProgramEvent event);
    void onPiconClick(String serviceRef, boolean longPress);
}
