// Stand-in for the host framework (com.infodesire.v20): the address of a mail server (no connection is made).
package com.infodesire.v20.mail.mail2;

public class SmtpServer {


    private String host;
    private int port;


    /**
     * The server on this machine at the standard port.
     */
    public SmtpServer() {
        this( "localhost", 25 );
    }


    public SmtpServer( String host, int port ) {
        this.host = host;
        this.port = port;
    }


    public String getHost() {
        return host;
    }


    public int getPort() {
        return port;
    }


    @Override
    public String toString() {
        return host + ":" + port;
    }


}
