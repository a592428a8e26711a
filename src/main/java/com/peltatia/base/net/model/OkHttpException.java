/*
 * Checked exception carrying only a detail message. OkHTTPForbiddenException extends it.
 */
package com.peltatia.base.net.model;

public class OkHttpException extends Exception {

  public OkHttpException(String message) {
    super(message);
  }
}
