/*
 * STAND-IN for the msgFrame client's text message, which is the maker's own and not served by any
 * registry. Only the members that log4x calls, written from those calls. Not packed into the jar.
 */
package com.ai.aif.msgframe.common.message;

public class MsgFTextMessage {

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
