/*
 * Holds the maxEntryCount limit for REST list requests. It starts from the
 * bsm.rest.list.maxEntryCount property, with 1000 as the fallback, and a maxEntryCount query
 * parameter overrides it.
 */
package de.norvovex.api;

import com.infodesire.bsm.api.rest.annotations.ApiNote;
import com.infodesire.bsm.api.rest.annotations.ApiSample;
import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.document.Value;

import org.restlet.resource.ServerResource;

/**
 * Defaults for parameters that are part of every request.
 */
public class DefaultFilter {

  private Integer maxEntryCount = (int) BSM.getProperty("bsm.rest.list.maxEntryCount", 1000);

  @ApiNote("Return max this amount of entries. Use -1 to return all.")
  @ApiSample("1000")
  public Integer getMaxEntryCount() {
    return maxEntryCount;
  }

  public DefaultFilter() {

  }

  public DefaultFilter(ServerResource resource) {

    if (resource != null) {
      // read default parameters
      String p = decode(resource.getQueryValue("maxEntryCount"));
      // Without the parameter the property value stays; for example, ?maxEntryCount=-1 sets -1,
      // which asks for all entries.
      if (J.notNull(p)) {
        maxEntryCount = Value.toInt(p);
      }
    }

  }

  /**
   * Returns its input unchanged, so a null query value reaches the check as null.
   */
  protected static String decode(String id) {
    return id;
  }
}
