package tech.belrovik.shuangkuai.api.model;

import java.io.Serializable;

/**
 * A schedule (任务规划) kept in the local schedule table. Times are in seconds; remindType indexes
 * R.array.alert_list and status is 0 open, 1 done. The time, remindType and status getters return 0 when
 * the value is missing.
 */
public class Schedule implements Serializable {
	private String id;
	private String title;
	private String remark;
	private Long schTime;
	private Long remindTime;
	private Integer remindType;
	private Integer status;
	private Long createAt;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Long getSchTime() {
		return schTime==null?(long)0:schTime;
	}
	public void setSchTime(Long schTime) {
		this.schTime = schTime;
	}
	public Long getRemindTime() {
		return remindTime==null?(long)0:remindTime;
	}
	public void setRemindTime(Long remindTime) {
		this.remindTime = remindTime;
	}
	public Integer getRemindType() {
		return remindType==null?0:remindType;
	}
	public void setRemindType(Integer remindType) {
		this.remindType = remindType;
	}
	public Integer getStatus() {
		return status==null?0:status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Long getCreateAt() {
		return createAt;
	}
	public void setCreateAt(Long createAt) {
		this.createAt = createAt;
	}
}
