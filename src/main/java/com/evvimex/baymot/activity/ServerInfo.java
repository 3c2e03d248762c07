package com.evvimex.baymot.activity;

/**
 * One server of a channel in the player: its address, label ("Server N") and type.
 */
public final class ServerInfo {
	private final String url;
	private final String name;
	private final String type;

	public ServerInfo(String url, String name, String type) {
		this.url = url;
		this.name = name;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}
}
