/*
 * Edits tags in a dialog. Building it registers for AppUtils property changes, queues a
 * TagsUpdateAction, and wires the add field and button. The first TAGS_DATA_AVAILABLE event runs
 * TaskRunnable mode 18 on the UI thread. addTagRow builds one row with an EditText and a delete
 * button inside linearLayoutInner and returns a ViewHolder, which callers add to tagRows. OK goes
 * to DialogActionListener2 mode 15 with the add field, and Cancel goes to DialogClickHandler mode
 * 13.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import app.AppUtils;
import app.action.TagsUpdateAction;
import app.action.TaskManager;
import app.autotimer.ViewHolder;
import app.connection.DialogActionListener2;
import app.connection.DialogClickHandler;
import app.transfer.SelectionDialog;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public class TagEditorDialog extends BaseDialogFragment implements PropertyChangeListener
{
  /**
   * One holder per displayed row: text keeps the row's original text, and editText holds the
   * editable view.
   */
  public final ArrayList<ViewHolder> tagRows = new ArrayList<ViewHolder>();

  public View         dialogView;

  /**
   * Guards against reloading, so only the first TAGS_DATA_AVAILABLE event schedules loading and
   * later ones are ignored.
   */
  public boolean      tagsLoaded = false;

  public SelectionDialog tagAdapter;

  /**
   * dialogView must already be inflated by onCreateDialog, or the lookup throws
   * NullPointerException.
   */
  public static ViewHolder addTagRow(TagEditorDialog dialog, String text)
  {
    LinearLayout mainLayout = (LinearLayout) dialog.dialogView.findViewById(R.id.linearLayoutInner);

    LinearLayout autoTimerLayout = new LinearLayout(dialog.getHostActivity());
    // Inside the row, weightSum 5 splits space as 4 for the text field and 1 for the delete
    // button, which is 80% and 20%.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 7);
    autoTimerLayout.setWeightSum(5);
    autoTimerLayout.setLayoutParams(lp);

    EditText editText = new EditText(dialog.getHostActivity());
    editText.setText(text);
    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.weight = 4;
    editText.setLayoutParams(lp);

    autoTimerLayout.addView(editText);

    ImageButton deleteButton = new ImageButton(dialog.getHostActivity());
    deleteButton.setImageDrawable(AppUtils.getInstance(AppUtils.getInstance(dialog.getHostActivity()).getContext()).getThemeDrawable(R.attr.icon_autotimer_remove));
    deleteButton.setBackgroundColor(Color.TRANSPARENT);
    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.weight = 1;
    deleteButton.setLayoutParams(lp);
    // The delete listener captures the original text, so it removes the holder by that text even
    // after the field is edited.
    deleteButton.setOnClickListener(new ItemClickListener2(dialog, mainLayout, autoTimerLayout, text, 0));

    autoTimerLayout.addView(deleteButton);

    mainLayout.addView(autoTimerLayout);

    ViewHolder autoTimerViewHolder = new ViewHolder();
    autoTimerViewHolder.text = text;
    autoTimerViewHolder.editText = editText;

    return autoTimerViewHolder;
  }

  public TagEditorDialog()
  {

  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // Registered here and removed in onDestroy.
    AppUtils.getInstance(getHostActivity()).addPropertyChangeListener(this);

    LayoutInflater inflater = LayoutInflater.from(getHostActivity());
    dialogView = inflater.inflate(R.layout.fragment_tag_editor, null);

    // A tag load is queued each time the dialog is built; the result arrives through
    // propertyChange.
    TaskManager.getInstance(getHostActivity()).addTask(new TagsUpdateAction("Update tags", 4));

    ImageButton addButton = (ImageButton) dialogView.findViewById(R.id.imageButtonAdd);

    final EditText editText = (EditText) dialogView.findViewById(R.id.editTextAdd);

    addButton.setOnClickListener(new ItemClickListener2(this, editText, null, null, 1));

    AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme()).setTitle(R.string.tag_editor_title).setView(dialogView).setCancelable(true)
        .setPositiveButton(R.string.ok, new DialogActionListener2(this, editText, 15)).setNegativeButton(R.string.cancel, new DialogClickHandler(this, 13)).create();

    return dialog;
  }

  @Override
  public void onDestroy()
  {
    AppUtils.getInstance(getHostActivity()).removePropertyChangeListener(this);
    super.onDestroy();
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    if ("TAGS_DATA_AVAILABLE".equals(evt.getPropertyName()) && !tagsLoaded)
    {
      tagsLoaded = true;
      getHostActivity().runOnUiThread(new app.tasks.TaskRunnable(this, 18));
    }
  }
}
