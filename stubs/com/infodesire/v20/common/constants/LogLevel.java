// Stand-in for the host framework (com.infodesire.v20): the severity of a log message.
package com.infodesire.v20.common.constants;

public enum LogLevel {
    DEBUG, INFO, WARNING, ERROR
}
