/*
 * Sends the app's server requests through one shared HttpRequester and turns each reply into model
 * objects, lists, flags or raw strings. Every request URI comes from buildUri or buildUserUri,
 * which prefix the "connect.server" system property, or its default, to a relative path;
 * buildUserUri also formats an id into %1$s. login sets credentials on the requester, parses the
 * form-encoded token reply, and passes token, secret and user id to requester.setOAuth, so later
 * calls go through a requester holding that state. Most other methods read a UTF-8 JSON stream
 * with a model parser, or scan the reply text with CommonUtils.extractJsonValue for one status
 * value. Methods that call getUserId take the current user's id from the application's stored
 * login info, not from the userId field.
 */
package cn.com.prinofen.connect.api;

import android.content.Context;
import android.util.Log;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.error.ConnectException;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.error.ResponseException;
import cn.com.prinofen.connect.http.HttpRequester;
import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.model.BindingService;
import cn.com.prinofen.connect.model.Comment;
import cn.com.prinofen.connect.model.ConnectTarget;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.model.FeedComment;
import cn.com.prinofen.connect.model.Friend;
import cn.com.prinofen.connect.model.Honor;
import cn.com.prinofen.connect.model.LoginInfo;
import cn.com.prinofen.connect.model.Notice;
import cn.com.prinofen.connect.model.Photo;
import cn.com.prinofen.connect.model.ResponseParser;
import cn.com.prinofen.connect.model.StatusMessage;
import cn.com.prinofen.connect.model.TopicResult;
import cn.com.prinofen.connect.model.UserInfo;
import cn.com.prinofen.connect.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 各种API请求的详细代码
 */
public final class ConnectApi {

	/**
	 * Most request methods share the same error rules. An IOException becomes PrinofenException code
	 * 10, a bad URI becomes code 20, and malformed config values become code 50. A SocketException
	 * is only logged, so the method returns its starting value: null, false, an empty list or an
	 * unfilled model object.
	 */
	private Context context;
	/**
	 * Shared by all request methods. login stores credentials and OAuth values on it, so that
	 * state applies to every later call made through this same requester object.
	 */
	private HttpRequester requester;
	/**
	 * Set by the three-argument constructor and by login, and overwritten on each getUserId call.
	 * publishFeed reads this field directly instead of calling getUserId, so it sends whatever
	 * value was stored last.
	 */
	private String userId;

	/**
	 * Use this form when any method will call getUserId or reach the screen-size step of
	 * getSysConfig, because both need this Context.
	 */
	public ConnectApi(Context c, HttpRequester requester, String userId) {
		context = c;
		this.requester = requester;
		this.userId = userId;
	}

	/**
	 * Leaves context and userId null. getUserId needs a non-null context, so with this constructor
	 * only login and the methods that take every id as an argument have what they need.
	 */
	public ConnectApi(HttpRequester requester) {
		this.requester = requester;
	}

	/**
	 * 构造带用户ID的Uri
	 * 
	 * @param pathPattern
	 * @param userId
	 * @return
	 * @throws PrinofenException
	 */
	private static URI buildUserUri(final String pathPattern,
			final String... userId) throws PrinofenException {
		// The varargs array becomes the format arguments, and each pattern here uses only %1$s,
		// the first one. Example: "api/user/%1$s/feed.json" with "42" gives
		// "api/user/42/feed.json". A single null id formats as the text "null".
		String path = String.format(pathPattern, userId);
		URI uri = null;
		try {
			// The path is appended by plain concatenation, so the base value needs a trailing
			// slash, as the default has. An id containing characters the URI parser rejects, such
			// as a space, ends up as PrinofenException code 20.
			uri = new URI(System.getProperty("connect.server", "https://service.example/") + path);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new PrinofenException(20,
					e.getMessage(), "makeUri method");
		}
		return uri;
	}

	/**
	 * 获取登陆时保存的userId
	 */
	private String getUserId() {
		// Requires context to be the PrinofenConnectApplication instance; with the single-argument
		// constructor context is null. Each call re-reads the id from the stored login info and
		// overwrites the userId field, so that field follows the latest login.
		PrinofenConnectApplication c = (PrinofenConnectApplication) context;
		userId = c.getLoginInfo().getUserId();
		return userId;
	}

	/**
	 * 生成一个Uri
	 * 
	 * @param path
	 * @return
	 * @throws PrinofenException
	 */
	private static URI buildUri(String path) throws PrinofenException {
		URI uri = null;
		try {
			// Reads the same property and default as buildUserUri. The path is used unformatted,
			// so a % in it stays literal.
			uri = new URI(System.getProperty("connect.server", "https://service.example/") + path);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new PrinofenException(20,
					e.getMessage(), "makeUri method");
		}
		return uri;
	}

