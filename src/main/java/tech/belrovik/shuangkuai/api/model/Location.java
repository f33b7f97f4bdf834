package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A place from the map search. address may be "A,B".
 */
public class Location implements Serializable {
	private String name;
	private String address;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
