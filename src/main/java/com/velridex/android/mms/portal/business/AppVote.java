/*
 * Wraps one vote record parsed from a JSON object and maps its sysCode string to display data: a
 * name, a description, an icon drawable and a download address. Each lookup method compares
 * sysCode against "1" through "16" in its own chained conditional, so all four tables must be kept
 * in step when a code is added or renumbered. Matching is exact string equality, so "01" or " 1"
 * falls through to each method's fallback value.
 */
package com.velridex.android.mms.portal.business;

import com.velridex.android.mms.portal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVote {

	private String sysCode;
	private int votes;
	private int sortNo;
	
	/**
	 * sysCode is read first and with getString, so a missing or non-string key throws before votes
	 * is read; the exception is only printed, leaving sysCode null, votes 0 and sortNo 0. A
	 * missing votes key likewise skips sortNo. optInt gives 0 when sortNo is absent or not
	 * numeric.
	 */
	public AppVote(JSONObject dataObj) {
		try {
			sysCode = dataObj.getString("sysCode");
			votes = dataObj.getInt("votes");
			sortNo = dataObj.optInt("sortNo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getSysCode() {
		return sysCode;
	}
	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}
	public int getVotes() {
		return votes;
	}
	public void setVotes(int votes) {
		this.votes = votes;
	}
	public int getSortNo() {
		return sortNo;
	}
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
	
	/**
	 * If sysCode is null, as after a failed parse, the first equals call throws
	 * NullPointerException; the same holds for the other three lookups. Codes outside 1 to 16 get
	 * a fixed fallback label.
	 */
	public String getAppName(){
		return ( sysCode.equals("1")? "3G宝典+" :
				 sysCode.equals("2")? "i运维" : 
				 sysCode.equals("3")? "挂机短信" : 
				 sysCode.equals("4")? "会议管理" : 
				 sysCode.equals("5")? "快销品" :
				 sysCode.equals("6")? "天翼看工地" : 
				 sysCode.equals("7")? "天翼客户俱乐部" : 
				 sysCode.equals("8")? "通信助理" : 
				 sysCode.equals("9")? "阳光政务" : 
				 sysCode.equals("10")? "翼动办公" : 
				 sysCode.equals("11")? "翼动工作门户" : 
				 sysCode.equals("12")? "翼校通" : 
				 sysCode.equals("13")? "营维掌中宝代理商版" : 
				 sysCode.equals("14")? "预约挂号" : 
				 sysCode.equals("15")? "智慧重庆" : 
				 sysCode.equals("16")? "助营系统" : "未知应用");
	}
	/**
	 * Unmatched codes return the four-letter string "null", not a null reference, so a caller's
	 * null check does not catch them.
	 */
	public String getAppDesc(){
		return ( sysCode.equals("1")? "3G宝典升级了！重庆电信官方流量查询工具，流量数据准确及时，还有更多精彩新功能给您惊喜。" :
			 sysCode.equals("2")? "将营维部使用的信息支撑系统优化移植到移动终端上，完成移动信息办公。" : 
			 sysCode.equals("3")? "挂机短信手机客户端：一款可随时随地修改短信内容，查看短信使用情况和来电记录，未接来电实时通知的应用。重要来电一个不漏，商机一个都不错过。" : 
			 sysCode.equals("4")? "结合总机服务客户端政企通讯录优势，解决企业内部会议通知提醒的应用。在线离线都能用，会议收发不普通。" : 
			 sysCode.equals("5")? "快销品受理、11888充值和查询，使销售人员不用电脑，只带手机就可以办理业务。" :
			 sysCode.equals("6")? "提供基于手机终端的远程视频浏览、远程云镜控制、视频截图、拍照上传、信息查阅等功能，满足建筑施工安全管理需求。" : 
			 sysCode.equals("7")? "为用户带来方便和实惠，提供实时的专属服务。拉近天翼和用户的距离，为用户提供丰富多彩的生活服务。" : 
			 sysCode.equals("8")? "一款为用户提供更加绚丽和人性化的拨号、通话记录、通讯录、短信等电话基础功能的客户端雏形。通信小助理，大家都能用。" : 
			 sysCode.equals("9")? "结合114阳光政务项目，是政府相关人员必须使用的工具，使得客户端使用成为刚性需求。阳光政务在手，民声全都有。使用时请联系号百公司张三 （13000000000） 开通使用账号。" : 
			 sysCode.equals("10")? "使各级人员不用电脑，只带手机就可以进行工作，有效提高工作效率，利用空闲时间，了解工作进展。" : 
			 sysCode.equals("11")? "基于基础办公功能，针对客户需求灵活加载电信多项行业应用产品，构建行业客户工作专用的手机门户。" : 
			 sysCode.equals("12")? "面向学校、教师、学生、家长提供集短信报安、家校短信、家校微博、亲情通话、教学教育资源共享于一体的信息化应用平台。" : 
			 sysCode.equals("13")? "结合个体代理渠道的工作职责范围，为个体代理人员提供集业务受理、工单处理、充值缴费、增值助营、成品卡返档、发展酬金看数等功能于一体的便捷手机门户。" : 
			 sysCode.equals("14")? "一款提供重庆热门医院预约挂号的客户端应用。挂号不排队，专家约在先。" : 
			 sysCode.equals("15")? "“看”实时路况、“查”公积金及水电气费、“购”电影票，一个智慧重庆全搞定！还有更多精彩功能给您惊喜！" : 
			 sysCode.equals("16")? "2012年营维支撑利器！将助营系统装进手机，随时随地受理业务、推荐应用。" : "null" );
	}
	/**
	 * Codes are offset: "1" to "5" give vote_icon_2 to vote_icon_6, while "6" to "16" give
	 * vote_icon_8 to vote_icon_18, so for example "6" yields vote_icon_8. vote_icon_7 is never
	 * returned, and unmatched codes get the launcher icon.
	 */
	public int getIconResId(){
		return ( sysCode.equals("1")? R.drawable.vote_icon_2 :
				 sysCode.equals("2")? R.drawable.vote_icon_3 : 
				 sysCode.equals("3")? R.drawable.vote_icon_4 : 
				 sysCode.equals("4")? R.drawable.vote_icon_5 : 
				 sysCode.equals("5")? R.drawable.vote_icon_6 :
				 sysCode.equals("6")? R.drawable.vote_icon_8 : 
				 sysCode.equals("7")? R.drawable.vote_icon_9 : 
				 sysCode.equals("8")? R.drawable.vote_icon_10 : 
				 sysCode.equals("9")? R.drawable.vote_icon_11 : 
				 sysCode.equals("10")? R.drawable.vote_icon_12 : 
				 sysCode.equals("11")? R.drawable.vote_icon_13 : 
				 sysCode.equals("12")? R.drawable.vote_icon_14 : 
				 sysCode.equals("13")? R.drawable.vote_icon_15 : 
				 sysCode.equals("14")? R.drawable.vote_icon_16 : 
				 sysCode.equals("15")? R.drawable.vote_icon_17 : 
				 sysCode.equals("16")? R.drawable.vote_icon_18 : 
				 	R.drawable.icon_launcher );
	}
	/**
	 * Returns a fixed address string per code and another fixed address for unmatched codes;
	 * nothing here checks that the address is reachable.
	 */
	public String getDownloadUrl(){
		return ( sysCode.equals("1")? "http://www.189store.com/d2225379_13" :
			 sysCode.equals("2")? "http://goo.gl/sHi6a" : 
			 sysCode.equals("3")? "http://203.0.113.1/interface/clientDownload.action" : 
			 sysCode.equals("4")? "http://apps.portal.example/eXcQzJfQ" : 
			 sysCode.equals("5")? "http://203.0.113.2:16001/business/com.asiainfo.boss.system.privilege.web.SsoAction?action=downloadApp&appCode=CHANNEL_ANDROID_PHONE" :
			 sysCode.equals("6")? "http://www.sitecam.example/esurfingsite.apk" : 
			 sysCode.equals("7")? "http://vip.members.example/apk/ecsc_vip.apk" : 
			 sysCode.equals("8")? "http://apps.portal.example/ApLuStXl" : 
			 sysCode.equals("9")? "http://apps.portal.example/SuNGoVcQ" : 
			 sysCode.equals("10")? "http://203.0.113.3:7002/mobile/apk/CQEIP.apk" : 
			 sysCode.equals("11")? "http://203.0.113.4:8032/esmp/esmp.apk" : 
			 sysCode.equals("12")? "http://files.school.example:8002/Public/Download/50/emp_cq_ct.apk" : 
			 sysCode.equals("13")? "http://goo.gl/GVxhG" : 
			 sysCode.equals("14")? "http://203.0.113.5:9101/android/v100000.apk" : 
			 sysCode.equals("15")? "http://city.guide.example/i?vt=cq" : 
			 sysCode.equals("16")? "http://203.0.113.6:15003/appdown/cqzy.apk" : 
			 "http://www.google.com" );
	}
}
