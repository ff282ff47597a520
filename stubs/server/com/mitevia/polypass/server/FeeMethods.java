/*
 * Part of the SOAP service stand-in (see PolyServer): fees, bills, payments, prepayment and points.
 */
package com.mitevia.polypass.server;

public class FeeMethods {

	static void register(final PolyServer server) {
	}
}
