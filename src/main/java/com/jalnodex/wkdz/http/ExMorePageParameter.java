/*
 * A builder with no behavior beyond ExPostParameterBuilder in this package.
 */
package com.jalnodex.wkdz.http;

public class ExMorePageParameter extends ExPostParameterBuilder {

	public ExMorePageParameter(String service, Class respClass) {
		super(service, respClass);
	}
}
