// Stand-in for the editor's document set base class.
package com.obdelio.xmleditapp.docset;

public abstract class DocumentSetBase implements DocumentSet
{
}
