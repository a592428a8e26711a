/*
 * Names three HTTP request methods as enum constants.
 */
package com.peltatia.base.net.model;

/**
 * HTTP请求的方法种类枚举
 */
public enum HttpMethod {
  GET, POST, HEAD
}
