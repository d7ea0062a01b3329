// Stand-in for the editor's image converter type.
package com.obdelio.xmledit.imagetoolkit;

import com.obdelio.util.Console;

import java.io.File;
import java.io.IOException;

public interface ImageConverter
{
    void convertImage(File srcFile, File dstFile, String[] options, Console console)
        throws IOException;
}
