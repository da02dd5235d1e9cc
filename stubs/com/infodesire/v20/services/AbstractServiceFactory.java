// Stand-in for the host framework (com.infodesire.v20): base of a factory that creates a service for an application.
package com.infodesire.v20.services;

import com.infodesire.v20.application.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * getService creates the service of an application once and hands out the same one after.
 */
public abstract class AbstractServiceFactory {


    private String name;
    private String description;
    private Map<Application, Service> services = new HashMap<Application, Service>();


    protected AbstractServiceFactory( String name, String description ) {
        this.name = name;
        this.description = description;
    }


    public String getName() {
        return name;
    }


    public String getDescription() {
        return description;
    }


    public abstract Service createService( Application application ) throws ServiceException;


    public synchronized Service getService( Application application ) throws ServiceException {
        Service service = services.get( application );
        if ( service == null ) {
            service = createService( application );
            services.put( application, service );
        }
        return service;
    }


}
