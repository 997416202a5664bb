/*
 * Abstract response adding a text string that is separate from the message field inherited from
 * BaseResponse.
 */
package com.zalravex.onta.common.networks.responses;

public abstract class  MessageResponse extends  BaseResponse{
    private String text;

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
