/*
 * Holds a login's user id and ticket; my_logout posts both so the server ends that ticket.
 */
package com.nornetia.gameplus.model;

public class LoginInfoModel {
	private String userid;
	private String ticket;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
