/*
 * Adds no fields; all of its data comes from ResponeBaseEntity.
 */
package com.jalnodex.wkdz.model;

public class XWSendSMSEntity extends ResponeBaseEntity {

    private static final long serialVersionUID = 1L;
}
