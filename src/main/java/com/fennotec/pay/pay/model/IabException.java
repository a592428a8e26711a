/*
 * Exception that carries an IabResult. Every constructor funnels into the (IabResult, Exception)
 * form, which takes the exception message from the result and keeps the result for getResult.
 */
package com.fennotec.pay.pay.model;

public class IabException extends Exception {

	IabResult result;

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	public IabException(IabResult r) {
		this(r, null);
	}

	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	public IabResult getResult() {
		return result;
	}
}
