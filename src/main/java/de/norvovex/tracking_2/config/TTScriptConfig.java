/*
 * A single accessor through which implementations supply the document that carries the tracker's
 * rule collections.
 */
package de.norvovex.tracking_2.config;

import com.infodesire.v20.document.Document;

/**
 * Source of the time tracker's rule document. It holds the collections Tables, Restrictions,
 * Attributes and Colors.
 */
public interface TTScriptConfig {

  Document getConfiguration();

}
