package com.skt.skaf.OA00199800;

import android.appwidget.AppWidgetProvider;

/**
 * The AppWidgetProvider that AppWidgetReceiver builds on: its onReceive turns
 * APPWIDGET_UPDATE into onUpdate.
 */
public class StatusWidgetProvider extends AppWidgetProvider {
}