	/**
	 * 
	 * @param username
	 * @param password
	 * @return LoginInfo对象
	 */
	public final LoginInfo login(String username, String password)
			throws PrinofenException {

		// Created before the request, so if a SocketException is logged the caller still gets this
		// object, with every field unset.
		LoginInfo info = new LoginInfo();
		try {
			// 设置认证信息
			requester.setCredentials(username, password);
			// 获取服务器返回的oauth
			HttpEntity response = requester.fetch(buildUri("oauth/access_token"));
			// The reply is read as form-encoded text, not JSON. Example:
			// "oauth_token=a&oauth_token_secret=b&userid=7" splits into three pairs.
			String[] parameters = EntityUtils.toString(response).split("&");
			Map<String, String> mapResult = new HashMap<String, String>();
			for (String str : parameters) {
				// A pair without "=", or with an empty value, gives one element and is stored with
				// a null value: "portrait=" splits to ["portrait"]. A value that itself contains
				// "=" keeps only the part before its second "=", so "k=a=b" stores "a".
				String[] key_value = str.split("=");
				if (key_value.length > 1) {
					mapResult.put(key_value[0], key_value[1]);
				} else {
					mapResult.put(key_value[0], null);
				}
			}
			// Keys that are missing from the reply leave the matching LoginInfo fields null, and
			// these nulls are then passed on to setOAuth.
			info.setUserId(mapResult.get("userid"));
			info.setTokenSecret(mapResult.get("oauth_token_secret"));
			info.setToken(mapResult.get("oauth_token"));
			// 得到displayname
			String displayname = mapResult.get("displayname");
			// The single-argument URLDecoder.decode uses the platform default charset. It turns
			// "+" into a space and %xx escapes into bytes. It is only called when the key is
			// present, so a missing display name or portrait stays null.
			String nickName = displayname == null ? null : URLDecoder.decode(displayname);
			info.setNickname(nickName);
			info.setPortraitUrl(mapResult.get("portrait") == null ? null : URLDecoder.decode(mapResult.get("portrait")));
			// 得到userId
			userId = info.getUserId();
			// 设置AccessToken
			requester.setOAuth(info.getToken(), info.getTokenSecret(),
					info.getUserId());

		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			// SocketException must be caught before IOException, its superclass; in the reverse
			// order the compiler rejects this catch as unreachable.
			Log.d("login", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "login method");
		}
		return info;
	}

	/**
	 * 获得服务端平台系统设置
	 * 
	 * @return ConnectTarget对象
	 */
	public final ConnectTarget getSysConfig() throws PrinofenException {
		try {
			String path = "api/mobile/config";

			URI uri = buildUri(path);
			HttpEntity response = requester.fetch(uri);
			// Unlike login, every value here is URL-decoded when it is stored, so later code sees
			// decoded text.
			String[] parameters = EntityUtils.toString(response).split("&");
			Map<String, String> mapResult = new HashMap<String, String>();
			for (String str : parameters) {
				String[] key_value = str.split("=");
				if (key_value.length > 1) {
					mapResult
							.put(key_value[0], URLDecoder.decode(key_value[1]));
				} else {
					mapResult.put(key_value[0], null);
				}
			}
			// version is required. If it is absent, Integer.valueOf(null) throws
			// NumberFormatException, which the catch below turns into code 50.
			String version = mapResult.get("version");
			String changeLog = mapResult.get("changeLog");
			String startPageUrl = mapResult.get("startPageUrl");
			// 根据手机屏幕大小处理图片地址
			if (startPageUrl != null && !"".equals(startPageUrl)) {
				// Both entries of the returned array are passed to imageUrlForSize, which builds
				// the sized image address.
				int[] screenSize = CommonUtils.getScreenSize(context);
				startPageUrl = CommonUtils.imageUrlForSize(startPageUrl,
						screenSize[0], screenSize[1]);

			}
			URI downloadUrl = null;
			// downloadUrl stays null when the key is absent. A value the URI parser rejects
			// surfaces as code 50 with the download-address message.
			if (mapResult.containsKey("downloadUrl")) {
				downloadUrl = new URI(mapResult.get("downloadUrl"));
			}

			// This method has no SocketException branch, so a socket failure falls into the
			// IOException clause and becomes code 10 instead of being swallowed.
			return new ConnectTarget(Integer.valueOf(version),
					downloadUrl, changeLog, startPageUrl);
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getSysConfig method");
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new PrinofenException(50,
					e.getMessage(), "下载地址解析错误");
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new PrinofenException(50,
					e.getMessage(), "版本号下发错误");
		}
	}


