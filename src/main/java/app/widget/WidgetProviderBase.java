package app.widget;

import android.appwidget.AppWidgetProvider;

/**
 * Widget provider; receives the REFRESH_WIDGETS broadcast.
 */
public class WidgetProviderBase extends AppWidgetProvider {}
