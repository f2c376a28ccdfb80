package de.zenrotec.dreamepg.leanback;

import android.graphics.drawable.Drawable;

import images.ImageLoadCallback;
import loading.LoadError;

public final class DrawableCallback implements ImageLoadCallback
{
	public DrawableCallback (String text)
	{
	}

	@Override
	public void onLoaded (Object obj)
	{
		Drawable drawable = (Drawable) obj;
	}

	@Override
	public void onLoadFailed (LoadError error)
	{
	}
}
