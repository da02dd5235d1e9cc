/*
 * Gives every template lifecycle hook an empty body and accepts every change. Subclasses override
 * only the hooks they need and keep the no-op behaviour for the rest. Every hook declares
 * Exception, so an override may throw.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

/**
 * Base listener of the project's document templates. The host's dispatch calls the hook named
 * after each lifecycle command (AfterCreate to afterCreate, ...); every hook does nothing here, so
 * a template whose listener adds nothing (InvoiceForecast) only gets the standard validity check:
 * the template's validator result merged with the document's own validity.
 */
public class DefaultActionListener extends DefaultTemplateActionListener {

	/**
	 * Runs for a newly made document; the chart listener fills its defaults here.
	 */
	public void afterCreate( ActionEvent actionEvent, Document document ) throws Exception {
	}

	public void beforeInsert( ActionEvent actionEvent, Document document ) throws Exception {
	}

	public void afterInsert( ActionEvent actionEvent, Document document ) throws Exception {
	}

	public void beforeUpdate( ActionEvent actionEvent, Document document ) throws Exception {
	}

	public void afterUpdate( ActionEvent actionEvent, Document document ) throws Exception {
	}

	public void beforeDelete( ActionEvent actionEvent, Document document ) throws Exception {
	}

	public void afterDelete( ActionEvent actionEvent, Document document ) throws Exception {
	}

	/**
	 * A change is accepted as it is.
	 */
	public boolean acceptChange( ActionEvent actionEvent, Document document ) {
		// Every template listener that does not override this accepts all changes.
		return true;
	}
}
