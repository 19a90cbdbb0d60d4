package com.teamdev.jxbrowser.net.proxy;

import java.net.InetSocketAddress;

/** Stand-in of the browser library (see README): a proxy configuration: rules "scheme=host:port;..." or none. */
public abstract class ProxyConfig {
  private final String rules;

  protected ProxyConfig(String rules) {
    this.rules = rules;
  }

  /** @return the HTTP proxy that loads of a scheme go through, NO_PROXY when none */
  public java.net.Proxy forScheme(String scheme) {
    if (rules != null) {
      for (String rule : rules.split(";")) {
        String[] schemeAndServer = rule.split("=", 2);
        if (schemeAndServer[0].trim().equalsIgnoreCase(scheme)) {
          String server = schemeAndServer[1].trim();
          int colon = server.lastIndexOf(':');
          return new java.net.Proxy(java.net.Proxy.Type.HTTP, InetSocketAddress.createUnresolved(
              server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))));
        }
      }
    }
    return java.net.Proxy.NO_PROXY;
  }
}
