/*
 * Holds the app-wide settings: server URLs, download paths, preference keys, date formats and the
 * fixed menu and skin lists. The server host is chosen once, in a static block, from the system
 * property mms.portal.host, otherwise from TEST_FLAG. The endpoint URLs in URL and the paths in
 * PATH are all built from that host. URL and PATH are nested static classes, so reading any of
 * their fields first forces Constant's static blocks to finish. Only then are the strings
 * concatenated.
 */
package com.velridex.android.mms.portal.util;

import android.os.Environment;

import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.activity.AnnouncementListActivity;
import com.velridex.android.mms.portal.activity.BbsActivity;
import com.velridex.android.mms.portal.activity.CommunityActivity;
import com.velridex.android.mms.portal.activity.ConfigActivity;
import com.velridex.android.mms.portal.activity.FlowInfoActivity;
import com.velridex.android.mms.portal.activity.ITVCompanySelectorActivity;
import com.velridex.android.mms.portal.activity.RankActivity;
import com.velridex.android.mms.portal.activity.ShareActivity;
import com.velridex.android.mms.portal.activity.SkinActivity;
import com.velridex.android.mms.portal.activity.StatisticsActivity;
import com.velridex.android.mms.portal.activity.VoteActivity;
import com.velridex.android.mms.portal.business.CommonActivityEntity;
import com.velridex.android.mms.portal.business.SkinEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Constant {
	/**
	 * Chooses the host and the PATH folder layout when mms.portal.host is not set.
	 */
	private static final Boolean TEST_FLAG=false;
	
	public static final String IMAGE_CACHE_DIR="MmsImageCache";
	public final static String LOGON_CODE = "loginCode";
	public final static String USER_NAME = "staffName";
	public final static String PASSWORD = "password";
	public final static String MAGIC_PASS ="qBF6illicODgytJo34aMrA==";
	
	public static final String OLD_PKG_NAME = "com.cqcis.mms";
	
	public static final Integer PAGE_SIZE = 10;						// 应用商店列表每页显示条码
	public static final int BEND_REQ = 3;
	public static final int BENGDI = 1;
	public static final int PAIZ_REQ = 2;
	public static final Integer MAX_SEARCH_HISTORY = 20;			// 历史搜索最大条数
	/**
	 * These three lists are filled once by the static block below and never cleared. Callers get
	 * them in insertion order, not sorted by the integer argument.
	 */
	public static final List<CommonActivityEntity> COMMON_ACTIVITY_LIST = new ArrayList<CommonActivityEntity>();
	public static final List<CommonActivityEntity> COMMUNITY_ACTIVITY_LIST = new ArrayList<CommonActivityEntity>();
	public static final List<SkinEntity> SKIN_LIST = new ArrayList<SkinEntity>();
	
	public static final SimpleDateFormat DATE_FORMAT_ENGLISH = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat DATE_FORMAT_CHINESE = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
	public static final SimpleDateFormat DATE_FORMAT_WITH_SECOND = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_FORMAT_YEAR = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat DATE_FORMAT_YEAR_MONTH = new SimpleDateFormat("yyyy-MM");
	public static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm");

	/**
	 * Plain list of package names; nothing else in this file reads it.
	 */
	public static final String[] CUSTOMAPPSORT = {"com.ztesoft.mobile.trunk","com.velridex.android.mms","cq.chinatelecom.Kuai","com.sdf.app","com.sdy.mk.cq.cqzy"};
	static{
		// Each entry pairs an icon, the same string-array resource, an integer and an activity
		// class. Across this list and COMMUNITY_ACTIVITY_LIST the integers 0 to 10 each appear
		// exactly once.
		COMMON_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_flow_info,
				R.array.menu_title_string_array,
				4,
				FlowInfoActivity.class));
		COMMON_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_app_manage,
				R.array.menu_title_string_array,
				9,
				CommunityActivity.class));
		COMMON_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_rank,
				R.array.menu_title_string_array,
				1,
				RankActivity.class));
		COMMON_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_news,
				R.array.menu_title_string_array,
				0,
				AnnouncementListActivity.class));
		COMMON_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_bbs,
				R.array.menu_title_string_array,
				2,
				BbsActivity.class));
		COMMON_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_vote,
				R.array.menu_title_string_array,
				3,
				VoteActivity.class));
		COMMON_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_skin,
				R.array.menu_title_string_array,
				6,
				SkinActivity.class));
		COMMON_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_statics,
				R.array.menu_title_string_array,
				7,
				StatisticsActivity.class));
		COMMON_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_yxxc,
				R.array.menu_title_string_array,
				8,
				ITVCompanySelectorActivity.class));

		// The first argument of each skin must match an asset folder name, because
		// BaseTabActivity2 opens files under that name. "default" is also the fallback skin name
		// there.
		SKIN_LIST.add(new SkinEntity("default","默认背景",R.drawable.skin_default));
		SKIN_LIST.add(new SkinEntity("green","绿草青青",R.drawable.skin_green));
		SKIN_LIST.add(new SkinEntity("yellow","夏日阳光",R.drawable.skin_yellow));

		COMMUNITY_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_app_down,
				R.array.menu_title_string_array,
				10,
				ConfigActivity.class));
		COMMUNITY_ACTIVITY_LIST.add(new CommonActivityEntity(
				R.drawable.icon_share,
				R.array.menu_title_string_array,
				5,
				ShareActivity.class));
	}
	/**
	 * 判断app 是否被过滤，不显示给用户
	 * @param pkgName
	 * @return
	 */
	public static boolean isFilteredApp(String pkgName){
		// Matching is exact and case-sensitive, so a subpackage or a different case is not
		// filtered. A null pkgName throws NullPointerException.
		return pkgName.equals("com.velridex.android.mms.portal")
				|| pkgName.equals("com.velridex.android.mms.portal.agent")
				|| pkgName.equals("com.velridex.android.mms.itvphone")
				|| pkgName.equals("com.ailk.cq.chn")
				|| pkgName.equals("com.asiainfo.cqi")
				|| pkgName.equals("com.asiainfo.boss")
				|| pkgName.equals("com.jianjian.dialogActivity")
				;
	}

	/**
	 * 静态类统一管理后台url，需发布测试版和正式版时，更改此处URL即可
	 */
	public static String HOST;
	
	/** 系统属性 mms.portal.host（如 http://127.0.0.1:7172/）把应用连同下面单独的host指向另一台服务器 */
	private static final String HOST_SETTING;
	
	/**
	 * Assigned only in the second static block, as HOST plus "mms/". With a host H, LOGON becomes
	 * H + "mms/LoginServlet".
	 */
	public static final String CTX_PATH;
	//版本更新url等，用单独的host，不跟随其它host变化。
	public static class URL{
		/**
		 * These two use the property override when it is set. Otherwise they use their own fixed
		 * hosts and ignore TEST_FLAG, unlike the CTX_PATH-based entries below.
		 */
		public static final String RELEASENOTE=(HOST_SETTING!=null?HOST_SETTING:"http://203.0.113.1:7172/")+"upload/ReleaseNote/mms-portal.txt";
		public static final String STATISTICS=(HOST_SETTING!=null?HOST_SETTING:"http://203.0.113.1:7171/")+"bmwz_m/app/fgs_ydyw.jsp";
		/**
		 * Like all CTX_PATH entries, this is a plain concatenation, so HOST must end with "/" or
		 * the segments run together.
		 */
		public static final String LOGON = CTX_PATH+"LoginServlet";// 登录
		public static final String APPLIST = CTX_PATH+"GetSysVersionListServlet"; // 应用下载列表Servlet
		public static final String SCORE = CTX_PATH+"GetOrSetAppScoreServlet";
		public static final String VOTE = CTX_PATH+"SystemVoteServlet";
		public static final String NEWS = CTX_PATH+"GetTmmsNewsServlet"; // 获取新闻列表Servlet
		public static final String BBS = CTX_PATH+"CommentServlet"; // 最新评论的Servlet
		public static final String RANK = CTX_PATH+"GetOrSetAppScoreServlet";//提交打分Servlet
		public static final String CHANGE_PWD = CTX_PATH+"ModifyPhonePasswordServlet";//修改密码Servlet
		public static final String FIND_PWD = CTX_PATH+"SysCommonQueryServlet"; // 找回密码
		public static final String FLOW_INFO = CTX_PATH+"FlowInfoServlet"; //流量查询
		public static final String ANNOUNCEMENT = CTX_PATH+"modules/sm/News.html"; //公告
		public static final String APPVOTE = CTX_PATH+"SystemVoteQueryServlet"; //投票查询
		public static final String APPVOTERANK = CTX_PATH+"SystemVoteSortServlet";//投票排行
		public static final String PLAN = CTX_PATH+"ConplanQueryServlet";
		public static final String COMMONQUERY=CTX_PATH+"SysCommonQueryServlet";//常用查询
		public static final String COMMONSYS=CTX_PATH+"CommonSysServlet";
		public static final String BUSINESS = CTX_PATH+"BibleServlet";
		/**
		 * Ends with "=" so callers append the package id directly.
		 */
		public static final String BUSINESS_PRODUCT = CTX_PATH+"modules/publicAccess/BiblePackage.html?upperPackageId=";
		public static final String CURRENTMARKET_PRODUCT = CTX_PATH+"modules/publicAccess/BibleContent.html?packageId=10010";
		public static final String INFODEPARTQUERYSERVLET = CTX_PATH+"InfoDepartQueryServlet";
		public static final String INFODEPARTCREATESERVLET = CTX_PATH+"InfoDepartCreateServlet";
		public static final String FINISHINFODEPARTIMGSERVLET = CTX_PATH+"FinishInfoDepartImgServlet"; //完成图片上传
		public static final String GETSEQUENCESERVLET_SEQ_INFO_RELEASE = CTX_PATH+"GetSequenceServlet?seqName=seq_info_release";  //获取信息图片表中信息的SEQUENCE
		public static final String UPLOADINFODEPARTIMGSERVLET  = CTX_PATH+"UploadInfoDepartImgServlet";
		public static final String ACTLIVESERVLET = CTX_PATH+"ActLiveServlet";
  
	}
	
	static{
		// Precedence is the system property first, then the test host if TEST_FLAG is set, then
		// the fixed production host. The property value is used exactly as given, so it needs its
		// trailing slash.
		HOST_SETTING=System.getProperty("mms.portal.host");
		if(HOST_SETTING!=null){
			HOST=HOST_SETTING;
		} else if(TEST_FLAG){
			HOST="http://wap.mms-portal.example:82/";
		} else{
			HOST="http://203.0.113.1:7172/";
		}
		// Runs after HOST is chosen. URL reads CTX_PATH only after Constant's initialisation
		// completes, so it never sees an unset value.
		CTX_PATH=HOST+"mms/";
	}
	/**
	 * 文件下载路径
	 */
	public static class PATH{
		/**
		 * Read from external storage once, when PATH is first used. It ends with "/" so callers
		 * can append file names.
		 */
		public static final String DOWNLOAD_PATH=Environment.getExternalStorageDirectory().getPath()+"/com.velridex.android.mms.portal/";
		public static String ICON;
		public static String APK;
		
		static{
			// ICON and APK get the same value in both branches. Only the folder prefix changes
			// with TEST_FLAG: "mms-apk" in test, "upload/mms-apk" otherwise.
			if(TEST_FLAG){
				ICON=Constant.HOST+"mms-apk";	
				APK=Constant.HOST+"mms-apk";
			}else{
				ICON=Constant.HOST+"upload/mms-apk";	
				APK=Constant.HOST+"upload/mms-apk";
			}
		}
		
	}

	/**
	 * An inner class used only as a holder for compile-time string constants; no instance is
	 * needed to read them.
	 */
	public class KEY{
		/**
		 * 共享配置文件名称
		 */
		public static final String PREFERENCE_SEARCH_HISTORY = "preference_search_history";
		public static final String PREFERENCE_READ_TIME = "preference_read_time";
		/**
		 * 应用记录
		 */
		public static final String ITEM_RECORD_TITLE = "item_record_title";
		public static final String ITEM_RECORD_SUBTITLE = "item_record_subtitle";
		public static final String ITEM_RECORD_COUNTS = "item_record_counts";
		public static final String ITEM_RECORD_RANK = "item_record_rank";
		public static final String ITEM_RECORD_TYPE = "item_record_type";
		public static final String ITEM_RECORD_ICON = "item_record_icon";
		public static final String ITEM_RECORD_ARROW = "item_record_arrow";
		public static final String ITEM_RECORD_SELECTED = "item_record_selected";
		public static final String ITEM_RECORD_ID = "item_record_ID";
		public static final String ITEM_RECORD_DATA = "item_record_data";
	
	}
}
