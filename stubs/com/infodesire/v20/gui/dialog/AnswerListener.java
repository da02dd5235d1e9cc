// Stand-in for the host framework (com.infodesire.v20): receives the user's answer to a question asked through BSM.answer.
package com.infodesire.v20.gui.dialog;

import com.infodesire.v20.BSM;

public interface AnswerListener {

	public void afterAnswer( BSM.Answer answer );
}
