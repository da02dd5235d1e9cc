// Stand-in for the host framework (com.infodesire.v20): base of a service of one application.
package com.infodesire.v20.services;

import com.infodesire.v20.application.Application;

public abstract class AbstractService implements Service {


    private String name;
    private String description;
    private Application application;


    protected AbstractService( String name, String description, Application application ) {
        this.name = name;
        this.description = description;
        this.application = application;
    }


    public String getName() {
        return name;
    }


    public String getDescription() {
        return description;
    }


    public Application getApplication() {
        return application;
    }


    @Override
    public String toString() {
        return name + ": " + description;
    }


}
