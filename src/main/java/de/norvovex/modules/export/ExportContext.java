/*
 * Each context owns one mutable map that getProperties returns live: callers put values in,
 * exporters read them, and absent keys give null.
 */
package de.norvovex.modules.export;

import com.infodesire.v20.document.Value;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that the caller of an export hands to the exporter (for example "Percentage").
 */
public class ExportContext {

  private final Map<String, Value> properties = new HashMap<String, Value>();

  public Map<String, Value> getProperties() {
    return properties;
  }

}
