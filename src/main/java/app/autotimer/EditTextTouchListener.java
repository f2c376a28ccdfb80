/*
 * Touch handler for an EditText. In mode 0 it fills an empty field with the text of the toolbar
 * title field; in any other mode it sets the input type to TYPE_NULL, so the field no longer takes
 * normal text input. It always returns false, so the touch still reaches the EditText's own
 * handling.
 */
package app.autotimer;

import android.app.Fragment;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class EditTextTouchListener implements View.OnTouchListener {
    public final int mode;
    public final EditText editText;
    public final Fragment fragment;

    public EditTextTouchListener(Fragment fragment, EditText editText, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                try {
                    // Prefill an empty field with the toolbar title
                    if (editText.getText().toString().trim().length() == 0)
                        editText.setText(((EditText) ((AutoTimerEditBaseFragment) fragment).getContentView().findViewById(R.id.editTextTitleToolbar)).getText().toString());
                } catch (Exception e) {
                }
                break;
            default:
                editText.setInputType(InputType.TYPE_NULL);
        }
        return false;
    }
}
