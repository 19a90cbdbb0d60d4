package com.st.microxplorer.plugins.analytics;

import com.st.microxplorer.plugin.HostPluginView;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Stand-in of the host's analytics plug-in: logs the key and value it is given (task 8). */
public class AnalyticsPlugin extends HostPluginView {
  private static final Logger log = LogManager.getLogger(AnalyticsPlugin.class);

  @Override
  public String getName() {
    return "AnalyticsPlugin";
  }

  @Override
  public Object getSpecificTask(int action, Object param) {
    if (action == 8 && param instanceof List) {
      List<?> data = (List<?>) param;
      log.info("Analytics " + data.get(0) + " = " + data.get(1));
    }
    return null;
  }
}