	/**
	 * 上传图片
	 * 
	 * @param inputStream
	 *            图片数据流
	 * @return ResponseParser对象
	 */
	public final ResponseParser publishPhoto(InputStream inputStream)
			throws PrinofenException {
		// Stays null if a SocketException is only logged.
		ResponseParser response = null;
		try {
			// This method never closes inputStream; it only hands it to requester.upload. The
			// caller keeps ownership of the stream.
			HttpEntity entity = requester.upload(
					buildUri("api/photo.json"), inputStream);
			JsonReader reader = new JsonReader(new InputStreamReader(
					entity.getContent(), "UTF-8"));
			// Photo.class tells ResponseParser which model type to build from the reply.
			response = new ResponseParser(reader, Photo.class);
			reader.close();
		} catch (ResponseException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "publishPhoto method");
		} catch (ConnectException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "publishPhoto method");
		} catch (SocketException e) {
			Log.d("publishPhoto", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "publishPhoto method");
		}
		return response;
	}

	/**
	 * 发表说说(可以用于：图片地址上传成功后，提交到服务器保存)
	 * 
	 * @param feedcontent
	 *            说说内容
	 * 
	 * @param synctoservices
	 *            绑定好的服务的ID，多个间用逗号分开
	 * 
	 * @param image_permalink
	 *            原始图
	 * @param image_thumbnail
	 *            小图
	 * @param image_url
	 *            中图
	 * 
	 * @return ResponseParser对象
	 */
	public final ResponseParser publishFeed(String feedcontent,
			String synctoservices, String image_permalink,
			String image_thumbnail, String image_url) throws PrinofenException {
		ResponseParser response = null;
		try {
			// feedcontent is always sent, even when null. The three image fields and
			// synctoservices are added only when non-null, so the server never sees them as empty
			// keys.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("feedcontent", feedcontent));
			if (synctoservices != null) {
				params.add(new BasicNameValuePair("synctoservices",
						synctoservices));
			}
			if (image_permalink != null) {
				params.add(new BasicNameValuePair("image_permalink",
						image_permalink));
			}
			if (image_thumbnail != null) {
				params.add(new BasicNameValuePair("image_thumbnail",
						image_thumbnail));
			}
			if (image_url != null) {
				params.add(new BasicNameValuePair("image_url", image_url));
			}
			// Uses the userId field, not getUserId(). With the single-argument constructor and no
			// login, the path becomes "api/user/null/feedstatus.json".
			HttpEntity entity = requester.postForm(
					buildUserUri("api/user/%1$s/feedstatus.json", userId),
					params);
			JsonReader reader = new JsonReader(new InputStreamReader(
					entity.getContent(), "UTF-8"));
			// Feed.class makes ResponseParser build a Feed from the reply.
			response = new ResponseParser(reader, Feed.class);
			reader.close();
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("publishFeed", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "publishFeed method");
		}
		return response;
	}

	/**
	 * 获取对我的评论
	 * 
	 * @param count
	 * @param offset
	 * @param flag
	 *            与offset二者其一，offset为时间偏移量，flag为评论的摘要代码
	 * @param newComment
	 *            是否是新评论
	 * @return List<FeedComment>对象集合
	 */

	public final List getCommentMeList(int count, long offset, String flag,
			boolean newComment) throws PrinofenException {
		// Returned empty if a SocketException is only logged.
		List list = new ArrayList();
		try {

			JsonReader jsonReader = null;

			// The inner try handles PrinofenException and SocketException. Any other IOException,
			// including one from close, escapes to the outer catch and becomes code 10.
			try {
				HttpEntity entity = null;
				// There are three request shapes. When newComment is true only flag is sent. When
				// offset > 0, offset and count are sent. Otherwise only count is sent. Example:
				// count 20, offset 0, newComment false gives ?count=20. An offset of zero or below
				// counts as the first page.
				if (newComment) {// 需要新评论
					entity = requester.getQueryPairs(
							buildUserUri("api/user/%1$s/comments.json",
									getUserId()), new BasicNameValuePair(
									"flag", flag));
				} else {// 需要所有评论
					if (offset > 0) {// 不是第一次请求,offset不为0
						entity = requester.getQueryPairs(
								buildUserUri("api/user/%1$s/comments.json",
										getUserId()), new BasicNameValuePair(
										"offset", String.valueOf(offset)),
								new BasicNameValuePair("count", String
										.valueOf(count)));
					} else {// 第一次请求,offset为0
						entity = requester.getQueryPairs(
								buildUserUri("api/user/%1$s/comments.json",
										getUserId()), new BasicNameValuePair(
										"count", String.valueOf(count)));
					}
				}
				jsonReader = new JsonReader(new InputStreamReader(entity
						.getContent(), "UTF-8"));
				// Replaces the empty starting list with the parsed one.
				list = FeedComment.parseComments(jsonReader);
				jsonReader.close();
			} catch (PrinofenException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketException e) {
				Log.d("getCommentMeList", "***" + e.getMessage());
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getCommentMeList method");
		}
		return list;

	}

	/**
	 * 获取我朋友的说说列表
	 * 
	 * @param offset
	 *            偏移量
	 * @return List<Feed>对象集合
	 */
	public final List getFriendsFeeds(String offset) throws PrinofenException {
		List list = new ArrayList();
		try {
			JsonReader jsonReader = null;

			try {
				HttpEntity entity = null;
				// A null offset means the first page. Both branches always ask for 20 items.
				if (offset == null) {// 第一次请求,offset为null
					entity = requester.getQueryPairs(
							buildUserUri("api/user/%1$s/newsfeed.json",
									getUserId()), new BasicNameValuePair(
									"count", String
											.valueOf(20)));
				} else {
					entity = requester.getQueryPairs(
							buildUserUri("api/user/%1$s/newsfeed.json",
									getUserId()), new BasicNameValuePair(
									"offset", String.valueOf(offset)),
							new BasicNameValuePair("count", String
									.valueOf(20)));
				}
				jsonReader = new JsonReader(new InputStreamReader(entity
						.getContent(), "UTF-8"));
				list = Feed.parseFeeds(jsonReader);
				jsonReader.close();
			} catch (PrinofenException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketException e) {
				Log.d("getFriendsFeeds", "***" + e.getMessage());
			}
		} catch (IOException e) {
			// Unlike most methods, the message text here is a general network-error text rather
			// than the method name.
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "网络异常");
		}
		return list;
	}

	/**
	 * 获得说说的评论
	 * 
	 * @param offset
	 *            评论的的偏移时间
	 * @return List<Comment>对象集合
	 */
	public final List getCommentListForFeed(
			String hisUserId, long offset) throws PrinofenException {
		List list = new ArrayList();
		try {
			JsonReader jsonReader = null;

			try {
				// hisUserId fills %1$s. count is always 20 and offset is always sent, including 0,
				// because this method has no first-page branch.
				HttpEntity entity = requester
						.getQueryPairs(buildUserUri(
								"api/user/%1$s/feedcomment.json", hisUserId),
								new BasicNameValuePair("count", String
										.valueOf(20)),
								new BasicNameValuePair("offset", String
										.valueOf(offset)));
				jsonReader = new JsonReader(new InputStreamReader(entity
						.getContent(), "UTF-8"));
				list = Comment.parseList(jsonReader);
				jsonReader.close();
			} catch (PrinofenException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketException e) {
				Log.d("getCommentListForFeed", "***" + e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getCommentListForFeed method");
		}
		return list;
	}

	/**
	 * 获取用户的所有说说,俗称TA的说说
	 * 
	 * @param hisUserId
	 *            该用户的ID
	 * @param offset
	 *            偏移量,第一次请求为null
	 * @param page
	 *            请求条数
	 * @return List<Feed>对象集合
	 */
	public final List getUserFeeds(
			String hisUserId, String offset, int page) throws PrinofenException {
		List list = new ArrayList();
		try {

			try {
				HttpEntity entity = null;
				// page is sent as count. offset is added only when it is non-null, so a null
				// offset requests the first page.
				if (offset != null) {
					entity = requester.getQueryPairs(
							buildUserUri("api/user/%1$s/feed.json", hisUserId),
							new BasicNameValuePair("offset", String
									.valueOf(offset)), new BasicNameValuePair(
									"count", String.valueOf(page)));
				} else {
					entity = requester.getQueryPairs(
							buildUserUri("api/user/%1$s/feed.json", hisUserId),
							new BasicNameValuePair("count", String
									.valueOf(page)));
				}

				JsonReader jsonReader = new JsonReader(new InputStreamReader(
						entity.getContent(), "UTF-8"));
				list = Feed.parseFeeds(jsonReader);
				jsonReader.close();
			} catch (PrinofenException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketException e) {
				Log.d("getUserFeeds", "***" + e.getMessage());
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getUserFeeds method");
		}
		return list;
	}

	/**
	 * 得到关于我的说说列表，俗称的@我
	 * 
	 * @param flag
	 *            与offset二者其一，offset为时间偏移量，flag为较新的说说标记
	 * @param offset
	 *            偏移量,第一次请求为null
	 * @param count
	 *            请求条数
	 * @param newMessage
	 * @return List<Feed> 对象集合
	 */
	public final List getAtMeFeeds(String flag, String offset,
			int count, boolean newMessage) throws PrinofenException {
		List list = new ArrayList();
		try {
			JsonReader jsonReader = null;

			try {
				HttpEntity entity = null;
				// flag alone is sent for new items. Otherwise offset plus count, or count alone on
				// the first request, mirroring getCommentMeList but testing offset for null.
				if (newMessage) {// 需要新说说
					entity = requester.getQueryPairs(buildUserUri(
							"api/user/%1$s/mentions.json", getUserId()),
							new BasicNameValuePair("flag", flag));
				} else {// 需要所有说说
					if (offset != null) {// 不是第一次请求,offset不为null
						// This is the only method that runs offset through URLEncoder.encode, with
						// the platform default charset, before it becomes a pair value.
						entity = requester.getQueryPairs(buildUserUri(
								"api/user/%1$s/mentions.json", getUserId()),
								new BasicNameValuePair("offset", URLEncoder
										.encode(offset)), new BasicNameValuePair(
										"count", String.valueOf(count)));
					} else {// 第一次请求,offset为null
						entity = requester.getQueryPairs(buildUserUri(
								"api/user/%1$s/mentions.json", getUserId()),
								new BasicNameValuePair("count", String
										.valueOf(count)));
					}

				}
				jsonReader = new JsonReader(new InputStreamReader(entity
						.getContent(), "UTF-8"));
				list = Feed.parseFeeds(jsonReader);
				jsonReader.close();
			} catch (PrinofenException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketException e) {
				Log.d("getAtMeFeeds", "***" + e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getAtMeFeeds method");
		}
		return list;
	}

	/**
	 * 发表评论,回复评论
	 * 
	 * @param feedId
	 *            当前被评说说
	 * @param feedUserId
	 *            对方用户ID
	 * @param content
	 *            评论内容
	 * @return boolean 发表评论成功与否
	 */
	public final boolean publishComment(String feedId,
			String feedUserId, String content) throws PrinofenException {
		boolean commentSuccess = false;
		try {
			// %1$s is filled with feedId, not a user id. sync is always "1".
			HttpEntity entity = requester.postPairs(buildUserUri(
					"api/user/%1$s/updatecomment.json", feedId),
					new BasicNameValuePair("feedid", feedId),
					new BasicNameValuePair("content", content),
					new BasicNameValuePair("userid", feedUserId),
					new BasicNameValuePair("sync", "1"));
			String result = EntityUtils.toString(entity);
			String success = CommonUtils.extractJsonValue(result, "Created");
			// Returns true only when the reply's "Created" value is exactly the text "true". A
			// missing key, another value or a logged SocketException all give false.
			if (success != null && success.equals("true")) {
				commentSuccess = true;
			}
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("publishComment", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "publishComment method");
		}
		return commentSuccess;
	}

	/**
	 * 通知类API<br>
	 * 处理好友添加请求
	 * 
	 * @param accept
	 *            是否接受
	 * @param buddyid
	 *            该请求的提出者用户的Id
	 * @return boolean 是或否成功
	 */
	public final boolean sendBuddyInvite(boolean accept, int buddyid)
			throws PrinofenException {
		String reply = null;
		try {
			// accept maps to status "2" and a refusal to "3". The message pair is always "hello".
			HttpEntity entity = requester.postPairs(
					buildUserUri("api/user/%1$s/buddyinvite.json",
							getUserId()), new BasicNameValuePair("buddyid",
							String.valueOf(buddyid)), new BasicNameValuePair("status",
							(accept ? "2" : "3")), new BasicNameValuePair(
							"message", "hello"));
			reply = EntityUtils.toString(entity);
			String success = CommonUtils.extractJsonValue(reply, "status");
			// Success needs the "status" value to equal "true". Any other reply falls through to
			// false.
			if (success != null && success.equals("true")) {
				return true;
			}
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("handlerNotice", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "handlerNotice method");
		}
		return false;
	}

	/**
	 * 获得当前活动状态
	 * 
	 * @return @link StatusMessage
	 */
	public final StatusMessage getCurrentStatusMessage() throws PrinofenException {
		// Stays null on a logged SocketException. There is no PrinofenException catch, so a URI
		// error from buildUri passes straight to the caller. The IOException text reuses
		// "getSysConfig method".
		StatusMessage msg = null;
		try {
			HttpEntity entity = requester.fetch(buildUri("api/message.json"));
			JsonReader reader = new JsonReader(new InputStreamReader(entity
					.getContent(), "UTF-8"));
			msg = new StatusMessage(reader);
			reader.close();
		} catch (SocketException e) {
			Log.d("getCurrentStatusMessage", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getSysConfig method");
		}
		return msg;

	}

	/**
	 * 收藏说说
	 * 
	 * @param feedId
	 *            说说id
	 * @return boolean
	 */
	public final boolean publishFavFeed(String feedId) throws PrinofenException {
		boolean isSuccess = false;
		try {
			// Posts an empty pair array, so the feed id in the path is the only data sent.
			HttpEntity entity = requester.postPairs(buildUserUri(
					"api/user/%1$s/feedfavour.json", feedId),
					new NameValuePair[0]);
			String result = EntityUtils.toString(entity);

			String success = CommonUtils.extractJsonValue(result, "states");
			// Success here is "states" equal to "200", a different key and value from
			// publishComment.
			if (success != null && success.equals("200")) {
				isSuccess = true;
			}
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("publishFavFeed", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "publishFav method");
		}
		return isSuccess;
	}

	/**
	 * 发表转发<br>
	 * 发表独立的转发信息<br>
	 * 
	 * <br>
	 * 
	 * @param feedId
	 *            原始feedid
	 * @param content
	 *            要发表的转发信息内容
	 * 
	 * @return ResponseParser对象
	 */
	public final ResponseParser publishForward(String feedId,
			String content) throws PrinofenException {
		ResponseParser response = null;
		try {
			// feedId fills the path. content and sync "1" travel as post pairs.
			HttpEntity entity = requester.postPairs(buildUserUri(
					"api/user/%1$s/feedforward.json", feedId),
					new BasicNameValuePair("content", content),
					new BasicNameValuePair("sync", "1"));
			JsonReader reader = new JsonReader(new InputStreamReader(
					entity.getContent(), "UTF-8"));
			response = new ResponseParser(reader, Feed.class);
			reader.close();
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("publishForward", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "publishForward method");
		}
		return response;
	}

	/**
	 * 获得用户信息
	 * 
	 * @return UserInfo对象
	 */
	public final UserInfo getUserInfo(String hisUserId) throws PrinofenException {
		// Created up front and filled by parse, so a logged SocketException returns an unfilled
		// UserInfo rather than null.
		UserInfo info = new UserInfo();
		try {
			HttpEntity entity = requester.fetch(buildUserUri(
					"api/user/%1$s.json", hisUserId));

			// 解析服务端返回结果
			JsonReader jsr = new JsonReader(new InputStreamReader(entity
					.getContent(), "UTF-8"));
			info.parse(jsr);
			jsr.close();
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("getUserInfo", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getUserInfo method");
		}
		return info;
	}

	/**
	 * 获得话题信息
	 * 
	 * @param offset
	 *            偏移量
	 * @param title
	 *            话题标题
	 * @return TopicResult
	 */
	public final TopicResult getTopicFeeds(String offset,
			String title) throws PrinofenException {
		TopicResult topic = new TopicResult();
		try {
			HttpEntity entity = null;
			// title and count 20 are sent on both branches. offset is added only after the first
			// page. The path uses the current user's id from getUserId.
			if (offset == null) {
				// 首次请求话题
				entity = requester.getQueryPairs(buildUserUri(
						"api/user/%1$s/topiclist.json", getUserId()),
						new BasicNameValuePair("title", title),
						new BasicNameValuePair("count", String
								.valueOf(20)));
			} else {
				// 非首次
				entity = requester.getQueryPairs(buildUserUri(
						"api/user/%1$s/topiclist.json", getUserId()),
						new BasicNameValuePair("offset", String
								.valueOf(offset)), new BasicNameValuePair(
								"title", title), new BasicNameValuePair("count",
								String.valueOf(20)));
			}
			JsonReader jsonReader = new JsonReader(new InputStreamReader(entity
					.getContent(), "UTF-8"));
			// 解析对应的说说列表
			topic.parse(jsonReader);
			jsonReader.close();
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("getTopicFeeds", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "网络异常");
		}
		return topic;
	}

	/**
	 * 获取好友列表
	 * 
	 * @param userId
	 *            用户的id
	 * @return List<Friend>对象集合
	 */
	public final List getFriends(String userId) throws PrinofenException {
		// The userId parameter shadows the field. The path uses the argument, and the field is
		// left unchanged.
		List list = new ArrayList();
		try {

			JsonReader jsonReader = null;

			try {
				HttpEntity entity = null;
				entity = requester.fetch(buildUserUri(
						"api/user/%1$s/buddy.json", userId));
				jsonReader = new JsonReader(new InputStreamReader(entity
						.getContent(), "UTF-8"));
				list = Friend.parseList(jsonReader);
				jsonReader.close();
			} catch (PrinofenException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketException e) {
				Log.d("getFriends", "***" + e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getFriends method");
		}
		return list;

	}

	/**
	 * 添加好友<br>
	 * 
	 * @param buddyId
	 *            要添加的用户的Id
	 * @param message
	 *            附加消息
	 * @return 服务端返回的states
	 */
	public final String addFriend(String buddyId, String message)
			throws PrinofenException {
		// Every catch branch either assigns states or throws, which the compiler requires before
		// the return.
		String states;
		try {
			HttpEntity entity = requester.postPairs(buildUserUri(
					"api/user/%1$s/addbuddy.json", getUserId()),
					new BasicNameValuePair("buddyid", buddyId),
					new BasicNameValuePair("message", message));
			String reply = EntityUtils.toString(entity);
			// Returns the raw "states" text, or null when the key is missing. The caller
			// interprets it.
			states = CommonUtils.extractJsonValue(reply, "states");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			states = null;
		} catch (SocketException e) {
			Log.d("handlerAddFriend", "***" + e.getMessage());
			states = null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "handlerAddFriend method");
		}
		return states;
	}

	/**
	 * 获得服务列表中绑定的服务
	 * 
	 * @param type
	 *            服务类型
	 * @return List<BindingService>对象集合
	 */
	public final List getBindingServices(String type) throws PrinofenException {

		List list = new ArrayList();
		try {
			JsonReader jsonReader = null;
			try {
				HttpEntity entity = null;
				// type is passed unchanged as a query pair.
				entity = requester.getQueryPairs(buildUserUri(
						"api/user/%1$s/services.json", getUserId()),
						new BasicNameValuePair("type", type));
				jsonReader = new JsonReader(new InputStreamReader(entity
						.getContent(), "UTF-8"));
				list = BindingService.parseList(jsonReader);
				jsonReader.close();
			} catch (PrinofenException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketException e) {
				Log.d("getBindingServices", "***" + e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getBindingServices method");
		}
		return list;
	}

	/**
	 * 获得勋章表
	 * 
	 * @param userId
	 *            用户的id(可为空)
	 * @return List<Honor>对象集合
	 */
	public final List getHonorList(String userId) throws PrinofenException {
		List list = new ArrayList();
		try {
			JsonReader jsonReader = null;
			try {
				HttpEntity entity = null;
				// A null argument means the current user, whose id comes from getUserId. Any other
				// value is used as given. The parameter shadows the field.
				if (userId == null) {
					// 查看自己的勋章
					entity = requester.fetch(buildUserUri(
							"api/user/%1$s/medal.json", getUserId()));
				} else {
					// 查看他人的勋章
					entity = requester.fetch(buildUserUri(
							"api/user/%1$s/medal.json", userId));
				}
				jsonReader = new JsonReader(new InputStreamReader(entity
						.getContent(), "UTF-8"));
				list = Honor.parseList(jsonReader);
				jsonReader.close();
			} catch (PrinofenException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketException e) {
				Log.d("getHonorList", "***" + e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getHonorList method");
		}
		return list;

	}

	/**
	 * 判断用户之间是否有好友关系
	 * 
	 * @param hisUserId
	 *            另外一个用户Id
	 * @return 是否是朋友
	 */
	public final boolean isFriend(String hisUserId) throws PrinofenException {
		String exist;
		try {
			HttpEntity entity = requester.getQueryPairs(
					buildUserUri("api/user/%1$s/existsbuddy.json",
							getUserId()), new BasicNameValuePair("buddyid",
							hisUserId));
			String reply = EntityUtils.toString(entity);
			exist = CommonUtils.extractJsonValue(reply, "states");

			// Returns true only when "states" equals "200". A missing key, any other value or a
			// logged SocketException all give false.
			if (exist != null && exist.equals("200")) {
				return true;
			}

		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("isFriend", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "isFriend method");
		}
		return false;

	}

	/**
	 * 删除好友<br>
	 * 
	 * @param buddyIds
	 *            要删除的用户的Id
	 * @return 是否删除成功
	 */
	public final boolean removeFriend(String buddyIds) throws PrinofenException {
		boolean rmSuccess = false;
		String result = null;
		try {
			// buddyIds is sent as a single "buddyids" pair, with no splitting on this side.
			HttpEntity entity = requester.postPairs(buildUserUri(
					"api/user/%1$s/deletebuddy.json", getUserId()),
					new BasicNameValuePair("buddyids", buddyIds));
			result = CommonUtils.extractJsonValue(EntityUtils
					.toString(entity), "states");
			// 如果成功：{"states":"200"}
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("RemoveFriend", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "RemoveFriend method");
		}
		// Checked after the try, so a logged SocketException leaves result null and the method
		// returns false.
		if (result != null && result.equals("200")) {
			rmSuccess = true;
		}

		return rmSuccess;
	}

	/**
	 * 得到单个说说
	 * 
	 * @param feedId
	 *            说说id
	 * @return @link Feed
	 */
	public final Feed getSingleFeed(String feedId) throws PrinofenException {
		Feed feed = null;
		try {
			// feedId fills %1$s. A single Feed is built straight from the reader, and null is
			// returned on a logged SocketException.
			HttpEntity entity = requester.fetch(buildUserUri(
					"api/user/%1$s/feedone.json", feedId));
			JsonReader jsonReader = new JsonReader(new InputStreamReader(entity
					.getContent(), "UTF-8"));
			feed = new Feed(jsonReader);
			jsonReader.close();
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("getSingleFeed", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getSingleFeed method");
		}

		return feed;

	}

	/**
	 * 绑定服务
	 * 
	 * @param serviceId
	 * @param name
	 * @param pwd
	 * @return ResponseParser
	 */
	public final ResponseParser bindService(String serviceId,
			String name, String pwd) throws PrinofenException {
		ResponseParser response = null;
		try {
			// Uses a path with no id. The service id, username and password all go as post pairs.
			HttpEntity entity = requester.postPairs(
					buildUri("api/bindservice.json"),
					new BasicNameValuePair("serviceid", serviceId),
					new BasicNameValuePair("username", name),
					new BasicNameValuePair("password", pwd));
			JsonReader reader = new JsonReader(new InputStreamReader(entity
					.getContent(), "UTF-8"));
			response = new ResponseParser(reader, BindingService.class);
			reader.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			Log.d("bindingService", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getSysConfig method");
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		}
		return response;
	}

	/**
	 * 解除绑定服务
	 * 
	 * @param serviceId
	 * @return
	 */
	public final String unbindService(String serviceId) throws PrinofenException {
		String result = null;
		HttpEntity entity;
		// Unlike the other methods, an IOException here is only printed and null is returned. Only
		// a URI error from buildUri reaches the caller as PrinofenException.
		try {
			entity = requester.postPairs(
					buildUri("api/unbindservice.json"),
					new BasicNameValuePair("serviceid", serviceId));
			// Returns the raw "Created" value as text, or null when the key is missing or the
			// request failed.
			result = CommonUtils.extractJsonValue(EntityUtils.toString(entity),
					"Created");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			Log.d("unBindingService", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获得最新的说说
	 * 
	 * @param offset
	 * @return List
	 */
	public final List getNewFeeds(String offset) throws PrinofenException {
		List list = new ArrayList();
		try {
			JsonReader jsonReader = null;

			HttpEntity entity = null;
			// offset is sent as given, with no first-page branch. This method uses a single try,
			// so SocketException and IOException are handled at one level.
			entity = requester.getQueryPairs(buildUserUri(
					"api/user/%1$s/feednew.json", getUserId()),
					new BasicNameValuePair("offset", offset));
			jsonReader = new JsonReader(new InputStreamReader(entity
					.getContent(), "UTF-8"));
			list = Feed.parseFeeds(jsonReader);
			jsonReader.close();
		} catch (PrinofenException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			Log.d("getNewFeeds", "***" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getNewFeeds method");
		}
		return list;
	}

	/**
	 * 获得最新的好友申请
	 * 
	 * @param notice
	 * @return list
	 */
	public final List getNotices(String notice) throws PrinofenException {
		List list = new ArrayList();
		try {
			JsonReader jsonReader = null;
			HttpEntity entity = null;
			try {
				// Any non-null notice, whatever its text, sends flag=1. Only null asks for page 1
				// with pagesize 20.
				if (notice != null) {
					entity = requester.getQueryPairs(buildUserUri(
							"api/user/%1$s/buddyrequest.json", getUserId()),
							new BasicNameValuePair("flag", String.valueOf(1)));
				} else {
					entity = requester.getQueryPairs(buildUserUri(
							"api/user/%1$s/buddyrequest.json", getUserId()),
							new BasicNameValuePair("page", String.valueOf(1)),
							new BasicNameValuePair("pagesize", String
									.valueOf(20)));
				}
				jsonReader = new JsonReader(new InputStreamReader(entity
						.getContent(), "UTF-8"));
				// Notice.parseList replaces the empty starting list. That empty list is what is
				// returned if a SocketException is only logged.
				list = Notice.parseList(jsonReader);
				jsonReader.close();
			} catch (PrinofenException e) {
				e.printStackTrace();
				throw e;
			} catch (SocketException e) {
				Log.d("getNotices", "***" + e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.CONNECT_ERROR,
					e.getMessage(), "getNotices method");
		}
		return list;
	}

}
