/*
 * Subclass of OkHttpException with only a message constructor, so it can be caught separately.
 */
package com.peltatia.base.net.model;

public class OkHTTPForbiddenException extends OkHttpException {

  public OkHTTPForbiddenException(String detailMessage) {
    super(detailMessage);
  }
}
