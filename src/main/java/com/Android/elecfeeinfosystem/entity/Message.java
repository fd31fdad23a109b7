/*
 * One pushed message as MessageReceiver builds it from the server reply and DBHelper stores and
 * reads it; id together with type identifies a stored row.
 */
package com.Android.elecfeeinfosystem.entity;

// 推送消息
public class Message {
	private String id;// 服务器消息标识
	private String type;// 消息类别：1电费 2电量 3告警 4公告
	private String content;
	private String createDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
