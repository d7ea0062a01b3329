// Stand-in for the editor's document set: a master document's specification and its members.
package com.obdelio.xmleditapp.docset;

import java.net.URL;

public interface DocumentSet
{
    URL getSpecificationURL();

    URL[] getMemberURLs();
}
