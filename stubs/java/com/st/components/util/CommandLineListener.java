package com.st.components.util;

/** Stand-in of the host's command line listener: a typed command's handler. */
@FunctionalInterface
public interface CommandLineListener {
  boolean onCommandEntered(String[] args);
}
