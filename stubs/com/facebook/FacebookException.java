// Stand-in for Facebook's FacebookException (com.facebook); not Facebook's code.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
