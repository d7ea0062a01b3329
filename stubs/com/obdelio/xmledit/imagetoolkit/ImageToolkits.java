// Stand-in for the editor's image toolkits: one toolkit, over javax.imageio.
package com.obdelio.xmledit.imagetoolkit;

import com.obdelio.util.FileUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageToolkits
{
    private static final ImageToolkit IMAGE_IO = (srcFile, dstFile) ->
    {
        String srcExtension = FileUtil.getExtension(srcFile.getName());
        String dstExtension = FileUtil.getExtension(dstFile.getName());
        if (srcExtension == null || dstExtension == null ||
            !ImageIO.getImageReadersBySuffix(srcExtension).hasNext() ||
            !ImageIO.getImageWritersBySuffix(dstExtension).hasNext())
            return null;

        return (src, dst, options, console) ->
        {
            BufferedImage image = ImageIO.read(src);
            if (image == null)
                throw new IOException("\"" + src + "\": not a readable image");
            // Formats without alpha (JPEG, BMP) take an RGB copy.
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(),
                                                  BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(image, 0, 0, null);
            if (!ImageIO.write(image, dstExtension, dst) && !ImageIO.write(rgb, dstExtension, dst))
                throw new IOException("cannot write \"" + dst + "\"");
        };
    };

    private ImageToolkits()
    {
    }

    public static ImageToolkit[] getAll()
    {
        return new ImageToolkit[] {IMAGE_IO};
    }
}
