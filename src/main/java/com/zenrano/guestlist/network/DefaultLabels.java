/*
 * Supplies three fixed strings to LabelSource consumers, each read from StringTableDecoder at its
 * own index.
 */
package com.zenrano.guestlist.network;

import app.text.StringTableDecoder;

public class DefaultLabels implements LabelSource {

	public DefaultLabels() {
	}

	@Override
	public String getLabel() {
		return StringTableDecoder.decode(83);
	}

	@Override
	public String getDetail() {
		return StringTableDecoder.decode(84);
	}

	@Override
	public CharSequence getHint() {
		return StringTableDecoder.decode(85);
	}
}
