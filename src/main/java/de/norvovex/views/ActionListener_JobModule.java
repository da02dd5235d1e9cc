/*
 * Declares a view action listener that adds nothing beyond DefaultViewActionListener's behavior.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;

public class ActionListener_JobModule extends DefaultViewActionListener {

}
