/*
 * Part of the SOAP service stand-in (see PolyServer): service requests and complaints.
 */
package com.mitevia.polypass.server;

public class ServiceMethods {

	static void register(final PolyServer server) {
	}
}
