package com.teamdev.jxbrowser.net.proxy;

/** Stand-in of the browser library (see README): loads through the proxies of the rules. */
public class CustomProxyConfig extends ProxyConfig {
  private CustomProxyConfig(String rules) {
    super(rules);
  }

  public static CustomProxyConfig newInstance(String rules) {
    return new CustomProxyConfig(rules);
  }
}
