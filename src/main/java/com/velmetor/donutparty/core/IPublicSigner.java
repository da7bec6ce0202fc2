/*
 * Verifies an XML document's signature and may throw the declared signature exception.
 */
package com.velmetor.donutparty.core;

import org.w3c.dom.Document;

public interface IPublicSigner {
	boolean verifyXML(Document doc) throws VelmetorSignatureException; 
	
}
