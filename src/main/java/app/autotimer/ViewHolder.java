/*
 * Plain field holder for an EditText, two Spinners, a text and an index.
 */
package app.autotimer;

import android.widget.EditText;
import android.widget.Spinner;

public final class ViewHolder {
    public EditText editText;
    public Spinner spinner, unitSpinner;
    public String text;
    public int index;
}
