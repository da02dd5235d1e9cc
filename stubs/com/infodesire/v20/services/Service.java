// Stand-in for the host framework (com.infodesire.v20): a service the application offers to outside callers.
package com.infodesire.v20.services;

import com.infodesire.v20.application.Application;

public interface Service {

    String getName();

    String getDescription();

    Application getApplication();

}
