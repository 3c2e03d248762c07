package com.evvimex.baymot.activity;

/**
 * One server of a channel in the player: its address and type. Nothing reads its label
 * ("Server N").
 */
public final class ServerInfo {
	private final String url;
	private final String type;

	public ServerInfo(String url, String name, String type) {
		this.url = url;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}
}
