package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;

/**
 * The default action listener for the {@link JobModule} document type.
 * 
 */public class ActionListener_JobModule extends DefaultTemplateActionListener {

}
