/*
 * Checks VelmetorPublicSigner.verifyXML against level XML signed inside the test. Each document is
 * signed with SHA256withRSA over documentToString's text, and the Base64 signature goes into an
 * element appended to the root. The verifier gets the matching public key, and the test expects it
 * to accept the intact document and to refuse it after one attribute changes, under another key
 * pair, or with no signature element.
 */
package com.velmetor.donutparty;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The data check every level rests on, with key pairs made here at run time. */
public class VelmetorPublicSignerTest {
	/**
	 * A minimal level with a 3 by 1 grid and a points goal; the altered case rewrites its
	 * movesAllowed attribute.
	 */
	private static final String sLevel = "<level>\n  <meta score=\"0\" background=\"backgrounds/skyline_donut_school_bg.png\"/>\n"
			+ "  <grid width=\"3\" height=\"1\"><row><c>1</c><c>1</c><c>1</c></row></grid>\n"
			+ "  <goals movesAllowed=\"20\"><points minPoints=\"1000\"/></goals>\n</level>";

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** Signs the document as the data's maker does and returns it with its signature element. */
	private static Document signed(String xml, KeyPair keys) throws Exception {
		Document doc = parse(xml);
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(keys.getPrivate());
		// The signed text is taken before the signature element is added, so the first assertion
		// holds only if verifyXML checks the document without that element.
		sig.update(VelmetorPublicSigner.documentToString(doc).getBytes());
		Element signature = doc.createElement(VelmetorPublicSigner.SIGNATURE_XML_TAG);
		signature.setTextContent(Base64.toBase64String(sig.sign()));
		doc.getDocumentElement().appendChild(signature);
		return doc;
	}

	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		// Each call makes a fresh 2048-bit pair, so a second call gives a key the signer was not
		// built with.
		gen.initialize(2048);
		return gen.generateKeyPair();
	}

	@Test
	public void acceptsSignedLevelAndRefusesAlteredOrForeignOnes() throws Exception {
		// Puts Bouncy Castle ahead of the JDK's providers, so later getInstance lookups that name
		// no provider try it first.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
		KeyPair keys = keyPair();
		// The signer gets the public key as Base64 of getEncoded, which for an RSA public key is
		// its X.509 encoding.
		VelmetorPublicSigner signer = new VelmetorPublicSigner(Base64.toBase64String(keys.getPublic().getEncoded()));

		assertTrue(signer.verifyXML(signed(sLevel, keys)));

		Document altered = signed(sLevel, keys);
		// Changes movesAllowed from 20 to 99 after signing, so the serialised text no longer
		// matches what was signed.
		altered.getElementsByTagName("goals").item(0).getAttributes().getNamedItem("movesAllowed").setNodeValue("99");
		assertFalse(signer.verifyXML(altered));

		// This document is signed correctly, but with a different pair's private key.
		assertFalse(signer.verifyXML(signed(sLevel, keyPair())));
		// unsigned data is refused, not a crash
		assertFalse(signer.verifyXML(parse(sLevel)));
	}
}
