/*
 * Holds one row's sec, content and jumsu strings, passed in that order.
 */
package com.mimebex.licensetest.adapter;

public class GamjeomList {
	String jumsu, content, sec;

	public GamjeomList(String _sec, String _content, String _jumsu) {
		super();
		this.jumsu = _jumsu;
		this.content = _content;
		this.sec = _sec;
	}
}
