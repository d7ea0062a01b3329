// Stand-in for the editor's document type declaration.
package com.obdelio.xml.doc;

public final class DocumentTypeDeclaration
{
    public final String rootElementName;
    public final String publicId;
    public final String systemId;

    public DocumentTypeDeclaration(String rootElementName, String publicId, String systemId)
    {
        this.rootElementName = rootElementName;
        this.publicId = publicId;
        this.systemId = systemId;
    }
}
