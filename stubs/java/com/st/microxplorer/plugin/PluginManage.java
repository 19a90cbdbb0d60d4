package com.st.microxplorer.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of the host's plug-in manager: plug-ins by name. */
public class PluginManage {
  private static final Map<String, PluginView> plugins = new ConcurrentHashMap<>();

  public static void register(PluginView plugin) {
    plugins.put(plugin.getName(), plugin);
  }

  public static PluginView getPlugin(String name) {
    return plugins.get(name);
  }
}
