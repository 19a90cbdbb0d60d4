package com.teamdev.jxbrowser.net.proxy;

/** Stand-in of the browser library (see README): loads without a proxy. */
public class DirectProxyConfig extends ProxyConfig {
  private DirectProxyConfig() {
    super(null);
  }

  public static DirectProxyConfig newInstance() {
    return new DirectProxyConfig();
  }
}
