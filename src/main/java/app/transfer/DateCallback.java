/*
 * Receives date picker reset, confirm and date-change events, each with its request code.
 */
package app.transfer;

import java.util.Date;

public interface DateCallback {
    public void onConfirm(int requestCode);
    public void onReset(int requestCode);
	void onDateChanged2(int requestCode, Date newDate);
}
