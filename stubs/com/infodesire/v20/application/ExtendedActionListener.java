// Stand-in for the host framework (com.infodesire.v20): a listener for commands (document lifecycle, view buttons).
package com.infodesire.v20.application;

import java.awt.event.ActionEvent;

/**
 * A listener for the commands the host sends: lifecycle commands of documents (the event's
 * source is the document), button commands of views. Unlike java.awt's ActionListener it may
 * throw; an ApplicationException thrown in BeforeDelete blocks the delete.
 */
public interface ExtendedActionListener {

    void actionPerformed( ActionEvent e ) throws Exception;
}
