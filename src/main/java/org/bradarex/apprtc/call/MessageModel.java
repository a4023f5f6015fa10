/*
 * Holds one chat message's text together with an integer type code.
 */
package org.bradarex.apprtc.call;

public class MessageModel {
    public String message;
    public int messageType;

    public MessageModel(String message, int messageType) {
        this.message = message;
        this.messageType = messageType;
    }
}
