/*
 * Plain holder grouping three image buttons, two text views and three ints as ViewControls, with
 * no behaviour of its own.
 */
package app.services;

import android.widget.ImageButton;
import android.widget.TextView;

import app.epg.ViewControls;

public final class PlayerControlViews implements ViewControls {
   public ImageButton leftButton;
   public ImageButton centerButton;
   public ImageButton rightButton;
   public TextView titleView;
   public TextView subtitleView;
   public int valueOne;
   public int valueTwo;
   public int valueThree;
}
