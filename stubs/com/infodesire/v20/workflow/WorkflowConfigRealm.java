// Stand-in for the host framework (com.infodesire.v20): finds workflow configurations among the stored config documents.
package com.infodesire.v20.workflow;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;

/**
 * A component of the application. The configurations are the documents of the realm type's
 * document type ("WorkflowConfig") whose field Name is the workflow name.
 */
public class WorkflowConfigRealm {


    private Application application;


    public WorkflowConfigRealm( Application application ) {
        this.application = application;
    }


    /**
     * The first configuration of the name, or null if there is none.
     */
    public WorkflowConfig find( String clientId, WorkflowConfigRealmType type, String name ) {
        return find( clientId, type, name, null );
    }


    /**
     * The first configuration of the name that the verifier accepts (any, without verifier), or
     * null if there is none.
     */
    public WorkflowConfig find( String clientId, WorkflowConfigRealmType type, String name, WorkflowConfigVerifier verifier ) {
        Query query = new Query();
        query.setDocumentType( type.getDocumentType() );
        query.setAccessControl( false );
        query.add( Query.exp( "Name", "=", new Value( name ) ) );
        CollectionDocument found = application.perform( query );
        for ( int i = 0; i < found.getDocumentCount(); i++ ) {
            WorkflowConfig config = new WorkflowConfig( found.getDocument( i ) );
            if ( verifier == null || verifier.verify( config ) ) {
                return config;
            }
        }
        return null;
    }


}
