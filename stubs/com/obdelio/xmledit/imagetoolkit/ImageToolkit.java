// Stand-in for the editor's image toolkit type.
package com.obdelio.xmledit.imagetoolkit;

import java.io.File;

public interface ImageToolkit
{
    /** A converter from the format of srcFile to that of dstFile (by extension), or null. */
    ImageConverter getImageConverter(File srcFile, File dstFile);
}
