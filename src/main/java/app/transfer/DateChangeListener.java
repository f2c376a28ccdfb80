/*
 * Receives a newly chosen date together with the request code that asked for it.
 */
package app.transfer;

import java.util.Date;

public interface DateChangeListener {
    public void onDateChanged(int requestCode, Date date);
}
