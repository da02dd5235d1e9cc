// Stand-in for the host framework (com.infodesire.v20): starts workflows; here it records each start in the transcript.
package com.infodesire.v20.workflow;

import com.infodesire.v20.application.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component of the application. There is no workflow engine: a start is recorded with its
 * configuration and arguments (getStarted, and the transcript kind "action"), then the
 * after-start action runs. Without a configuration nothing is started and an error is recorded.
 */
public class WorkflowStarting {


    private List<StartedWorkflow> started = new ArrayList<StartedWorkflow>();


    public WorkflowStarting() {
    }


    public void startWorkflow( Application application, WorkflowConfig config, Map<String, Object> args, AfterWorkflowStart afterStart ) {
        if ( config == null ) {
            application.transcript( "error", "Workflow not started: no workflow configuration found" );
            return;
        }
        StartedWorkflow workflow = new StartedWorkflow( config, args );
        synchronized ( started ) {
            started.add( workflow );
        }
        application.transcript( "action", "Workflow started: " + workflow );
        if ( afterStart != null ) {
            afterStart.wasStarted();
        }
    }


    /**
     * The workflows started so far, oldest first.
     */
    public List<StartedWorkflow> getStarted() {
        synchronized ( started ) {
            return Collections.unmodifiableList( new ArrayList<StartedWorkflow>( started ) );
        }
    }


    /**
     * One started workflow: its configuration and a copy of its arguments.
     */
    public static class StartedWorkflow {

        private WorkflowConfig config;
        private Map<String, Object> args;

        StartedWorkflow( WorkflowConfig config, Map<String, Object> args ) {
            this.config = config;
            this.args = args == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>( args );
        }

        public WorkflowConfig getConfig() {
            return config;
        }

        public Map<String, Object> getArgs() {
            return args;
        }

        @Override
        public String toString() {
            return config.getName() + " " + args;
        }

    }


}
