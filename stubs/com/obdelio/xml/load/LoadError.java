// Stand-in for the editor's load error: a problem found while parsing a document.
package com.obdelio.xml.load;

public interface LoadError
{
    String getMessage();

    String getSystemId();

    int getLine();

    int getColumn();
}
