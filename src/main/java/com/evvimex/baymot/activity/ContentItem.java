package com.evvimex.baymot.activity;

/**
 * One channel of the library: its texts, thumbnail, servers ("arr" as JSON text), the first
 * server's address and type, and the group it is listed under. Nothing reads the channel's id.
 */
public final class ContentItem {
	private final String title;
	private final String subtitle;
	private final String imageUrl;
	private final String streamArray;
	private final String stream;
	private final String firstStream;
	private final String groupId;
	private final String groupName;

	public ContentItem(String id, String title, String subtitle, String imageUrl,
			String streamArray, String stream, String firstStream, String groupId,
			String groupName) {
		this.title = title;
		this.subtitle = subtitle;
		this.imageUrl = imageUrl;
		this.streamArray = streamArray;
		this.stream = stream;
		this.firstStream = firstStream;
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getStreamArray() {
		return streamArray;
	}

	public String getStream() {
		return stream;
	}

	/** The first server's type, which ac_x.loadStream parses. */
	public String getFirstStream() {
		return firstStream;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
