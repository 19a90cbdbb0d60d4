package com.teamdev.jxbrowser.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of the browser library (see README): a profile's cookies, by host. */
public class CookieStore {
  private final Map<String, Map<String, String>> cookies = new ConcurrentHashMap<>();

  public Map<String, String> of(String host) {
    return cookies.computeIfAbsent(host, h -> new ConcurrentHashMap<>());
  }

  public void deleteAll() {
    cookies.clear();
  }
}
