package com.st.microxplorer.plugins.updater;

import com.st.microxplorer.plugin.HostPluginView;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the host's updater plug-in: the API configuration's URL (task 49), the proxy settings
 * (task 50, settings mx.proxytype, mx.proxyhost, mx.proxyport, mx.proxyuser, mx.proxypassword) and the
 * check-connection listeners (task 51).
 */
public class Updater extends HostPluginView {
  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

  @Override
  public String getName() {
    return "Updater";
  }

  @Override
  public Object getSpecificTask(int action, Object param) {
    switch (action) {
      case 49:
        return "http://localhost:8480/config/userauth_api.json";
      case 50:
        return List.of(10, Map.of("proxytype", System.getProperty("mx.proxytype", "none"),
            "hostname", System.getProperty("mx.proxyhost", ""), "port", System.getProperty("mx.proxyport", ""),
            "username", System.getProperty("mx.proxyuser", ""), "password", System.getProperty("mx.proxypassword", "")));
      case 51:
        List<?> params = (List<?>) param;
        if ((Boolean) params.get(0)) {
          pcs.addPropertyChangeListener((PropertyChangeListener) params.get(1));
        } else {
          pcs.removePropertyChangeListener((PropertyChangeListener) params.get(1));
        }
        return 10;
      default:
        return null;
    }
  }

  /** The host's "check connection": tells the registered listeners. */
  public void checkConnection() {
    pcs.firePropertyChange("EventUpdaterCheckConnection", null, Boolean.TRUE);
  }
}
