/*
 * Handles clicks for views built by TagEditorDialog and VpsDialog. The meaning of groupView,
 * rowView and tagText depends on actionType. Mode 0 removes a tag row from the layout and from
 * tagRows. Mode 1 adds a row from the add field. Other modes refresh the VPS lists while the
 * clicked view has focus.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import app.AppUtils;
import app.autotimer.ViewHolder;

public class ItemClickListener2 implements View.OnClickListener
{
  public final BaseDialogFragment owner;

  public final Object     tagText;
  public final Object     rowView;
  public final View         groupView;
  public final int          actionType;

  public ItemClickListener2(BaseDialogFragment owner, View groupView, Object rowView, Object tagText, int actionType)
  {
    this.actionType = actionType;
    this.owner = owner;
    this.groupView = groupView;
    this.rowView = rowView;
    this.tagText = tagText;
  }

  @Override
  public void onClick(View v)
  {
    switch (actionType)
    {
      // Only the first ViewHolder whose original text equals tagText is removed. The break right
      // after remove avoids a ConcurrentModificationException from the for-each loop.
      case 0:

        ((LinearLayout) groupView).removeView((LinearLayout) rowView);
        TagEditorDialog t = (TagEditorDialog) owner;

        for (ViewHolder h : t.tagRows)
          if ((h.text != null) && h.text.equals((String) tagText))
          {
            t.tagRows.remove(h);
            break;
          }

        break;
      case 1:
        // The add button: the typed text becomes a new tag row
        TagEditorDialog editor = (TagEditorDialog) owner;
        // addTagRow appends the row view itself. Here its holder is recorded and the field
        // cleared, and an empty text still yields a row.
        editor.tagRows.add(TagEditorDialog.addTagRow(editor, ((EditText) groupView).getText().toString()));
        ((EditText) groupView).setText("");
        break;
      default:

        // The refresh runs only while the clicked view holds focus.
        if (v.hasFocus())
        {
          VpsDialog s = (VpsDialog) owner;
          final String line = ((EditText) groupView).getText().toString();
          (s).refreshLists((List) rowView, (List) tagText, AppUtils.getInstance(s.getHostActivity()).getVpsServices());
        }
    }
  }
}
