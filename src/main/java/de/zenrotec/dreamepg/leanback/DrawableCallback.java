/*
 * Glide request listener that handles nothing itself. Both callbacks return false, so Glide goes
 * on with its default behaviour: it puts the loaded drawable into the target, or applies the error
 * handling after a failure.
 */
package de.zenrotec.dreamepg.leanback;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class DrawableCallback implements RequestListener<Drawable>
{
	public DrawableCallback (String text)
	{
	}

	@Override
	public boolean onResourceReady (Drawable obj, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
	{
		Drawable drawable = obj;
		return false;
	}

	@Override
	public boolean onLoadFailed (GlideException error, Object model, Target<Drawable> target, boolean isFirstResource)
	{
		return false;
	}
}
