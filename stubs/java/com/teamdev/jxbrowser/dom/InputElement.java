package com.teamdev.jxbrowser.dom;

import com.teamdev.jxbrowser.frame.Frame;

/** Stand-in of the browser library (see README): an input element: its value and checked state, on the DOM's attributes. */
public class InputElement extends Element {
  InputElement(Frame frame, org.jsoup.nodes.Element node) {
    super(frame, node);
  }

  public String value() {
    return node.val();
  }

  public void value(String value) {
    node.val(value);
  }

  public boolean isChecked() {
    return node.hasAttr("checked");
  }

  public void check() {
    node.attr("checked", true);
  }

  public void uncheck() {
    node.removeAttr("checked");
  }
}
