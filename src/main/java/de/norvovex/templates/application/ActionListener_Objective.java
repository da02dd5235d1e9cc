/*
 * After an Objective is inserted or updated, hands the stored document to CampaignUtils to
 * recalculate the actual measurand of the objectives.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;

import de.norvovex.modules.crm.CampaignUtils;

import java.awt.event.ActionEvent;

public class ActionListener_Objective extends DefaultTemplateActionListener {

  public void afterUpdate(ActionEvent actionEvent, Document document) throws Exception {
    CampaignUtils.calculateActualMeasurandofObjectives(document);
  }
  
  public void afterInsert(ActionEvent actionEvent, Document document) throws Exception {
    CampaignUtils.calculateActualMeasurandofObjectives(document);
  }

}
