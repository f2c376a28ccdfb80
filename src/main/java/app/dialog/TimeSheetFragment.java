/*
 * Bottom sheet that lists time choices: onCreateView inflates the sheet layout and attaches a
 * TimeSelectionAdapter and a StatefulLayoutManager to its RecyclerView. Set selectedTime and title
 * before the view is created, because they are handed to the adapter only there.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

public class TimeSheetFragment extends BottomSheetDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String selectedTime;
    public CharSequence title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_time,
                container, false);

        RecyclerView listView = view.findViewById(R.id.ListViewTime);

        // selectedTime and title are read once here, so reassigning the fields later does not
        // reach the adapter.
        RecyclerView.Adapter adapter = new TimeSelectionAdapter(getActivity(), listView, selectedTime, title, false);
        StatefulLayoutManager layoutManager = new StatefulLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);

        // The vertical divider is added only when the list has no decoration yet, so it is never
        // doubled.
        if (listView.getItemDecorationCount() == 0) {
            listView.addItemDecoration(new DividerItemDecoration(listView.getContext(), DividerItemDecoration.VERTICAL));
        }

        return view;
    }
}
