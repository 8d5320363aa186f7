package cn.com.prinofen.connect.model;

import android.content.SharedPreferences;

import java.util.Date;

/**
 * Login state stored as one marker-joined string under the "LoginInfo" key.
 */
public class LoginInfo extends SharedPrefsRecord {

	/** private static final delimiter */
	private static final String DELIMITER = "@xSplitMarkx@";
	private String userId;
	private String mobile;
	private String ticket;
	private Boolean loggedIn = false;
	
	/** 上次登录时间 */
	private Date lastLoginTime;
	
	/** 昵称 */
	private String nickname;
	
	/** 头像url */
	private String portraitUrl;

	/** OAuth token secret; the token itself is the ticket */
	private String tokenSecret;

	/**
	 * Return the user mobile.
	 * @return the mobile
	 */
	public final String getMobile() {
		return this.mobile;
	}

	/**
	 * Field order must match load: userId, mobile, ticket, loggedIn, lastLoginTime in epoch
	 * milliseconds, nickname, portraitUrl, tokenSecret. Null values are written as empty fields.
	 */
	@Override
	public final void save(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		String value = join(userId, mobile, ticket, String.valueOf(loggedIn),
				lastLoginTime == null ? null : String.valueOf(lastLoginTime.getTime()), nickname,
				portraitUrl, tokenSecret);
		editor.putString("LoginInfo", value);
		editor.commit();
	}

	/**
	 * Set if there's logged in.
	 * @param loggedIn the loggedIn to set
	 */
	public final void setLoggedIn(Boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * Set the logged mobile.
	 * @param mobile the mobile to set
	 */
	public final void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * 设置本地记录的上次登录时间
	 * @param lastLoginTime the lastLoginTime to set
	 */
	public final void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * Return the user id of the logged in user.
	 * @return the userId
	 */
	public final String getUserId() {
		return userId;
	}

	/**
	 * @param global SharedPreference instance
	 */
	@Override
	public final void load(SharedPreferences global) {
		String value = global.getString("LoginInfo", null);
		if (value != null) {
			// The delimiter has no regex metacharacters, so split matches it literally. The
			// trailing "." from join keeps an empty last field.
			String[] fields = value.split(DELIMITER);
			int i = 0;
			// Each step advances i and then rereads fields[i - 1]. An empty field loads as null,
			// mirroring how save writes null.
			this.userId = (fields[i++].length() == 0) ?
					null : fields[i - 1];
			this.mobile = (fields[i++].length() == 0) ?
					null : fields[i - 1];
			this.ticket = (fields[i++].length() == 0) ?
					null : fields[i - 1];
			// Any text other than "true", ignoring case, loads as false.
			this.loggedIn = Boolean.valueOf(fields[i++]);
			// Stored as milliseconds since the epoch, so "60000" loads as one minute after the
			// epoch.
			this.lastLoginTime = (fields[i] == null || fields[i++].length() == 0) ? null :
					new Date(Long.valueOf(fields[i - 1]).longValue());
			this.nickname = (fields[i++].length() == 0) ?
					null : fields[i - 1];
			this.portraitUrl = (fields[i++].length() == 0) ?
					null : fields[i - 1];
			this.tokenSecret = (fields[i++].length() == 0) ?
					null : fields[i - 1];
		}
	}

	/**
	 * @param userId the userId to set
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the lastLoginTime
	 */
	public final Date getLastLoginTime() {
		return lastLoginTime;
	}

	/**
	 * @param nickname the nickname to set
	 */
	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public final String getKey() {
		return "LoginInfo";
	}

	/**
	 * @param portraitUrl the portraitUrl to set
	 */
	public final void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	/**
	 * @return the nickname
	 */
	public final String getNickname() {
		return nickname;
	}

	/**
	 * @return the portraitUrl
	 */
	public final String getPortraitUrl() {
		return portraitUrl;
	}

	public final String getToken() {
		return ticket;
	}

	public final void setToken(String token) {
		this.ticket = token;
	}

	public final String getTokenSecret() {
		return tokenSecret;
	}

	public final void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

}
