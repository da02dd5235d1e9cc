/*
 * Team views for text books keep the default view listener behaviour unchanged.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;

public class ActionListener_TextBook extends DefaultViewActionListener {

}
