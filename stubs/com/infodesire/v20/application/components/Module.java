// Stand-in for the host framework (com.infodesire.v20): a module, told of every document inserted, updated or deleted.
package com.infodesire.v20.application.components;

import com.infodesire.v20.document.Document;

/**
 * A module of the application, registered under its name. The host tells it of every
 * document inserted, updated and deleted (after the document's own listener).
 */
public interface Module {

    String getName();

    void insert( Document document );

    void update( Document document );

    void delete( Document document );
}
