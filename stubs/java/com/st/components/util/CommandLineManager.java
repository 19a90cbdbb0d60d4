package com.st.components.util;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of the host's command line manager: the typed commands that plug-ins add. */
public class CommandLineManager {
  private static final Map<String, Object[]> commands = new ConcurrentHashMap<>();

  public static void addCommand(String name, String help, int argCount, CommandLineListener listener) {
    commands.put(name, new Object[] {help, argCount, listener});
  }

  /** Runs a typed line: first word the command, the rest its arguments; prints and returns the result. */
  public static boolean run(String line) {
    String[] words = line.trim().split("\\s+");
    Object[] command = commands.get(words[0]);
    if (command == null) {
      System.out.println("Unknown command: " + words[0]);
      return false;
    }
    String[] args = Arrays.copyOfRange(words, 1, words.length);
    if (args.length != (int) command[1]) {
      System.out.println("Usage: " + command[0]);
      return false;
    }
    boolean result = ((CommandLineListener) command[2]).onCommandEntered(args);
    System.out.println(words[0] + ": " + result);
    return result;
  }
}
