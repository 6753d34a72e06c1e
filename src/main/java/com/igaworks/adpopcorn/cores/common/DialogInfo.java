package com.igaworks.adpopcorn.cores.common;

/**
 * Texts of a dialog. faqMessage must contain faqLink, which becomes its clickable part.
 */
public class DialogInfo {
    public String faqTitle;
    public String faqMessage;
    public String faqLink;
    public String close;
}
