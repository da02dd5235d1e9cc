// Stand-in for the host framework (com.infodesire.v20): how long a computed value stays valid.
package com.infodesire.v20.cache;

public enum Lifetime {
    None, Transaction, Session, Application
}
