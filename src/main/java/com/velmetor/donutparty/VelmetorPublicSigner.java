/*
 * Checks SHA256withRSA signatures against a public key given as Base64-encoded X.509 bytes. The
 * constructor parses the key and sets up one Signature object, which every later verify call
 * reuses. verifyXML takes the text of the first signature element and removes signature elements
 * from the document. It then serializes the rest with no XML declaration and no whitespace, and
 * passes that string and the extracted signature to verify.
 */
package com.velmetor.donutparty;

import com.velmetor.donutparty.core.VelmetorSignatureException;
import com.velmetor.donutparty.core.IPublicSigner;

import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VelmetorPublicSigner implements IPublicSigner
{
	/**
	 * Matched exactly by getElementsByTagName, so a namespaced or differently cased tag is not
	 * found.
	 */
	public static final String SIGNATURE_XML_TAG = "signature";
	public static final String SIGNER_KEY_ALG = "RSA";
	public static final String SIGNER_ALGORITHM = "SHA256withRSA";
	/**
	 * The BC provider is named only for the key factory, while Signature.getInstance uses the
	 * default provider lookup.
	 */
	public static final String SIGNER_KEY_ALG_PROVIDER = "BC";
	
	/**
	 * Set up once in the constructor and shared by every verify call. Java's Signature.verify
	 * resets the object to its initVerify state, so each call starts with no leftover data.
	 */
	private Signature signer;

	/**
	 * Any key parsing or algorithm setup failure becomes a VelmetorSignatureException with the cause
	 * dropped, so callers see only "Unable to initialize.".
	 */
	public VelmetorPublicSigner(String base64PublicKey) throws VelmetorSignatureException
	{
		// parse the public key and initialize the class
		try {
			// The key must be parsed and passed to initVerify before any update or verify call; a
			// Signature that is not initialized throws SignatureException.
			PublicKey publicKey = parsePublicKey(base64PublicKey);
			signer = Signature.getInstance(SIGNER_ALGORITHM);
			signer.initVerify(publicKey);
		} catch (InvalidKeySpecException e) {
			throw new VelmetorSignatureException("Unable to initialize.");
		} catch (NoSuchAlgorithmException e) {
			throw new VelmetorSignatureException("Unable to initialize.");
		} catch (NoSuchProviderException e) {
			throw new VelmetorSignatureException("Unable to initialize.");
		} catch (InvalidKeyException e) {
			throw new VelmetorSignatureException("Unable to initialize.");
		}
    }
	
	/**
	 * Decodes the Base64 signature and signs over the data's bytes in the platform default
	 * charset. A mismatch returns false, and only a SignatureException, such as a signature the
	 * provider cannot parse, becomes VelmetorSignatureException.
	 */
	public boolean verify(String data, String expectedSignature) throws VelmetorSignatureException {
		
		// convert the signature to be verified from String to byte[]
		byte[] expectedSignatureBytes = Base64.decode(expectedSignature);
		
		// convert the data from String to byte[]
		byte[] dataBytes = data.getBytes();
		
		try
		{
			signer.update(dataBytes);
			boolean verifies = signer.verify(expectedSignatureBytes);
			
			return verifies;
		}
		catch (SignatureException e)
		{
			throw new VelmetorSignatureException("Unable to verify.");
		}
	}
	
	@Override
	public boolean verifyXML(Document xmlDoc)
			throws VelmetorSignatureException
	{
		// remove the signature node from the document, and record its value
		try {
			// The caller's document is changed in place, so after this call it no longer holds the
			// removed signature elements.
			String expectedSignature = removeAndExtractExistingSignature(xmlDoc);
			// A document with no signature element is unsigned, so it does not verify.
			if (expectedSignature == null) {
				return false;
			}
				
			// verify the signature
			return verify(documentToString(xmlDoc), expectedSignature);
		} catch (TransformerFactoryConfigurationError e) {
			throw new VelmetorSignatureException("Unable to transform.");
		} catch (TransformerException e) {
			throw new VelmetorSignatureException("Unable to transform.");
		}
	}
	
	/**
	 * The Base64 text must decode to an X.509 SubjectPublicKeyInfo encoding. Other bytes make
	 * generatePublic throw InvalidKeySpecException, which the constructor turns into its generic
	 * error.
	 */
	private PublicKey parsePublicKey(String base64PublicKey) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException
	{
		KeyFactory keyFactory = KeyFactory.getInstance(SIGNER_KEY_ALG, SIGNER_KEY_ALG_PROVIDER);
		byte[] publicKeyBytes = Base64.decode(base64PublicKey);
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes); 
		
		return keyFactory.generatePublic(publicKeySpec);
	}

	
	/**
	 * Returns the text of the first signature element, or null if there is none. Each matched node
	 * is detached along with any blank text just before it, so the serialized document matches the
	 * form that was signed.
	 */
	static String removeAndExtractExistingSignature(Document xmlDoc)
	{
		String firstSignature = null;
		NodeList signatureNodes = xmlDoc.getElementsByTagName(SIGNATURE_XML_TAG);
		for (int i = 0; i < signatureNodes.getLength(); i++) {
			Node signatureNode = signatureNodes.item(i);
			Node parentNode = signatureNode.getParentNode();
			
			// extract the first signature found in the document
			if (firstSignature == null) {
				// Only the first value is kept; later signature elements are removed without being
				// compared.
				firstSignature = signatureNode.getTextContent();
			}
			
			// remove blank text nodes directly preceding the signature node
			Node previousNode = signatureNode.getPreviousSibling();
			// Walks backwards over whitespace-only text siblings and stops at the first non-blank
			// or non-text node. For example, in "<a><b/>\n  <signature>", the "\n  " node is
			// removed and <b/> is kept.
			while (previousNode != null &&
					previousNode.getNodeType() == Node.TEXT_NODE && 
					previousNode.getNodeValue().trim().length() ==  0) {
				Node blankPreviousNode = previousNode;
				// The previous sibling is read before the removal, because a detached node no
				// longer links to its former siblings.
				previousNode = blankPreviousNode.getPreviousSibling();
				parentNode.removeChild(blankPreviousNode);
			}
			
			// remove the signature node from the document
			parentNode.removeChild(signatureNode);
		}
		
		return firstSignature;
	}
	
	/**
	 * Runs an identity transform with no XML declaration, then removes every whitespace character,
	 * including those inside text and attribute values. For example, "<a> <b>x y</b></a>" becomes
	 * "<a><b>xy</b></a>", so the signature must have been made over that compact form.
	 */
	static String documentToString(Document xmlDoc)
			throws TransformerFactoryConfigurationError, TransformerException
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(xmlDoc);
		transformer.transform(source, result);
		return sw.toString().replaceAll("\\s", "");
	}
}
