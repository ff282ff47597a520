/*
 * Part of the SOAP service stand-in (see PolyServer): visitor passes and the flea market.
 */
package com.mitevia.polypass.server;

public class VisitorFleaMethods {

	static void register(final PolyServer server) {
	}
}
