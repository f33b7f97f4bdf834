package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * One tracking entry of an order. Only entries the user posted have an id, and only they can be
 * deleted.
 */
public class OrderStatus implements Serializable, Comparable<OrderStatus> {
	private Long id;
	private String time;
	private String context;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	/**
	 * Newest first. time is "yyyy-MM-dd HH:mm:ss", so the text order is the time order; entries
	 * without a time go last.
	 */
	@Override
	public int compareTo(OrderStatus another) {
		if (time == null) return another.time == null ? 0 : 1;
		if (another.time == null) return -1;
		return another.time.compareTo(time);
	}
}
