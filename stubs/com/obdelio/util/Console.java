// Stand-in for the editor's console interface: where messages are shown.
package com.obdelio.util;

public interface Console
{
    enum MessageType { ERROR, WARNING, INFO, VERBOSE, DEBUG }

    void showMessage(String message, MessageType messageType);
}
