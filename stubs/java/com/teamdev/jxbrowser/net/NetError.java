package com.teamdev.jxbrowser.net;

/** Stand-in of the browser library (see README): the result of a load. */
public enum NetError {
  OK,
  INTERNET_DISCONNECTED,
  CONNECTION_TIMED_OUT,
  CONNECTION_REFUSED,
  HTTP_RESPONSE_CODE_FAILURE,
  PROXY_CONNECTION_FAILED,
  TUNNEL_CONNECTION_FAILED,
  TOO_MANY_RETRIES,
  TOO_MANY_REDIRECTS,
  SSL_BAD_RECORD_MAC_ALERT,
  FAILED
}
