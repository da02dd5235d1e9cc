// Stand-in for the host framework (com.infodesire.v20): the search of the intro page; the component named in the application config implements it.
package com.infodesire.v20.intro;

public interface SearchAction {

    /**
     * Searches the documents for the text and shows what was found.
     *
     * @param type     how the words are matched
     * @param category the document category searched
     */
    void search( String text, String type, String category );

}
