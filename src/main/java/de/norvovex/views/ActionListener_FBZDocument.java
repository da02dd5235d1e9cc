/*
 * Uses the inherited default view action handling and adds nothing of its own.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;

public class ActionListener_FBZDocument extends DefaultViewActionListener {
	
}
