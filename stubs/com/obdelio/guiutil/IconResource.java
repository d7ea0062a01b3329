// Stand-in for the editor's icon resources: the image beside a class, or an empty icon if missing.
package com.obdelio.guiutil;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconResource implements Icon
{
    private final ImageIcon icon;

    public IconResource(Class<?> cls, String name)
    {
        URL url = cls.getResource(name);
        icon = (url == null) ? null : new ImageIcon(url);
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        if (icon != null)
            icon.paintIcon(c, g, x, y);
    }

    public int getIconWidth()
    {
        return (icon == null) ? 0 : icon.getIconWidth();
    }

    public int getIconHeight()
    {
        return (icon == null) ? 0 : icon.getIconHeight();
    }
}
