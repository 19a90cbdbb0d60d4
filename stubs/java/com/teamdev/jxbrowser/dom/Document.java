package com.teamdev.jxbrowser.dom;

import com.teamdev.jxbrowser.frame.Frame;

import java.util.Optional;

/** Stand-in of the browser library (see README): a frame's document. */
public class Document {
  private final Frame frame;

  public Document(Frame frame) {
    this.frame = frame;
  }

  public Optional<Element> documentElement() {
    return Optional.ofNullable(frame.dom().firstElementChild()).map(node -> Element.of(frame, node));
  }
}
