package com.zenrano.guestlist.network;

/**
 * Text accessors for an item shown with a label, a detail and a hint.
 */
public interface LabelSource {

    //getters block start
    public String getLabel();

    public String getDetail();

    /**
     * The hint is a CharSequence, so it may carry styled text.
     */
    public CharSequence getHint();
    //getters block end
}
