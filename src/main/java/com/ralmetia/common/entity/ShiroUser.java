/*
 * Holds a user's login name together with profile, contact and account fields as one serializable
 * object. One constructor fills only the login and full name; the other two fill every profile
 * field, with or without extend1. Identity rests only on userName: equals, hashCode and toString
 * all use it. Two instances with different ids but the same login name are therefore equal and
 * collapse into one entry in hash sets.
 */
package com.ralmetia.common.entity;

import com.google.common.base.Objects;

import java.io.Serializable;

/***
 * 提供给shiro框架的user，作为安全管理器的bean传递。
 */
public class ShiroUser implements Serializable {
	private static final long serialVersionUID = -1373760761780840081L;
	public String id;// 用户编号
	/**
	 * Every constructor assigns userName, so this empty default is always replaced by the
	 * argument, which may be null.
	 */
	public String userName = "";// 登录名
	/**
	 * sex is the only private profile field. The rest are public and can be read or changed
	 * directly as well as through their accessors.
	 */
	private String sex;//用户性别
	public String fullName;// 姓名
	public String userLevel;// 用户级别
	public String email;//用户电子邮箱
	public String fixedNo;//固定电话
	public String mobileNo;//移动电话
	/**
	 * Login time and account expiry are kept as plain strings, and this class never parses them.
	 */
	public String lastLoginTime;//上次登录时间
	public int pwdExpiredDays;//密码过期剩余天数
	public String accoutExpiredEndtime;//帐号到期时间
	public int times;//允许用户登录的最大次数
	public String lastLoginIp;//上次登录的ip
	public String xtheme; // 用户使用的主题
	public String category; // 栏目权限
	public String owner;//所属组织机构 
	public String  extend1;//扩展字段
	
	/** Web用户登录时的信息 */
	public ShiroUser(String userName, String fullName) {
		this.userName = userName;
		this.fullName = fullName;
	}
	
	/***
	 * 无扩展字段的全参数构造
	 * @param id
	 * @param userName
	 * @param sex
	 * @param fullName
	 * @param userLevel
	 * @param email
	 * @param fixedNo
	 * @param mobileNo
	 * @param lastLoginTime
	 * @param pwdExpiredDays
	 * @param accoutExpiredEndtime
	 * @param times
	 * @param lastLoginIp
	 * @param xtheme
	 * @param category
	 * @param owner 所属单位
	 */
	public ShiroUser(String id, String userName,String sex,String fullName,String userLevel,String email,String fixedNo,String mobileNo,
			String lastLoginTime,int pwdExpiredDays,String accoutExpiredEndtime,int times,String lastLoginIp,String xtheme,String category,String owner) {
		// Same as the constructor below, except that extend1 stays null.
		this.id = id;
		this.userName = userName;
		this.sex=sex;
		this.fullName = fullName;
		this.userLevel=userLevel;
		this.email=email;
		this.fixedNo=fixedNo;
		this.mobileNo=mobileNo;
		this.lastLoginTime=lastLoginTime;
		this.pwdExpiredDays=pwdExpiredDays;
		this.accoutExpiredEndtime=accoutExpiredEndtime;
		this.times=times;
		this.lastLoginIp=lastLoginIp;
		this.xtheme=xtheme;
		this.category=category;
		this.owner = owner;
	}

	/**
	 * 有扩展字段的全参数构造
	 * @param id
	 * @param userName
	 * @param sex
	 * @param fullName
	 * @param userLevel
	 * @param email
	 * @param fixedNo
	 * @param mobileNo
	 * @param lastLoginTime
	 * @param pwdExpiredDays
	 * @param accoutExpiredEndtime
	 * @param times
	 * @param lastLoginIp
	 * @param xtheme
	 * @param category
	 * @param owner
	 * @param extend1
	 */
	public ShiroUser(String id, String userName,String sex,String fullName,String userLevel,String email,String fixedNo,String mobileNo,
			String lastLoginTime,int pwdExpiredDays,String accoutExpiredEndtime,int times,String lastLoginIp,String xtheme,String category,String owner,String extend1) {
		this.id = id;
		this.userName = userName;
		this.sex=sex;
		this.fullName = fullName;
		this.userLevel=userLevel;
		this.email=email;
		this.fixedNo=fixedNo;
		this.mobileNo=mobileNo;
		this.lastLoginTime=lastLoginTime;
		this.pwdExpiredDays=pwdExpiredDays;
		this.accoutExpiredEndtime=accoutExpiredEndtime;
		this.times=times;
		this.lastLoginIp=lastLoginIp;
		this.xtheme=xtheme;
		this.category=category;
		this.owner = owner;
		this.extend1 = extend1;
	}
	
	
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFixedNo() {
		return fixedNo;
	}

	public void setFixedNo(String fixedNo) {
		this.fixedNo = fixedNo;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public int getPwdExpiredDays() {
		return pwdExpiredDays;
	}

	public void setPwdExpiredDays(int pwdExpiredDays) {
		this.pwdExpiredDays = pwdExpiredDays;
	}
	
	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public String getAccoutExpiredEndtime() {
		return accoutExpiredEndtime;
	}

	public void setAccoutExpiredEndtime(String accoutExpiredEndtime) {
		this.accoutExpiredEndtime = accoutExpiredEndtime;
	}

	public String getLastLoginIp() {
		return lastLoginIp;
	}

	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getXtheme() {
		return xtheme;
	}

	public void setXtheme(String xtheme) {
		this.xtheme = xtheme;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * 返回登录名.
	 */
	@Override
	public String toString() {
		// A null userName makes this return null.
		return userName;
	}

	/**
	 * 重载hashCode,只计算userName;
	 */
	@Override
	public int hashCode() {
		// Guava's Objects.hashCode hashes userName as a one-element array, so a null userName
		// still gives a value instead of throwing, which matches the null handling in equals.
		return Objects.hashCode(userName);
	}

	/**
	 * 重载equals,只计算userName;
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison means a subclass instance never equals a plain ShiroUser, even
		// with the same userName, which keeps equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ShiroUser other = (ShiroUser) obj;
		// Two users whose userName are both null are equal; id and every other field are ignored.
		if (userName == null) {
			if (other.userName != null) {
				return false;
			}
		} else if (!userName.equals(other.userName)) {
			return false;
		}
		return true;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getExtend1() {
		return extend1;
	}

	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}
	
	
}
