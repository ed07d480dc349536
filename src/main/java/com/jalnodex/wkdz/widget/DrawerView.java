/*
 * Declares an empty class with no fields or methods.
 */
package com.jalnodex.wkdz.widget;

public class DrawerView {
}
