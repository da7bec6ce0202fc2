/*
 * Checked exception that carries either a message or a wrapped cause; it adds nothing beyond those
 * two constructors.
 */
package com.velmetor.donutparty.core;

public final class VelmetorSignatureException extends Exception {
	private static final long serialVersionUID = 6456540073131624584L;
    
	public VelmetorSignatureException(final String message) {
        super(message);
    }
    
    public VelmetorSignatureException(final Throwable cause) {
        super(cause);
    }
}
