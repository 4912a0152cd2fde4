/*
 * Checked exception whose constructors each pass their arguments unchanged to the matching
 * Exception constructor.
 */
package com.welvolin.continuity.server.user;

public class UnknownSecureWipeStatusException extends Exception {

   public UnknownSecureWipeStatusException() {
      super();
   }

   public UnknownSecureWipeStatusException(String message) {
      super(message);
   }

   public UnknownSecureWipeStatusException(String message, Throwable cause) {
      super(message, cause);
   }

   public UnknownSecureWipeStatusException(Throwable cause) {
      super(cause);
   }

   /**
    * The two flags, per Throwable, decide whether suppressed exceptions are recorded and whether a
    * stack trace is filled in.
    */
   public UnknownSecureWipeStatusException(String message, Throwable cause, boolean enableSuppression,
         boolean writableStackTrace) {
      super(message, cause, enableSuppression, writableStackTrace);
   }
}
