/*
 * Wraps the portal server's endpoints for the Android client. Each public method builds a string
 * parameter map, posts it through one static HttpClient, and turns the JSON reply into model
 * objects, a Page, a JSONResult, or a TaskResultException carrying the server's msg when success
 * is false. Login is the stateful path: doLogon hands the credentials to the shared client as its
 * default auth map, fills the static user, and saves the raw reply and password to default
 * SharedPreferences so getUser can rebuild the user later. The client is created by the
 * constructor, so an instance must exist before any method that reaches the server.
 */
package com.velridex.android.mms.portal.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.HttpResponseException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.http.HttpClient;
import com.velridex.android.base.http.HttpResponse;
import com.velridex.android.base.util.NullUtils;
import com.velridex.android.base.util.Page;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.util.Array;
import com.velridex.android.mms.portal.util.Constant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry no state of their own; both the HTTP client and the logged-in user live in
 * static fields, so every MmsPortal in the process sees the same session.
 */
public class MmsPortal {
	/**
	 * Log tag for the debug lines written before a JSON parse failure is rethrown.
	 */
	private static final String TAG = "OssMms";

	/**
	 * Shared by all instances and replaced each time the constructor runs, so the credentials set
	 * by loginSuccess belong to whichever client was created most recently.
	 */
	private static HttpClient client;
	/**
	 * The current session user, set by loginSuccess and read by getUser; null until a login
	 * succeeds or a saved login is replayed.
	 */
	public static User user;

	/**
	 * Creating a second portal swaps in a fresh client, which starts without the auth map that an
	 * earlier login put on the previous one.
	 */
	public MmsPortal() {
		client = new HttpClient();
	}

