/*
 * Click handler of the main screen's search button (kind 4: opens SearchActivity) and the About
 * screen's close button (kind 3: closes it).
 */
package app.callback;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import de.zenrotec.dreamepg.SearchActivity;

public final class ActionCallback implements View.OnClickListener {
	public final Object owner;
	public final int kind;

	public ActionCallback(Object owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 3:
				((Activity) owner).finish();
				break;
			case 4:
				Fragment fragment = (Fragment) owner;
				fragment.startActivity(new Intent(fragment.getActivity(), SearchActivity.class));
				break;
			default:
				break;
		}
	}
}
