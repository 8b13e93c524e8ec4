/*
 * Builds three strings, each joining a string resource with a LabelSource value: the resource
 * comes first for the obstacle text and the label first for the other two.
 * SslClient.decryptPassword uses all three.
 */
package com.zenrano.guestlist.network;

import android.content.Context;

import com.zenrano.guestlist.R;

public class RequestTextProvider {

	private Context			context;
	private LabelSource	labels;

	RequestTextProvider(Context context, LabelSource labels) {
		this.context = context;
		this.labels = labels;
	}

	public String getObstacleText() {
		return context.getString(R.string.view_label_request_obstacles) + labels.getLabel();
	}

	public String getAdditionalText() {
		return labels.getDetail() + context.getString(R.string.view_label_request_additional);
	}

	public String getCommentText() {
		return  labels.getHint() + context.getString(R.string.view_label_request_comment);
	}

}
