/*
 * Relies entirely on the default view action handling and adds nothing.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;

public class ActionListener_ProjectSample extends DefaultViewActionListener {

}
