package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

/**
 * Process-based column for the Description field, 20 text columns wide; everything else is
 * inherited from ProcessBasedColumn.
 */
public class DescriptionColumn extends de.norvovex.projectPlanning.config.ProcessBasedColumn 
{
  public static final String FIELD_NAME = "Description";
  
  
  public DescriptionColumn()
  {
    setCaption (new LocalizedString ("ProjectPlanning", "Description"));
    setField    (FIELD_NAME);
    setTextColumns (20);
  }
  
  
}
