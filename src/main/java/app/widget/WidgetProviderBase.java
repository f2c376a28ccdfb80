package app.widget;

import android.appwidget.AppWidgetProvider;

/**
 * Base class for widget providers.
 */
public abstract class WidgetProviderBase extends AppWidgetProvider {}