	/**
	 * 根据用户名、密码登录posms系统
	 * 
	 * @throws HttpResponseException
	 * @throws TaskResultException
	 */
	public JSONObject doLogon(String logonCode, String password, String imsi,
			boolean bindImsi, Context context, long readTime)
			throws HttpException, IOException, TaskResultException {
		// Cleared first so a login that fails before loginSuccess runs leaves no earlier user in
		// place. Because loginSuccess assigns user before it loops over the systems, an exception
		// inside that loop leaves user set with only the apps added so far.
		user = null;
		Map<String, String> params = new HashMap<String, String>();

		params.put("loginCode", logonCode);
		params.put("password", password);
		params.put("imsi", imsi);
		// The server takes the flag as text, so true becomes "1" and false becomes "0".
		if (bindImsi) {
			params.put("bindImsi", "1");
		} else {
			params.put("bindImsi", "0");
		}
		params.put("client", context.getPackageName());
		// Sends this app's versionCode; any failure while reading the package info, for example a
		// missing package, falls back to "0" instead of aborting the login.
		try {
			params.put("version",
					Integer.toString(context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode));
		} catch (Exception e) {
			params.put("version", "0");
		}
		params.put("readTime", String.valueOf(readTime));

		// A network or HTTP failure here comes out as IOException or HttpException, before any
		// JSON is inspected.
		HttpResponse rp = client.post(Constant.URL.LOGON, params);
		JSONObject jsonObject = rp.asJSONObject();

		// A reply with success false becomes a TaskResultException carrying the server's msg. That
		// exception is not a JSONException, so it passes through the catch below unchanged. A
		// reply that lacks success or msg, or fails inside loginSuccess, ends up as an
		// HttpResponseException instead.
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			// 登录成功
			loginSuccess(jsonObject, password);
			saveLoginInfo(jsonObject, password, context);
			return jsonObject;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * Turns the record of a login reply into session state: it registers loginCode, the given
	 * password and a fixed loginType of "3" as the shared client's default auth map, builds the
	 * static User, then issues one SCORE request per system listed in tmmsWorkerMobileRelaDtos to
	 * attach a star rank and a rater count to each AuthApp. getUser also calls it with the stored
	 * reply, so replaying a saved login makes these network requests too.
	 */
	private void loginSuccess(JSONObject jsonObject, String password)
			throws JSONException {
		try {
			JSONObject record = jsonObject.getJSONObject("record");
			// 修改authcode
			Map<String, String> authMap = new HashMap<String, String>();
			authMap.put("loginCode", record.getString("loginCode"));
			authMap.put("password", password);
			authMap.put("loginType", "3");
			client.setDefaultAuthMap(authMap);
			// 设置用户信息
			user = new User(record.getString("loginCode"),
					record.getString("staffName"), password,
					record.getString("companyId"));
			// voteNum is required and throws when it is absent. dayLoginTimes and isBindImsi use
			// optInt, so a missing value reads as 0, and an isBindImsi of 0 leaves the user
			// unbound.
			user.setVoteNum(record.getInt("voteNum"));
			user.setLoginCount(record.optInt("dayLoginTimes"));
			// 是否绑定 imsi，动态更新
			if (record.optInt("isBindImsi") == 1)
				user.setBindImsi(true);
			else
				user.setBindImsi(false);
			// 有哪些可用系统
			JSONArray systems = record
					.getJSONArray("tmmsWorkerMobileRelaDtos");
			// getJSONArray throws when the key is absent, so a login reply without the systems
			// list fails as a whole; an empty list simply leaves authApps empty.
			if (systems != null && systems.length() > 0) {
				for (int i = 0; i < systems.length(); i++) {
					JSONObject json = systems.getJSONObject(i);
					AuthApp authApp = new AuthApp(json.getString("relaType"),
							json.getString("relaMoblieLoginCode"));
					Map<String, String> params = new HashMap<String, String>();
					// The app's package name is sent as applicationId. saveRank uses the same
					// SCORE URL, but without a point value, as it is here, the reply is read as
					// that app's score summary.
					params.put("applicationId", authApp.getPkgName());
					JSONObject scoreResult = client.post(Constant.URL.SCORE,
							params).asJSONObject();
					// When the score lookup reports failure, rank and personNum are left unset,
					// but the app is still added. For example, an avgscore of "3.6" becomes rank 3
					// through getRank.
					if (scoreResult.getBoolean("success")) {
						authApp.setRank(getRank(scoreResult.getJSONObject("record").getString("avgscore")));
						authApp.setPersonNum(scoreResult.getJSONObject("record").getInt("personnum"));
					}
					authApp.setAppName(json.getString("sysName"));
					user.getAuthApps().add(authApp);
				}
			}
			// Sorting uses AuthApp's own compareTo, so the order of user.getAuthApps() follows
			// that type and not the order in the server's array.
			Collections.sort(user.getAuthApps());
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception, network errors from the SCORE calls included, is folded into a
			// JSONException carrying only the message. doLogon then rethrows it as
			// HttpResponseException, and getUser prints it and returns whatever user holds.
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Keeps the whole login reply under "loginjson" and the password under "loginpwd". These are
	 * the two keys getUser reads back, so renaming either one breaks restoring the user after a
	 * restart.
	 */
	private void saveLoginInfo(JSONObject jsonObject, String password,
			Context context) {
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("loginjson", jsonObject.toString());
		editor.putString("loginpwd", password);
		// commit writes synchronously and its boolean result is ignored, so a failed write leaves
		// no trace here.
		editor.commit();
	}

	/**
	 * 根据用户手机号与客户imsi，找到对应的登录密码
	 * 
	 * @throws HttpResponseException
	 * @throws TaskResultException
	 */
	public String findLoginPass(String loginPhone, String imsi,
			Context context) throws HttpException, IOException,
			TaskResultException {
		// Asks the server for the login password tied to a phone number and IMSI. On success it
		// returns record as text through optString, which gives the library default instead of
		// throwing when record is absent.
		Map<String, String> params = new HashMap<String, String>();

		params.put("operType", "getImsiPwd");
		params.put("loginPhone", loginPhone);
		params.put("imsi", imsi);

		HttpResponse rp = client.post(Constant.URL.FIND_PWD, params);
		JSONObject jsonObject = rp.asJSONObject();

		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			return jsonObject.optString("record");
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 获取论坛内容列表
	 * 
	 * @param title
	 * @param pageNo
	 * @return
	 * @throws HttpResponseException
	 * @throws TaskResultException
	 */
	public Page<Topic> getTopicPage(String title, Integer pageNo)
			throws HttpException, IOException, TaskResultException {
		// Fetches one page of forum topics from the BBS URL. Several methods share this URL and
		// differ only in type: 1 lists topics, 2 publishes one, 3 loads one, 4 lists comments and
		// 5 posts a reply.
		Map<String, String> params = new HashMap<String, String>();
		// The title filter goes out only when NullUtils reports it non-empty; otherwise the
		// request carries no contentTitle at all.
		if (NullUtils.isNotEmpty(title)) {
			params.put("contentTitle", title);
		}
		params.put("type", "1");
		// pageNo is unboxed through toString, so a null page number throws NullPointerException
		// before any request is sent.
		params.put("pageNo", pageNo.toString());
		params.put("pageSize", Constant.PAGE_SIZE.toString());

		HttpResponse rp = client.post(Constant.URL.BBS, params);
		JSONObject jsonObject = rp.asJSONObject();

		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			// The record object carries the paging fields plus a result array; each of the four
			// keys is read with a getter that throws, so a reply missing any of them becomes an
			// HttpResponseException.
			Page<Topic> result = new Page<Topic>();
			JSONObject pageObj = jsonObject.getJSONObject("record");
			result.setCurrentPageNo(pageObj.getInt("currentPageNo"));
			result.setLastPageNo(pageObj.getInt("lastPageNo"));
			result.setTotalCount(pageObj.getLong("totalCount"));
			JSONArray topics = pageObj.getJSONArray("result");
			// Topics are appended in the order the server returns them, and each Topic parses its
			// own JSON object.
			for (int i = 0; i < topics.length(); i++) {
				result.getResult().add(new Topic(topics.getJSONObject(i)));
			}
			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 发帖
	 * 
	 * @param topic
	 * @return
	 * @throws HttpResponseException
	 * @throws TaskResultException
	 */
	public JSONResult publicshTopic(Topic topic) throws HttpException,
			IOException, TaskResultException {
		// Publishes a topic. The reply is wrapped in a JSONResult without checking success here,
		// so the caller must inspect the result to learn whether the post was accepted.
		Map<String, String> params = new HashMap<String, String>();

		params.put("type", "2");
		params.put("contentTitle", topic.getContentTitle());
		params.put("content", topic.getContent());
		// isCopy is sent as the fixed value "1"; isComment comes from the topic and throws
		// NullPointerException when it is null.
		params.put("isCopy", "1");
		params.put("isComment", topic.getIsComment().toString());

		HttpResponse rp = client.post(Constant.URL.BBS, params);
		JSONObject jsonObject = rp.asJSONObject();

		return new JSONResult(jsonObject);
	}

	/**
	 * 根据id查看帖子信息
	 * 
	 * @param hostContentId
	 * @return
	 * @throws HttpResponseException
	 * @throws TaskResultException
	 */
	public Topic getTopic(Long hostContentId) throws HttpException,
			IOException, TaskResultException {
		// Loads a single topic by id with type 3 and builds it from the reply's record object; a
		// failed lookup raises TaskResultException with the server's msg.
		Map<String, String> params = new HashMap<String, String>();

		params.put("type", "3");
		params.put("hostContentId", hostContentId.toString());

		HttpResponse rp = client.post(Constant.URL.BBS, params);
		JSONObject jsonObject = rp.asJSONObject();

		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			return new Topic(jsonObject.getJSONObject("record"));
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 获得评论列表
	 * 
	 * @param hostContentId
	 * @param pageNo
	 * @return
	 * @throws HttpResponseException
	 * @throws TaskResultException
	 */
	public Page<Comment> getCommentPage(Long hostContentId, Integer pageNo)
			throws HttpException, IOException, TaskResultException {

		// Lists the comments of one topic with type 4, using the same record layout as
		// getTopicPage and the same PAGE_SIZE constant.
		Map<String, String> params = new HashMap<String, String>();

		params.put("type", "4");
		params.put("hostContentId", hostContentId.toString());
		params.put("pageNo", pageNo.toString());
		params.put("pageSize", Constant.PAGE_SIZE.toString());

		HttpResponse rp = client.post(Constant.URL.BBS, params);
		JSONObject jsonObject = rp.asJSONObject();

		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			Page<Comment> result = new Page<Comment>();
			JSONObject pageObj = jsonObject.getJSONObject("record");
			result.setCurrentPageNo(pageObj.getInt("currentPageNo"));
			result.setLastPageNo(pageObj.getInt("lastPageNo"));
			result.setTotalCount(pageObj.getLong("totalCount"));
			JSONArray topics = pageObj.getJSONArray("result");
			for (int i = 0; i < topics.length(); i++) {
				result.getResult().add(new Comment(topics.getJSONObject(i)));
			}
			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 回复贴子
	 * 
	 * @param hostContentId
	 * @param content
	 * @return
	 * @throws HttpResponseException
	 * @throws TaskResultException
	 */
	public JSONResult saveComment(Long hostContentId, String content)
			throws HttpException, IOException, TaskResultException {
		// Posts a reply to a topic with type 5; as with publishing, success is left for the caller
		// to read from the returned JSONResult.
		Map<String, String> params = new HashMap<String, String>();

		params.put("type", "5");
		params.put("hostContentId", hostContentId.toString());
		params.put("content", content);

		HttpResponse rp = client.post(Constant.URL.BBS, params);
		JSONObject jsonObject = rp.asJSONObject();

		return new JSONResult(jsonObject);
	}

	/**
	 * 修改评价信息
	 * 
	 * @param applicationId
	 * @param point
	 * @param content
	 * @return
	 * @throws HttpResponseException
	 * @throws TaskResultException
	 */
	public JSONResult saveRank(String applicationId, Integer point,
			String content) throws HttpException, IOException,
			TaskResultException {
		// Submits a rating to the SCORE URL that loginSuccess also queries; here point is always
		// sent, and content only when it is non-empty. A null point throws before the request is
		// sent.
		Map<String, String> params = new HashMap<String, String>();

		params.put("applicationId", applicationId);
		params.put("point", point.toString());
		if (NullUtils.isNotEmpty(content)) {
			params.put("content", content);
		}

		HttpResponse rp = client.post(Constant.URL.SCORE, params);
		JSONObject jsonObject = rp.asJSONObject();

		return new JSONResult(jsonObject);
	}

	/**
	 * 获取所有APP
	 * 
	 * @param context
	 * @return
	 * @throws HttpResponseException
	 * @throws TaskResultException
	 */
	public List<AuthApp> getAllApp(Context context) throws HttpException,
			IOException, TaskResultException {

		// Lists every app the server offers to this client, sending the package name and
		// versionCode just as doLogon does, with "0" when the version cannot be read.
		Map<String, String> params = new HashMap<String, String>();
		params.put("client", context.getPackageName());
		try {
			params.put("version",
					Integer.toString(context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode));
		} catch (Exception e) {
			params.put("version", "0");
		}
		HttpResponse rp = client.post(Constant.URL.APPLIST, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			List<AuthApp> result = new ArrayList<AuthApp>();
			JSONArray listObj = jsonObject.getJSONArray("record");
			// An entry is kept only when its sysCode has two or more characters: "A" is dropped
			// and "AB" is kept. An entry with no sysCode throws and fails the whole call.
			for (int i = 0; i < listObj.length(); i++) {
				// 只保留sysCode长度大于1的应用
				if (listObj.getJSONObject(i).getString("sysCode").length() > 1) {
					result.add(new AuthApp(listObj.getJSONObject(i)));
				}
			}

			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 获取所有投票APP
	 */
	public List<AppVote> getAppVotes() throws HttpException, IOException,
			TaskResultException {

		// Posts with no parameters and turns each record entry into an AppVote, keeping the
		// server's order.
		HttpResponse rp = client.post(Constant.URL.APPVOTE);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			List<AppVote> result = new ArrayList<AppVote>();
			JSONArray listObj = jsonObject.getJSONArray("record");
			for (int i = 0; i < listObj.length(); i++) {
				result.add(new AppVote(listObj.getJSONObject(i)));
			}

			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 获取所有投票APP排名
	 */
	public List<AppVote> getAppVoteRank() throws HttpException, IOException,
			TaskResultException {

		// Parses the reply exactly as getAppVotes does; only the URL differs, so any ordering of
		// the ranking comes from the server.
		HttpResponse rp = client.post(Constant.URL.APPVOTERANK);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			List<AppVote> result = new ArrayList<AppVote>();
			JSONArray listObj = jsonObject.getJSONArray("record");
			for (int i = 0; i < listObj.length(); i++) {
				result.add(new AppVote(listObj.getJSONObject(i)));
			}

			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 修改用户密码
	 * 
	 * @param username
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 * @throws HttpResponseException
	 * @throws TaskResultException
	 */
	public JSONResult changePwd(String username, String oldPwd, String newPwd)
			throws HttpException, IOException, TaskResultException {
		// The username is sent as loginPhone. The result is returned unchecked, and neither the
		// stored password nor the client's auth map is updated here.
		Map<String, String> params = new HashMap<String, String>();

		params.put("loginPhone", username);
		params.put("oldPassword", oldPwd);
		params.put("newPassword", newPwd);

		HttpResponse rp = client.post(Constant.URL.CHANGE_PWD, params);
		JSONObject jsonObject = rp.asJSONObject();

		return new JSONResult(jsonObject);
	}

	/**
	 * 获取公告列表
	 * 
	 * @return
	 * @throws TaskResultException
	 * @throws IOException
	 * @throws HttpException
	 */
	public List<Announcement> getAnnouncementList() throws HttpException,
			IOException, TaskResultException {
		// Posts with no parameters; the record array maps one to one onto Announcement objects in
		// reply order.
		HttpResponse rp = client.post(Constant.URL.NEWS);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			JSONArray listObj = jsonObject.getJSONArray("record");
			List<Announcement> result = new ArrayList<Announcement>();
			for (int i = 0; i < listObj.length(); i++) {
				result.add(new Announcement(listObj.getJSONObject(i)));
			}
			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 查询流量
	 * 
	 * @param accNbr
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public JSONResult getFlowInfo(String accNbr) throws HttpResponseException,
			IOException, HttpException {

		// Flow query with type 1. The record array is attached when present; optJSONArray yields
		// null when record is missing or is not an array, so callers must handle a null result
		// array.
		Map<String, String> params = new HashMap<String, String>();
		params.put("accNbr", accNbr);
		params.put("type", "1");

		HttpResponse rp = client.post(Constant.URL.FLOW_INFO, params);
		JSONObject jsonObject = rp.asJSONObject();

		JSONResult result = new JSONResult(jsonObject);
		// No success check is made, so a failed query still returns a JSONResult whose own fields
		// tell the caller what happened.
		result.setResultArray(jsonObject.optJSONArray("record"));
		return result;
	}
	
	/**
	 * 查询流量详情
	 * 
	 * @param accNbr
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public JSONResult getFlowInfoDetail(String accNbr) throws HttpResponseException,
			IOException, HttpException {

		// Same endpoint as getFlowInfo but with type 2, and the record is read as an object
		// instead of an array.
		Map<String, String> params = new HashMap<String, String>();
		params.put("accNbr", accNbr);
		params.put("type", "2");

		HttpResponse rp = client.post(Constant.URL.FLOW_INFO, params);
		JSONObject jsonObject = rp.asJSONObject();

		JSONResult result = new JSONResult(jsonObject);
		// optJSONObject yields null when record is absent or of another type, leaving the result
		// object null.
		result.setResultObject(jsonObject.optJSONObject("record"));
		return result;
	}

	/**
	 * 判断分数对应几星
	 */
	public Integer getRank(String scoreStr) {
		// Maps an average score string to whole stars from 0 to 4, counting only how many of the
		// thresholds 1, 2, 3 and 4 the score strictly exceeds.
		Integer integer = 0;
		try {
			Float score = Float.valueOf(scoreStr);
			// Worked values: "4.5" gives 4, "4.0" gives 3 because it does not exceed 4, "2.01"
			// gives 2, and "1" or "0.5" gives 0. Scores above 4 are capped at 4.
			integer = score.floatValue() > 4 ? 4 : score.floatValue() > 3 ? 3
					: score.floatValue() > 2 ? 2 : score.floatValue() > 1 ? 1
							: 0;
		} catch (Exception e) {
			// Text that is not a number, or a null string, is caught here and counts as 0 stars.
			integer = 0;
		}
		return integer;
	}

	/**
	 * 获得userinfo
	 * 
	 * @param context
	 * @return
	 */
	public User getUser(Context context) {
		// 从缓存获得信息
		if (user == null) {
			// When no user is in memory, it tries to rebuild one from the reply and password that
			// saveLoginInfo stored.
			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(context);
			String loginjson = p.getString("loginjson", null);
			String loginpwd = p.getString("loginpwd", null);
			// No stored reply means no login has ever completed on this device, so null is
			// returned and nothing is parsed.
			if (loginjson == null) {
				return null; // 尚未登录过
			}
			try {
				JSONObject jsonObject = new JSONObject(loginjson);
				// Replaying loginSuccess also resets the shared client's auth map and repeats the
				// per-app SCORE requests, so this call can reach the network. If it fails, user
				// may stay null or be only partly filled.
				loginSuccess(jsonObject, loginpwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Once user is set, later calls return it straight away without touching preferences or
		// the network.
		return user;
	}

	/**
	 * Exposes the static client that carries the auth map; uploadImage reaches its underlying
	 * client in the same way.
	 */
	public HttpClient getHttpClient() {
		return client;
	}

	/**
	 * 提交投票
	 */
	public JSONResult voteApp(String jsonString) throws HttpException,
			IOException, TaskResultException {
		// The vote payload is passed through as one pre-built jsonString value, and the reply
		// comes back unchecked inside a JSONResult.
		Map<String, String> params = new HashMap<String, String>();

		params.put("jsonString", jsonString);

		HttpResponse rp = client.post(Constant.URL.VOTE, params);
		JSONObject jsonObject = rp.asJSONObject();

		return new JSONResult(jsonObject);
	}

	/**
	 * Lists phones for a terminal brand from the PLAN URL with type terminal; the context argument
	 * is not used by the request.
	 */
	public List<PlanPhone> getPlanPhone(Context context, String terminalBrand)
			throws HttpException, IOException, TaskResultException {
		Map<String, String> params = new HashMap<String, String>();
		// The PLAN URL is shared with getPlanDetail, which sends conplan, and getPlanTable, which
		// sends whatever type the caller gives.
		params.put("type", "terminal");
		params.put("terminalBrand", terminalBrand);
		HttpResponse rp = client.post(Constant.URL.PLAN, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			List<PlanPhone> result = new ArrayList<PlanPhone>();
			JSONArray listObj = jsonObject.getJSONArray("record");
			for (int i = 0; i < listObj.length(); i++) {
				result.add(new PlanPhone(listObj.getJSONObject(i)));
			}
			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 获取产品列表
	 * 
	 * @param context
	 * @param id
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public ArrayList<Map<String, Object>> getProductListArray(Context context,
			String id) throws HttpException, IOException, TaskResultException {
		// Lists child packages of a given package id from the BUSINESS URL as maps that list rows
		// can read directly, keyed by item_record_title and item_record_ID.
		ArrayList<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "findPackage");
		params.put("upperPackageId", id);
		params.put("packageType", "1");

		HttpResponse rp = client.post(Constant.URL.BUSINESS, params);
		JSONObject jsonObject = rp.asJSONObject();
		JSONArray jsonArray = jsonObject.optJSONArray("record");
		// Success is judged by whether record is an array: a missing or non-array record raises
		// TaskResultException with msg, which optString supplies even when it is absent.
		if (jsonArray == null) {
			throw new TaskResultException(jsonObject.optString("msg"));
		}
		// optString gives defaults for missing names or ids, so only a non-object element throws
		// here. That exception is printed, and the rows built before it are still returned.
		try {

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("item_record_title", object.optString("packageName"));
				map.put("item_record_ID", object.optString("packageId"));
				mapList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mapList;
	}

	public List<Map<String, Object>> getBusinessArray(Context context, int type)
			throws HttpException, IOException, TaskResultException {
		// Builds the rows for the business menus. Type 1 loads top-level packages from the server,
		// type 0 reads the business_array resource, and any other type reads
		// business_market_array; each branch takes its own slice of the seven icons.
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		// The icon list is sliced by index per type: 2 to 5 for the server list, 0 to 2 for the
		// business list, and 5 to 7 for the market list.
		int[] iconsAll = new int[] { R.drawable.business1, R.drawable.business2,
				R.drawable.business3, R.drawable.business4,
				R.drawable.business5, R.drawable.business6,
				R.drawable.business7 };
		if (type == 1) {
			int[] icons = Array.copyOfRange(iconsAll, 2, 5);
			Map<String, String> params = new HashMap<String, String>();
			params.put("operType", "findPackage");
			// upperPackageId "0" asks for the top level, the same request getProductListArray
			// makes for a chosen parent id.
			params.put("upperPackageId", "0");
			params.put("packageType", "1");

			HttpResponse rp = client.post(Constant.URL.BUSINESS, params);
			JSONObject jsonObject = rp.asJSONObject();
			JSONArray jsonArray = jsonObject.optJSONArray("record");
			if (jsonArray == null) {
				throw new TaskResultException(jsonObject.optString("msg"));
			}
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("item_record_title",
							object.optString("packageName"));
					map.put("item_record_ID", object.optString("packageId"));
					// Icons cycle with a modulo, so a server list longer than the slice reuses
					// them; with a three-icon slice, row 3 gets the same icon as row 0.
					map.put("item_record_icon", icons[i % icons.length]);
					mapList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			String[] array;
			int[] icons;
			// Local rows get no item_record_ID, which only server rows carry.
			if (type == 0) {
				array = context.getResources().getStringArray(
						R.array.business_array);
				icons = Array.copyOfRange(iconsAll, 0, 2);
			} else {
				array = context.getResources().getStringArray(
						R.array.business_market_array);
				icons = Array.copyOfRange(iconsAll, 5, 7);
			}
			for (int i = 0; i < array.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("item_record_title", array[i]);
				// This index has no modulo, so each string in the chosen resource array needs an
				// icon at the same position; a resource array longer than its icon slice throws
				// ArrayIndexOutOfBoundsException.
				map.put("item_record_icon", icons[i]);
				mapList.add(map);
			}
		}
		return mapList;
	}

	public List<PlanDetail> getPlanDetail(Context context, String terminalId)
			throws HttpException, IOException, TaskResultException {
		// Loads the plans for one terminal, with type conplan, as PlanDetail objects in reply
		// order.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "conplan");
		params.put("terminalId", terminalId);
		HttpResponse rp = client.post(Constant.URL.PLAN, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			List<PlanDetail> result = new ArrayList<PlanDetail>();
			JSONArray listObj = jsonObject.getJSONArray("record");
			for (int i = 0; i < listObj.length(); i++) {
				result.add(new PlanDetail(listObj.getJSONObject(i)));
			}
			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	public List<PlanTableRow> getPlanTable(Context context, String terminalId,
			String type) throws HttpException, IOException, TaskResultException {
		// The caller chooses the type value, and every row is built with the flag false.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("terminalId", terminalId);
		HttpResponse rp = client.post(Constant.URL.PLAN, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			List<PlanTableRow> result = new ArrayList<PlanTableRow>();
			JSONArray listObj = jsonObject.getJSONArray("record");
			for (int i = 0; i < listObj.length(); i++) {
				result.add(new PlanTableRow(listObj.getJSONObject(i), false));
			}
			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	public JSONResult rankList(String pageNo, String pageSize,
			String applicationId) throws HttpException, IOException,
			TaskResultException {
		// Asks the RANK URL for one page of rankings for an application, with page number and size
		// passed as text.
		Map<String, String> params = new HashMap<String, String>();

		params.put("type", "page");
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("applicationId", applicationId);

		HttpResponse rp = client.post(Constant.URL.RANK, params);
		JSONObject jsonObject = rp.asJSONObject();

		JSONResult result = new JSONResult(jsonObject);
		// record is read only when the reply reports success; a success reply lacking a record
		// object is printed and returned with no result object set.
		if (result.getSuccess()) {
			try {
				JSONObject recordObject = jsonObject.getJSONObject("record");
				result.setResultObject(recordObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Looks up the account bound to an IMSI and returns a new User built from it. The static
	 * session user and the client's auth map are left as they were.
	 */
	public User getUserByImsi(String imsi) throws HttpException, IOException,
			TaskResultException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("imsi", imsi);
		params.put("operType", "imsiUserInfo");
		HttpResponse rp = client.post(Constant.URL.COMMONQUERY, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			JSONObject record = jsonObject.getJSONObject("record");
			String loginPhone = record.getString("loginPhone");
			String phonePassword = record.getString("phonePassword");
			// loginPhone fills both the first and second constructor arguments, and the last one
			// is an empty string, because this reply carries only the phone and its password.
			return new User(loginPhone, loginPhone, phonePassword, "");
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 绑定imsi
	 * 
	 * @param imsi
	 * @param operPhoneImsi
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public Void bindImsi(String imsi, String operPhoneImsi)
			throws HttpException, IOException, TaskResultException {
		// Asks the COMMONSYS URL to bind an IMSI for the operating phone. The Void return type
		// lets it fit callers that expect a result; it returns null once success is confirmed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "bindImsi");
		params.put("imsi", imsi);
		params.put("operPhoneImsi", operPhoneImsi);
		HttpResponse rp = client.post(Constant.URL.COMMONSYS, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 用户解绑imsi
	 * 
	 * @param operPhoneImsi
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public Void unbindImsi(String operPhoneImsi) throws HttpException,
			IOException, TaskResultException {
		// Removes the binding for the operating phone's IMSI; a refusal from the server comes back
		// as TaskResultException with msg.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "unBindImsi");
		params.put("operPhoneImsi", operPhoneImsi);
		HttpResponse rp = client.post(Constant.URL.COMMONSYS, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Reports a menu click for tracking, sending the IMSI as operPhoneImsi and the action as
	 * clickMenu; a reply with success false still raises TaskResultException.
	 */
	public Void recordAction(String imsi, String action) throws HttpException,
			IOException, TaskResultException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "track");
		params.put("operPhoneImsi", imsi);
		params.put("clickMenu", action);
		HttpResponse rp = client.post(Constant.URL.COMMONSYS, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Fetches the release notes with a plain GET through a new DefaultHttpClient, outside the
	 * shared client, so no auth map is applied to this request.
	 */
	public String getReleaseNote() throws HttpException, IOException,
			TaskResultException {
		DefaultHttpClient defaultClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(Constant.URL.RELEASENOTE);
		org.apache.http.HttpResponse response = defaultClient.execute(get);
		try {
			// The entity is decoded with EntityUtils' default charset handling and returned as raw
			// text, with no JSON parsing.
			return EntityUtils.toString(response.getEntity());
		} finally {
			// Shutting down the one-off client in finally releases its connections even when
			// reading the body throws.
			defaultClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 获得已发布的一条分享内容的评论，分页获得
	 * 
	 * @param actId
	 *            实况Id
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public Page<YgfcCommentBean> getYgfcCommentByPage(String actId,
			String pageNo, String pageSize) throws HttpException, IOException,
			TaskResultException {
		// Lists the comments of one shared item by page from the ACTLIVESERVLET URL, which many of
		// the following methods share and tell apart by operType.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "actComment");
		params.put("actId", actId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			Page<YgfcCommentBean> result = new Page<YgfcCommentBean>();
			JSONObject pageObj = jsonObject.getJSONObject("record");
			result.setCurrentPageNo(pageObj.getInt("currentPageNo"));
			result.setLastPageNo(pageObj.getInt("lastPageNo"));
			result.setTotalCount(pageObj.getLong("totalCount"));
			JSONArray topics = pageObj.getJSONArray("result");
			for (int i = 0; i < topics.length(); i++) {
				result.getResult()
						.add(new YgfcCommentBean(topics.getJSONObject(i)));
			}
			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 获得分享内容列表
	 * 
	 * @param companyId
	 *            发布地市
	 * @param departId
	 *            分享标签Id
	 * @param albumId
	 *            专辑Id
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public Page<YgfcBean> getYgfcByPage(String companyId, String departId,
			String albumId, String pageNo, String pageSize)
			throws HttpException, IOException, TaskResultException {
		// Lists shared items filtered by company, tag and album. All paging values stay as strings
		// and are passed through unchanged.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "actLive");
		params.put("companyId", companyId);
		// The tag id travels as actType and the album id as actUpperId.
		params.put("actType", departId);
		params.put("actUpperId", albumId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			Page<YgfcBean> result = new Page<YgfcBean>();
			JSONObject pageObj = jsonObject.getJSONObject("record");
			result.setCurrentPageNo(pageObj.getInt("currentPageNo"));
			result.setLastPageNo(pageObj.getInt("lastPageNo"));
			result.setTotalCount(pageObj.getLong("totalCount"));
			JSONArray topics = pageObj.getJSONArray("result");
			for (int i = 0; i < topics.length(); i++) {
				result.getResult().add(new YgfcBean(topics.getJSONObject(i)));
			}
			return result;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 发表评论
	 * 
	 * @param infoId
	 *            实况Id
	 * @param content
	 *            评论内容
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public Void postComment(String infoId, String content) throws HttpException,
			IOException, TaskResultException {
		// Posts a comment on a shared item; infoId is sent as actId. The method returns null once
		// success is confirmed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "createComment");
		params.put("actId", infoId);
		params.put("content", content);
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 获取地市-发布单位
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public List<SelectorTitle> getCompany() throws HttpException, IOException,
			TaskResultException {
		// Loads the companies for the selector; each SelectorTitle is built with 0, where
		// getDepartment passes 1.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "company");
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			List<SelectorTitle> list = new ArrayList<SelectorTitle>();
			JSONArray array = jsonObject.getJSONArray("record");
			for (int i = 0; i < array.length(); i++) {
				list.add(new SelectorTitle(array.getJSONObject(i), 0));
			}
			return list;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 获取分享部门标签-albumTitle
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public List<SelectorTitle> getDepartment(String companyId)
			throws HttpException, IOException, TaskResultException {
		// Loads the tags of one company for the selector, building each entry with level 1.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "actLiveType");
		params.put("companyId", companyId);
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			List<SelectorTitle> list = new ArrayList<SelectorTitle>();
			JSONArray topics = jsonObject.getJSONArray("record");
			for (int i = 0; i < topics.length(); i++) {
				list.add(new SelectorTitle(topics.getJSONObject(i), 1));
			}
			return list;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 设置封面
	 * 
	 * @param actId
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public Void setCover(String actId) throws HttpException, IOException,
			TaskResultException {
		// Marks the item with actId as the cover; the call only confirms success and returns null.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "setCover");
		params.put("actId", actId);
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 删除图片
	 * 
	 * @param actId
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public Void deleteImage(String actId) throws HttpException, IOException,
			TaskResultException {
		// Deletes one image by actId. deleteAlbum sends the same parameter but a different
		// operType.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "delImg");
		params.put("actId", actId);
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 删除实况分享专辑
	 * 
	 * @param actId
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public Void deleteAlbum(String actId) throws HttpException, IOException,
			TaskResultException {
		// Deletes a whole album by actId; a refused request comes back as TaskResultException.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "delActLive");
		params.put("actId", actId);
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 获得批次号
	 * 
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public String getBatchNo() throws HttpException, IOException,
			TaskResultException {
		// Requests a new batch number; uploadImage documents its actName parameter as this batch
		// number.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "batchNo");
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
			// record must be readable as an int, and it is returned as its decimal text, so 42
			// becomes "42". Any other record type raises HttpResponseException.
			return String.valueOf(jsonObject.getInt("record"));
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
	}

	/**
	 * 创建实况分享专辑
	 * 
	 * @param jsonParm
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public Void createAlbum(String jsonParm) throws HttpException, IOException,
			TaskResultException {
		// Creates an album from a JSON string the caller has already built, sent unchanged as the
		// json parameter.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "createActLive");
		params.put("json", jsonParm);
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 上传照片
	 * 
	 * @param file
	 *            要上传的文件
	 * @param upperActId
	 *            实况父Id
	 * @param actType
	 *            实况分享标签Id
	 * @param actName
	 *            批次号
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public JSONObject uploadImage(File file, String upperActId, String actType,
			String actName) throws HttpException, IOException,
			TaskResultException {
		// Uploads one image as a multipart POST instead of through client.post. The text fields
		// and the file go in one MultipartEntity, and the reply is parsed straight into a
		// JSONObject.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "uploadImg");
		params.put("upperActId", upperActId);
		params.put("actType", actType);
		params.put("actName", actName);
		// The parameters come from a HashMap, so the order of the text parts in the body follows
		// the map's iteration order, not the order of the put calls.
		MultipartEntity mpEntity = new MultipartEntity();
		if (params != null && !params.isEmpty()) {
			for (Iterator<Entry<String, String>> it = params.entrySet()
					.iterator(); it.hasNext();) {
				Entry<String, String> entry = it.next();
				// Each text part is encoded as UTF-8, so names with non-ASCII characters reach the
				// server intact.
				StringBody par = new StringBody(entry.getValue(),
						Charset.forName("utf8"));
				mpEntity.addPart(entry.getKey(), par);
			}
		}
		// Without a file, the request still goes out carrying only the text parts.
		if (file != null) {
			FileBody fileBody = new FileBody(file);
			mpEntity.addPart("filename", fileBody);
		}

		HttpPost post = new HttpPost(Constant.URL.ACTLIVESERVLET);
		post.setEntity(mpEntity);
		// Goes through the shared client's underlying Apache client, so this request uses the same
		// client as the other calls while skipping its post wrapper.
		org.apache.http.HttpResponse response = client.getClient().execute(post);
		JSONObject jb = null;
		try {
			// No success check is made here. The parsed reply is returned as is, and only a body
			// that cannot be read or is not JSON becomes an HttpResponseException.
			jb = new JSONObject(EntityUtils.toString(response.getEntity()));
		} catch (ParseException e) {
			e.printStackTrace();
			throw new HttpResponseException(e.getMessage(), e);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new HttpResponseException(e.getMessage(), e);
		}
		return jb;
	}

	/**
	 * 检查 是否由登录用户
	 * 
	 * @param companyId
	 *            地市信息，不同地市单位不同
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws TaskResultException
	 */
	public Void getYgfcAuthority(String companyId) throws HttpException,
			IOException, TaskResultException {
		// Checks whether the logged-in user may act for this company. Permission shows as a normal
		// null return, and a denial shows as TaskResultException carrying the server's msg.
		Map<String, String> params = new HashMap<String, String>();
		params.put("operType", "checkAuth");
		params.put("companyId", companyId);
		HttpResponse rp = client.post(Constant.URL.ACTLIVESERVLET, params);
		JSONObject jsonObject = rp.asJSONObject();
		try {
			if (!jsonObject.getBoolean("success")) {
				throw new TaskResultException(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), e);
		}
		return null;
	}
}
