// Stand-in for the editor's document pane: the Swing panel of a view.
package com.obdelio.xmledit.view;

import javax.swing.JPanel;

public final class DocumentPane extends JPanel
{
}
