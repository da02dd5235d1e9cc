// Stand-in for the host framework (com.infodesire.v20): a message or question dialog shown over a view.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;

/**
 * Types: 0 information, 1 warning, 2 error, 3 plain message, 4 question.
 * <p>
 * A question with a command sends command + option of the chosen answer: with the command
 * "actionEvent:Delete" and {@link #yesNoOptions()} a yes sends "DeleteYes". A question without a
 * command takes the options as the full commands of the answers; an empty option sends nothing.
 */
public class ViewDialog {

	private byte type;
	private String message;
	private String command;
	private String[] options;
	private String[] captions;

	public ViewDialog( byte type, String message, String command ) {
		this( type, message, command, null, null );
	}

	public ViewDialog( byte type, String message, String command, String[] options, String[] captions ) {
		this.type = type;
		this.message = message;
		this.command = command;
		this.options = options;
		this.captions = captions;
	}

	public static String[] yesNoOptions() {
		return new String[] { "Yes", "No" };
	}

	public static String[] yesNoCaptions( Application application ) {
		return new String[] {
			application.getCaption( "Application", "Yes" ),
			application.getCaption( "Application", "No" ) };
	}

	public byte getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public String getCommand() {
		return command;
	}

	public String[] getOptions() {
		return options;
	}

	public String[] getCaptions() {
		return captions;
	}

	/**
	 * True for a dialog that waits for an answer.
	 */
	public boolean isQuestion() {
		return options != null && options.length > 0;
	}

	/**
	 * The caption of answer i (the option itself if no caption is given).
	 */
	public String getCaption( int i ) {
		if ( captions != null && i < captions.length && captions[ i ] != null ) {
			return captions[ i ];
		}
		return options[ i ];
	}

	/**
	 * The answer that has the given caption or option (case is ignored), or -1.
	 */
	public int indexOf( String answer ) {
		if ( options == null ) {
			return -1;
		}
		for ( int i = 0; i < options.length; i++ ) {
			if ( answer.equalsIgnoreCase( getCaption( i ) ) || answer.equalsIgnoreCase( options[ i ] ) ) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The command that answer i sends.
	 */
	public String getAnswerCommand( int i ) {
		if ( command != null ) {
			return command + options[ i ];
		}
		return options[ i ];
	}

	/**
	 * The transcript kind the dialog is recorded under.
	 */
	public String getTranscriptKind() {
		switch ( type ) {
			case 1 : return "warning";
			case 2 : return "error";
			case 4 : return "view";
			default : return "info";
		}
	}

	/**
	 * The message, and for a question its answers as "[caption -> command]".
	 */
	public String toText() {
		StringBuilder sb = new StringBuilder();
		if ( isQuestion() ) {
			sb.append( "Question: " );
		}
		sb.append( message );
		if ( isQuestion() ) {
			for ( int i = 0; i < options.length; i++ ) {
				sb.append( " [" ).append( getCaption( i ) ).append( " -> " ).append( getAnswerCommand( i ) ).append( "]" );
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toText();
	}
}
