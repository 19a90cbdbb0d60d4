package com.teamdev.jxbrowser.frame;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of the browser library (see README): a profile's local storage, seen by page scripts as localStorage. */
public class WebStorage {
  private final Map<String, String> items = new ConcurrentHashMap<>();

  public Optional<String> item(String key) {
    return Optional.ofNullable(items.get(key));
  }

  public String getItem(String key) {
    return items.get(key);
  }

  public void setItem(String key, String value) {
    items.put(key, value);
  }

  public void removeItem(String key) {
    items.remove(key);
  }
}
