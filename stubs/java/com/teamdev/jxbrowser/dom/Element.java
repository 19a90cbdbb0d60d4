package com.teamdev.jxbrowser.dom;

import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.frame.Frame;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

/** Stand-in of the browser library (see README): a DOM element of a frame. */
public class Element {
  protected final Frame frame;
  protected final org.jsoup.nodes.Element node;

  protected Element(Frame frame, org.jsoup.nodes.Element node) {
    this.frame = frame;
    this.node = node;
  }

  public static Element of(Frame frame, org.jsoup.nodes.Element node) {
    return node.normalName().equals("input") ? new InputElement(frame, node) : new Element(frame, node);
  }

  public Optional<Element> findElementById(String id) {
    return Optional.ofNullable(node.getElementById(id)).map(e -> of(frame, e));
  }

  public Optional<Element> findElementByTagName(String tag) {
    return Optional.ofNullable(node.getElementsByTag(tag).first()).map(e -> of(frame, e));
  }

  public Optional<Element> findElementByClassName(String className) {
    return Optional.ofNullable(node.getElementsByClass(className).first()).map(e -> of(frame, e));
  }

  public List<Element> findElementsByTagName(String tag) {
    return node.getElementsByTag(tag).stream().map(e -> of(frame, e)).collect(Collectors.toList());
  }

  public String innerText() {
    return node.text();
  }

  public Map<String, String> attributes() {
    Map<String, String> attributes = new HashMap<>();
    node.attributes().forEach(a -> attributes.put(a.getKey(), a.getValue()));
    return attributes;
  }

  public String attributeValue(String name) {
    return node.attr(name);
  }

  public boolean hasAttribute(String name) {
    return node.hasAttr(name);
  }

  public void putAttribute(String name, String value) {
    node.attr(name, value);
  }

  public void removeAttribute(String name) {
    node.removeAttr(name);
  }

  public void addEventListener(EventType type, Observer<Element> listener, boolean useCapture) {
    // The type and capture flag are ignored, so every listener added here runs on click(), unlike
    // JxBrowser, which calls it only for events of the given type.
    frame.listeners(node).add(listener);
  }

  /** Calls the click listeners, then submits the form of a submit button. */
  public void click() {
    List.copyOf(frame.listeners(node)).forEach(listener -> listener.on(this));
    String type = node.attr("type").toLowerCase();
    boolean submit = node.normalName().equals("button") ? type.isEmpty() || type.equals("submit") : type.equals("submit");
    org.jsoup.nodes.Element form = node.closest("form");
    if (!submit || form == null) {
      return;
    }
    StringJoiner data = new StringJoiner("&");
    // Only named input elements are sent, including unchecked radio buttons, while a browser also
    // sends select and textarea fields and only the checked radio.
    for (org.jsoup.nodes.Element input : form.select("input[name]")) {
      boolean checkbox = input.attr("type").equalsIgnoreCase("checkbox");
      if (!checkbox || input.hasAttr("checked")) {
        String value = checkbox && input.val().isEmpty() ? "on" : input.val();
        data.add(URLEncoder.encode(input.attr("name"), StandardCharsets.UTF_8) + "="
            + URLEncoder.encode(value, StandardCharsets.UTF_8));
      }
    }
    String action = form.attr("action").isEmpty() ? frame.dom().location() : form.absUrl("action");
    if (form.attr("method").equalsIgnoreCase("post")) {
      frame.browser().navigation().load(action, data.toString());
    } else {
      frame.browser().navigation().loadUrl(action.replaceFirst("\\?.*", "") + "?" + data);
    }
  }
}
