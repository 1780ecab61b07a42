/*
 * Holds one dependant row of table personShip: an id, the owning loginId, the relation and the
 * personShip value, each with a plain getter and setter.
 */
package com.jalvirel.injuries.bean;

/**
 * One dependant row of table personShip.
 */
public class PersonShip {
	private int id;
	private String loginId;
	private String rel;
	private String personShip;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getPersonShip() {
		return personShip;
	}

	public void setPersonShip(String personShip) {
		this.personShip = personShip;
	}
}
