// Stand-in for the host framework (com.infodesire.v20): what a script or computed field gets from the host and hands back.
package com.infodesire.v20.scripting.bsh;

import com.infodesire.v20.application.Server;
import com.infodesire.v20.cache.Lifetime;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

public class ContextParameters {

    private Server server;
    private Document document;
    private Value resultValue;
    private Lifetime lifetime = Lifetime.None;

    public ContextParameters( Server server ) {
        this.server = server;
    }

    /** The context of a computation on a document (the host calls the computing method with it). */
    public ContextParameters( Document document ) {
        this.document = document;
    }

    public Server getServer() {
        return server;
    }

    public Document getDocument() {
        return document;
    }

    public Value getResultValue() {
        return resultValue;
    }

    public void setResultValue( Value resultValue ) {
        this.resultValue = resultValue;
    }

    public Lifetime getLifetime() {
        return lifetime;
    }

    public void setLifetime( Lifetime lifetime ) {
        this.lifetime = lifetime;
    }

}
