/*
 * Pre-draw listener of the details description (DescriptionViewHolder): fits the lines before
 * drawing, as leanback's details description does. A title of more than one line gives the body
 * its minimum lines, else its maximum; once the body has the right count the listener removes itself.
 */
package ui;

import android.view.View;
import android.view.ViewTreeObserver;

import de.zenrotec.dreamepg.leanback.DescriptionViewHolder;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	public final DescriptionViewHolder holder;

	public PreDrawListener(DescriptionViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public boolean onPreDraw() {
		DescriptionViewHolder vh = holder;
		if (vh.subtitleView.getVisibility() == View.VISIBLE && vh.subtitleView.getTop() > vh.view.getHeight()
				&& vh.titleView.getLineCount() > 1) {
			vh.titleView.setMaxLines(vh.titleView.getLineCount() - 1);
			return false;
		}
		int maxLines = vh.titleView.getLineCount() > 1 ? vh.bodyMinLines : vh.bodyMaxLines;
		if (vh.bodyView.getMaxLines() != maxLines) {
			vh.bodyView.setMaxLines(maxLines);
			return false;
		}
		if (vh.preDrawListener != null) {
			vh.view.getViewTreeObserver().removeOnPreDrawListener(vh.preDrawListener);
			vh.preDrawListener = null;
		}
		return true;
	}
}
