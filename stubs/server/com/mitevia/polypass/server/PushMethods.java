/*
 * Part of the SOAP service stand-in (see PolyServer): the privacy agreement.
 */
package com.mitevia.polypass.server;

public class PushMethods {

	static void register(final PolyServer server) {
	}
}
