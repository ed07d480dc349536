/*
 * Common serializable base of the response models.
 */
package com.jalnodex.wkdz.model;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
