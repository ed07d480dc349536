/*
 * Lets code in this package use the common builder under its own name, always without an explicit
 * host.
 */
package com.jalnodex.wkdz.http;

/**
 * The request builder the models hand to ExHttpBuilder; it posts to the dynamic or default host.
 */
public class ExPostParameterBuilder extends com.jalnodex.wkdz.common.ExPostParameterBuilder {

	public ExPostParameterBuilder(String service, Class respClass) {
		super(service, respClass);
	}
}
