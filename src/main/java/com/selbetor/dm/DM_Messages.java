/*
 * Holds one message whose title, body and state are fixed by the constructor, since the class has
 * no setters.
 */
package com.selbetor.dm;

/**
 * 系统消息
 */
public class DM_Messages {
	private String title;	//标题
	private String message;	//内容
	private String state;	//状态

	public DM_Messages(String title, String message, String state) {
		this.title = title;
		this.message = message;
		this.state = state;
	}
	public String getTitle() {
		return title;
	}
	public String getMessage() {
		return message;
	}
	public String getState() {
		return state;
	}
}
