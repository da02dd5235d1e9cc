// Stand-in for the host framework (com.infodesire.v20): a scroller over a list (named only by the menu entries).
package com.infodesire.v20.util;

public class Scroller {

}
