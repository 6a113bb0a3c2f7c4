/*
 * Supplies a ListWidgetRemoteViewFactory built on the application context and the incoming intent
 * for each collection request.
 */
package com.gallarix.cryptocyrrency.widget.list

import android.content.Intent
import android.widget.RemoteViewsService

class ListWidgetService : RemoteViewsService() {
  override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
    return ListWidgetRemoteViewFactory(this.applicationContext, intent)
  }
}
