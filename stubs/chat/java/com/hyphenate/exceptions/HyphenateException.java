// Stand-in for the chat SDK's HyphenateException: what a failed client call throws.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String description) {
        super(description);
    }
}
