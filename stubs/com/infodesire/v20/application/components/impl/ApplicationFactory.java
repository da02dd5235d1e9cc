// Stand-in for the host framework (com.infodesire.v20): makes an application for another user.
package com.infodesire.v20.application.components.impl;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.WebBasedApplication;

/**
 * Makes an application for another user, sharing documents, templates and components with
 * the application the factory belongs to.
 */
public class ApplicationFactory {

    private final Application application;

    public ApplicationFactory( Application application ) {
        this.application = application;
    }

    public Application create( User user ) {
        return new WebBasedApplication( application, user );
    }
}
