/*
 * Derives a campaign's ActualMeasurand from its objectives. Starting from one objective, it
 * follows the Campaign link, sums all stored objectives of that campaign and writes the sum back.
 */
package de.norvovex.modules.crm;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

/**
 * Campaign figures of the CRM.
 */
public class CampaignUtils {

	/**
	 * Recalculates the actual measurand of the objective's campaign: the sum of the
	 * ActualMeasurand of all stored objectives of that campaign. The campaign is saved without
	 * actions. An objective without a campaign changes nothing.
	 */
	public static void calculateActualMeasurandofObjectives( Document objective ) throws Exception {
		Application application = objective.getApplication();
		DocumentLink campaignLink = objective.documentLinkValue( "Campaign" );
		if ( campaignLink == null ) {
			return;
		}
		// Access control is off, so objectives the user cannot see are summed too.
		campaignLink.setAccessControl( false );
		Document campaign = application.getDocument( campaignLink );
		Query query = new Query();
		query.setAccessControl( false );
		// Only objectives of the given objective's type count, matched by their Campaign value.
		query.setDocumentType( objective.getType() );
		query.add( Query.exp( "Campaign", "=", objective.getValue( "Campaign" ) ) );
		CollectionDocument objectives = application.perform( query );
		double sum = 0.0;
		for ( int i = 0; i < objectives.getDocumentCount(); i++ ) {
			Document o = objectives.getDocument( i );
			// Empty measurands are skipped, so 3, empty and 4.5 give 7.5; with no objectives the
			// campaign gets 0.
			if ( !o.getValue( "ActualMeasurand" ).isNull() ) {
				sum += o.doubleValue( "ActualMeasurand" );
			}
		}
		campaign.setValue( "ActualMeasurand", sum );
		campaign.saveQuietly();
	}
}
