/*
 * One name and value pair from a profile's customFields array; either may be null.
 */
package com.wellaren.model;

public class ProfileField {
	public String name;
	public String value;
}
