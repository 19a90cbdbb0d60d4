package com.st.microxplorer.util;

/** Stand-in of the host's progress dialog: its size helper. */
public class ProcessBarDialog {
  public static int resizeInt(int value) {
    return value;
  }
}
