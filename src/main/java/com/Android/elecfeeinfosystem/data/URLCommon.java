/*
 * Builds signed, encrypted requests to the server's interface endpoint, sends them and returns
 * each reply as a JSONObject. getInstance makes a new object that seeds a query-string prefix and
 * a digest buffer with the device fields. Each public request method appends its action code and
 * arguments to both buffers. It then hashes the digest buffer with WindMD5, encrypts its
 * key=value||key=value parameters with Des3Encryption under AppData.tranKey, and posts the URL
 * through postAndRead. postAndRead sends the stored session cookie, decrypts the reply unless the
 * action is 10001, and parses it. Most request methods catch every exception and return null
 * (doLogOut returns nothing), while doMD5 and doPushRead pass failures to the caller.
 */
package com.Android.elecfeeinfosystem.data;

import android.util.Log;

import com.Android.elecfeeinfosystem.util.Des3Encryption;
import com.Android.elecfeeinfosystem.util.WindMD5;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class URLCommon {
	/**
	 * Holds the object most recently built by getInstance; each call to getInstance replaces it.
	 */
	private static URLCommon urlCommon;
	/**
	 * Grows as a request method appends its action, digest and reqParam. Nothing resets it, so a
	 * second request method on the same object would add a second action and digest after the
	 * first.
	 */
	private StringBuffer hostUrl = new StringBuffer();//url公共部分，每个请求一份
	/**
	 * Plain concatenation, with no separators, of imei, ostype, version, the action and the
	 * method's fields in a fixed order. Its MD5 becomes the digest parameter.
	 */
	private StringBuffer degestBuffer = new StringBuffer();//MD5，每个请求一份

	
	/**
	 * Always constructs a fresh object, so each caller gets its own pair of buffers. Use the
	 * returned object for exactly one request method.
	 */
	public static URLCommon getInstance(String imei,String ostype,String version) {
		urlCommon = new URLCommon(imei, ostype, version);
		return urlCommon;
	}
	
	private URLCommon(String imei,String ostype,String version) {
		// The prefix ends in '?' so the first appended pair needs no '&'. The device values are
		// inserted as given, with no URL encoding.
		hostUrl = new StringBuffer(AppData.baseURL+"/eirqs/interface?");
		// AppData.tranKey is copied into the URL here, at construction time. The encryption in
		// each request method reads AppData.tranKey again at call time.
		hostUrl.append("imei=").append(imei)
				.append("&ostype=").append(ostype)
				.append("&version=").append(version)
				.append("&tranKey="+AppData.tranKey);
		// The device fields enter the digest in the same order as in the URL. Every request method
		// then appends the action first and its own fields after it.
		degestBuffer.append(imei)
				.append(ostype)
				.append(version);
	}
	/**
	 * 发送请求读取信息
	 * @throws Exception 
	 */
	private JSONObject sendAndRead(String action,String url) throws Exception{
		// Single transport path used by every request method; it delegates straight to
		// postAndRead.
		return postAndRead(action, url);
	}
	   /** 
     * 向指定 URL 发送POST方法的请求 
     * @throws Exception 
     */  
    private JSONObject postAndRead(String action,String url) throws Exception {   
    	// A new client is created for each request, and its connection manager is shut down in the
    	// finally block whether the call returns or throws.
    	HttpClient httpClient=new DefaultHttpClient();
    	try {
	        // All parameters travel in the URL query string; the POST carries no body.
	        HttpPost httpPost = new HttpPost(url);
	        // Sends whatever session id AppData holds at this moment. If it is null, string
	        // concatenation sends the text null.
	        httpPost.setHeader("Cookie", "JSESSIONID=" + AppData.JSESSIONID);
	        HttpResponse response = httpClient.execute(httpPost);
	        StringBuilder sb = new StringBuilder();  
	        // No charset is given to InputStreamReader, so the body is decoded with the platform
	        // default charset.
	        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
	        // readLine strips line terminators, so a multi-line body is joined with no newlines;
	        // lines "ab" and "cd" become "abcd".
	        String line = in.readLine();          
	        while (line != null) { 
	            sb.append(line);
	            line = in.readLine();  
	        }
        
	        // Action 10001, the key exchange sent by doMD5, is parsed as received. Every other
	        // action's reply is decoded with the current AppData.tranKey before parsing.
	        String respStr = sb.toString();
	        /**~~~~~~~~~~解密接收到的数据~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
	        if(!"10001".equals(action)){//10001除外，其余要解密
	        	//接收到的Json字符串解密
	        	respStr = Des3Encryption.decode(respStr, AppData.tranKey);
	        }
        
	        System.out.println("收到应答---->"+respStr);
        
	        // Throws JSONException if the text is not a JSON object. Any exception here propagates
	        // only after the finally block has shut the client down.
	        return new JSONObject(respStr);
    	} finally {// 用完即关闭连接
    		httpClient.getConnectionManager().shutdown();
    	}
    }  
	/************各接口与服务器交互信息*******************************/

	/**
	 * URL请求2.2.1 认证密钥交换（MD5校验）
	 */
	public JSONObject doMD5(String MD5) throws Exception {
		// Key exchange. The MD5 argument goes into the digest input and also, unencrypted and not
		// URL-encoded, into reqParam as MD5=<value>.
		String action = "10001";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(MD5);
		String digest = WindMD5.getMD5(degestBuffer.toString());
		// Stored in AppData.digest before the request is sent, so it is set even when the request
		// then fails.
		AppData.digest = digest;
		hostUrl.append("&digest=").append(digest);
		hostUrl.append("&reqParam=").append("MD5="+MD5);
		// Nothing is caught here, so network, parsing and hashing failures reach the caller.
		return sendAndRead(action, hostUrl.toString());
	}
	
	/**
	 * 客户端加密MD5
	 */
	public static String dcoedMD5() throws Exception{
		// Hashes a fixed prefix followed by AppData.imei and keeps the first 16 characters of
		// WindMD5's result; substring throws if that result is shorter. It reads only AppData, not
		// instance state.
		return WindMD5.getMD5("12345678" + AppData.imei).substring(0,16);
	}
	
	/**
	 * URL请求2.2.2.1 用户登录（账号密码登录操作步骤及要求说明）
	 */
	public JSONObject doLogin(String username,String userPwd,String captchaInput,boolean isAutoLogin) {
		// Digest input is the device fields, then 1000201, username and userPwd; with imei A,
		// ostype 1, version 2, user u and password p it hashes "A121000201up". captchaInput and
		// isAutoLogin are not part of it.
		String action = "1000201";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		degestBuffer.append(username);
		degestBuffer.append(userPwd);
		JSONObject result = null;
		try {
			String digest = WindMD5.getMD5(degestBuffer.toString());
			hostUrl.append("&digest=").append(digest);
			// Parameters are joined as key=value pairs separated by '||', encrypted under
			// AppData.tranKey, then URL-encoded as UTF-8 so the ciphertext stays a single query
			// value. The other request methods follow the same steps.
			String reqParamCode = Des3Encryption.encode("username="+username+"||pwd="+userPwd, AppData.tranKey);
			reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
			hostUrl.append("&reqParam=").append(reqParamCode);
			// These two are appended in plain text after reqParam and are not encrypted. A null
			// captchaInput becomes the text null through string concatenation.
			hostUrl.append("&isAutoLogin="+isAutoLogin);//是否自动登录
			hostUrl.append("&captchaInput="+captchaInput);
			result = this.sendAndRead(action, hostUrl.toString());
		} catch (Exception e) {
			// Encryption, network, decryption or parsing failures all end here, and the method
			// returns null, so callers must check for null.
			e.printStackTrace();
			Log.d("MainActivity", "1000201" + e);
		}
		return result;
	}

	/**
	 * URL请求2.2.2.2 用户登录
	 */
	public JSONObject doConsLogin(String userID,String ucode) {
		// Same flow as doLogin, using userID and ucode, without the captcha and auto-login
		// parameters.
		String action = "1000202";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		degestBuffer.append(userID);
		degestBuffer.append(ucode);
		JSONObject result = null;
		try {
			String digest = WindMD5.getMD5(degestBuffer.toString());
			hostUrl.append("&digest=").append(digest);
			String reqParamCode = Des3Encryption.encode("userID="+userID+"||ucode="+ucode, AppData.tranKey);
			reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
			hostUrl.append("&reqParam=").append(reqParamCode);
			result = this.sendAndRead(action, hostUrl.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("MainActivity", "1000202" + e);
		}
		return result;
	}
	
	/**
	 * URL请求2.2.3 用户注销
	 */
	public void doLogOut() {
		// Sends only the action. The digest covers the device fields plus 10000, and reqParam is
		// present but empty.
		String action = "10000";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		try {
			String digest = WindMD5.getMD5(degestBuffer.toString());
			hostUrl.append("&digest=").append(digest);
			hostUrl.append("&reqParam=").append("");
			// The reply is decrypted and parsed but discarded. Failures are only logged, so the
			// caller cannot tell whether logout succeeded.
			this.sendAndRead(action, hostUrl.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("View11", "10000" + e);
		}
	}

	
	/**
	 * URL请求2.2.4.1	验证码登录
	 */
	public JSONObject doLoginByVcode(String ucode,String vcode) {
		// The digest takes ucode then vcode, the same order as the encrypted parameters.
		String action = "10003";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		degestBuffer.append(ucode);
		degestBuffer.append(vcode);
		JSONObject result = null;
		try {
			String digest = WindMD5.getMD5(degestBuffer.toString());
			hostUrl.append("&digest=").append(digest);
			String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||vcode="+vcode, AppData.tranKey);
			reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
			hostUrl.append("&reqParam=").append(reqParamCode);
			result = this.sendAndRead(action, hostUrl.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("MainActivity", "10003" + e);
		}
		return result;
	}
	/**
	 * URL请求2.2.4.2	修改密码
	 */
	public JSONObject doModifyPwd(String userID,String oldPwd,String newPwd) {
		// The digest covers userID, oldPwd and newPwd in that order. Unlike the login methods, a
		// failure is printed but not sent to Log.
		String action = "1000401";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		degestBuffer.append(userID);
		degestBuffer.append(oldPwd);
		degestBuffer.append(newPwd);
		JSONObject result = null;
		try {
			String digest = WindMD5.getMD5(degestBuffer.toString());
			hostUrl.append("&digest=").append(digest);
			String reqParamCode = Des3Encryption.encode("userID="+userID+"||oldPwd="+oldPwd+"||newPwd="+newPwd, AppData.tranKey);
			reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
			hostUrl.append("&reqParam=").append(reqParamCode);
			result = this.sendAndRead(action, hostUrl.toString());
		} catch (Exception e) {
			e.printStackTrace();
        }
		return result;
	}	
	
	/**
	 * URL求2.2.5	按月查询电费余额
	 */
	public JSONObject doQueryFeeByMonth(String ucode,String month) {
		// The digest covers only ucode and month. The encrypted parameters also carry
		// AppData.userID, read at call time.
		String action = "10005";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(month);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
			hostUrl.append("&digest=").append(digest);
			// If AppData.userID is null, string concatenation puts the text null into the
			// encrypted parameters.
			String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||month="+month+"||userID="+AppData.userID, AppData.tranKey);
			reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
			hostUrl.append("&reqParam=").append(reqParamCode);
			result = this.sendAndRead(action, hostUrl.toString());
		}catch (Exception e) {
			e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * URL求2.2.6	查询电池电量
	 * @param ucode
	 */
	public JSONObject doQueryBattery(String ucode) {
		// The digest covers ucode only; userID is added to the encrypted parameters alone.
		String action = "10016";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||userID="+AppData.userID, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * URL求2.2.7	按日查询日电量
	 */
	public JSONObject doQueryZhByDate(String ucode,String date) {
		// The digest covers ucode and date; userID goes only into the encrypted parameters.
		String action = "10018";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(date);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
        	hostUrl.append("&digest=").append(digest);
        	String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||date="+date+"||userID="+AppData.userID, AppData.tranKey);
        	reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
        	hostUrl.append("&reqParam=").append(reqParamCode);
        	result = this.sendAndRead(action, hostUrl.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * URL求2.2.7	查询反向电量
	 */
	public JSONObject doQueryStageElectricByDate(String ucode,String date) {
		// The digest covers ucode and date. The encrypted parameters add both AppData.userID and
		// AppData.userType.
		String action = "10022";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(date);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
        	hostUrl.append("&digest=").append(digest);
        	String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||date="+date+"||userID="+AppData.userID+"||userType="+AppData.userType, AppData.tranKey);
        	reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
        	hostUrl.append("&reqParam=").append(reqParamCode);
        	result = this.sendAndRead(action, hostUrl.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * URL请求2.2.7.1	按日查询峰谷电量
	 */
	public JSONObject doQueryZhJtByDate(String ucode,String date) {
		// The digest covers ucode and date; the parameters add userID. doQueryElecLevel builds an
		// identical request from the same arguments.
		String action = "10019";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(date);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
        	hostUrl.append("&digest=").append(digest);
        	String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||date="+date+"||userID="+AppData.userID, AppData.tranKey);
        	reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
        	hostUrl.append("&reqParam=").append(reqParamCode);
        	result = this.sendAndRead(action, hostUrl.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}	
	
	/**
	 * URL求2.2.8	按月查询月电量（ 年）
	 */
	public JSONObject doQueryQuantityByMonth(String ucode,String month) {
		// The digest covers ucode and month; userID is added to the encrypted parameters only.
		String action = "10006";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(month);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
        	hostUrl.append("&digest=").append(digest);
        	String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||month="+month+"||userID="+AppData.userID, AppData.tranKey);
        	reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
        	hostUrl.append("&reqParam=").append(reqParamCode);
        	result = this.sendAndRead(action, hostUrl.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * URL求2.2.9	按日查询日电量
	 * @param ucode
	 * @param date
	 */
	public JSONObject doQueryQuantityByDay(String ucode,String date) {
		// The digest covers ucode and date; userID is added to the encrypted parameters only.
		String action = "10010";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(date);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
        	hostUrl.append("&digest=").append(digest);
        	String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||date="+date+"||userID="+AppData.userID, AppData.tranKey);
        	reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
        	hostUrl.append("&reqParam=").append(reqParamCode);
        	result = this.sendAndRead(action, hostUrl.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}	
	
	
	/**
	 * URL求2.2.10	按月区间查询月电量
	 * @param ucode
	 * @param startMonth
	 * @param endMonth
	 */
	public JSONObject doQueryQuantityByMonthList(String ucode,String startMonth,String endMonth) {
		// The digest covers ucode, startMonth and endMonth in that order. The same three values,
		// plus userID, go into the encrypted parameters.
		String action = "10011";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(startMonth);
		degestBuffer.append(endMonth);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
            hostUrl.append("&digest=").append(digest);
            // The parameter order must match the key names the server reads; order within the '||'
            // list is not part of the digest.
            String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||startMonth="+startMonth+"||endMonth="+endMonth+"||userID="+AppData.userID, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
            hostUrl.append("&reqParam=").append(reqParamCode);
            result = this.sendAndRead(action, hostUrl.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}
		
	/**
	 * URL求2.2.12	按日区间查询日电量
	 * @param ucode
	 * @param startDate
	 * @param endDate
	 */
	public JSONObject doQueryQuantityByDayList(String ucode,String startDate, String endDate) {
		// The digest covers ucode, startDate and endDate in that order; userID goes only into the
		// encrypted parameters.
		String action = "10012";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(startDate);
		degestBuffer.append(endDate);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||startDate="+startDate+"||endDate="+endDate+"||userID="+AppData.userID, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}
	
	/**
	 * URL求2.2.13	邮件短信提醒设置
	 */
	public JSONObject doPushScribeEnable(Integer feeFlag,Integer qtyFlag,Integer alermFlag,Integer publicFlag) {
		// The Integer flags go through StringBuffer.append(Object), so a null flag adds the text
		// null. With flags 1,0,1,0 and imei X, the digest input ends in "100071010X".
		String action = "10007";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(feeFlag);
		degestBuffer.append(qtyFlag);
		degestBuffer.append(alermFlag);
		degestBuffer.append(publicFlag);
		degestBuffer.append(AppData.imei);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        // AppData.imei appears here as the uri parameter, matching its use at the end of the
	        // digest input.
	        String reqParamCode = Des3Encryption.encode("feeFlag="+feeFlag+"||qtyFlag="+qtyFlag+"||alermFlag="+alermFlag+"||publicFlag="+publicFlag+"||uri="+AppData.imei, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * URL求2.2.14	批量消息阅读
	 * @param idsList
	 * @throws Exception 
	 */
	public JSONObject doPushRead(List<String> idsList) throws Exception {
		// Unlike most methods here, it throws instead of returning null, including for an empty or
		// null list.
		String action = "10009";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		//id列表，使用英文逗号分隔
		if((null == idsList) || idsList.isEmpty()){
			// The action has already been appended to both buffers when this throws, so the object
			// still carries it.
			throw new Exception("阅读信息列表为空");
		}
		StringBuffer ids = new StringBuffer();
		// Joins the ids with commas and no trailing comma; ["7","9","12"] gives 7,9,12. The same
		// string goes into the digest and into the idxIds parameter.
		for(int k=0;k<idsList.size();k++){
			ids.append(idsList.get(k));
			if(k != idsList.size() - 1){
				ids.append(",");
			}
		}
		degestBuffer.append(ids);
		String digest = WindMD5.getMD5(degestBuffer.toString());
		hostUrl.append("&digest=").append(digest);
		String reqParamCode = Des3Encryption.encode("idxIds="+ids.toString(), AppData.tranKey);
		reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
		hostUrl.append("&reqParam=").append(reqParamCode);
		return this.sendAndRead(action, hostUrl.toString());
	}
	
	/**
	 * URL求2.2.15	查询消息列表
	 * @param count
	 * @param msgType
	 */
	public JSONObject doPushInfoList(Integer count,Integer msgType) {
		// Only count is added to the digest, and a null count adds the text null. msgType travels
		// only in the encrypted parameters.
		String action = "10008";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(count);
		JSONObject result = null;
		try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        String reqParamCode = Des3Encryption.encode("count="+count+"||msgType="+msgType, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		return result;
	}
	
	/**
	 * URL求2.2.15	查询消息列表
	 */
	public JSONObject doPushInfoList(Integer count,Integer msgType,String startDate,String endDate) {
		// Same as the two-argument version, with startDate and endDate appended to the encrypted
		// parameters. The digest still covers count alone.
		String action = "10008";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(count);
		JSONObject result = null;
		try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        String reqParamCode = Des3Encryption.encode("count="+count+"||msgType="+msgType+"||startDate="+startDate+"||endDate="+endDate, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		return result;
	}

	/**
	 * URL求2.2.16	月平均消费查询
	 * @param ucode
	 * @param month
	 */
	public JSONObject doQueryAvgQuantityByMonth(String ucode,String month) {
		// The digest covers ucode and month; userID is added to the encrypted parameters only.
		String action = "10017";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(month);
		JSONObject result = null;
		try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||month="+month+"||userID="+AppData.userID, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		return result;
	}

	/**
	 * URL求2.2.17	静止功率查询
	 * @param ucode
	 * @param date
	 */
	public JSONObject doQueryElecLevel(String ucode,String date) {
		// Uses action 10019 with the same digest fields and parameters as doQueryZhJtByDate, so
		// both methods send the same request for the same arguments.
		String action = "10019";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(date);
		JSONObject result = null;
		try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||date="+date+"||userID="+AppData.userID, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		return result;
	}

	/**
	 * URL求2.2.18	多月平均消费月
	 * @param ucode
	 * @param startMonth
	 * @param endMonth
	 */
	public JSONObject doQueryAvgsQuantityByMonth(String ucode,String startMonth,String endMonth) {
		// The digest covers ucode, startMonth and endMonth; userID is added to the encrypted
		// parameters only.
		String action = "10021";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(startMonth);
		degestBuffer.append(endMonth);
		JSONObject result = null;
		try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||startMonth="+startMonth+"||endMonth="+endMonth+"||userID="+AppData.userID, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		return result;
	}
	
	/**
	 * 按月区间查询电费
	 * @param ucode
	 * @param startMonth
	 * @param endMonth
	 */
	public JSONObject doQueryFeeBy_start_end_Month(String ucode,String startMonth,String endMonth) {
		// The digest covers ucode, startMonth and endMonth; the encrypted parameters add userID.
		String action = "10020";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		degestBuffer.append(ucode);
		degestBuffer.append(startMonth);
		degestBuffer.append(endMonth);
		JSONObject result = null;
		try {
			String digest = WindMD5.getMD5(degestBuffer.toString());
			hostUrl.append("&digest=").append(digest);
			String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||startMonth="+startMonth+"||endMonth="+endMonth+"||userID="+AppData.userID, AppData.tranKey);
			reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
			hostUrl.append("&reqParam=").append(reqParamCode);
			result = this.sendAndRead(action, hostUrl.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * URL求2.2.21	查询停电信息
	 * @param orgNo 所属供电所编号
	 */
	public JSONObject doQueryPowerCutInfo(String orgNo) {
		// The digest covers orgNo only, and the encrypted parameters hold just orgNo.
		String action = "1001401";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(orgNo);
		JSONObject result = null;
		try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        String reqParamCode = Des3Encryption.encode("orgNo="+orgNo, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		return result;
	}

	/**
	 * URL请求10023（无请求参数）
	 */
	public JSONObject doUpdateTrade() {
		// Takes no arguments, so the digest covers only the device fields and the action, and
		// reqParam is sent empty. The reply is still decrypted, because the action is not 10001.
		String action = "10023";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		JSONObject result = null;
		try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        hostUrl.append("&reqParam=");
	        result = this.sendAndRead(action, hostUrl.toString());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		return result;
	}

	/**
	 * URL求2.2.21	查询公告
	 */
	public JSONObject doQueryNoticeBoardInfo() {
		// Same shape as doUpdateTrade: the digest covers the action only, reqParam is empty, and
		// the reply is decrypted.
		String action = "10025";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		JSONObject result = null;
		try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        hostUrl.append("&reqParam=");
	        result = this.sendAndRead(action, hostUrl.toString());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		return result;
	}

	/**
	 * URL求2.2.21	用户注册接口
	 * @param userName  用户名称
	 * @param userPwd   用户密码
	 * @param IDCard    身份证号
	 * @param phoneNum  用户手机号
	 */
	public JSONObject doRegisterUserInfo(String userName,String userPwd,String IDCard,String phoneNum) {
		// The digest covers only the device fields and the action. The four user fields appear
		// only inside the encrypted reqParam.
		String action = "10026";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		JSONObject result = null;
		try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        String reqParamCode = Des3Encryption.encode("userName="+userName+"||userPwd="+userPwd+"||IDCard="+IDCard+"||phoneNum="+phoneNum, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		return result;
	}

	/**
	 * URL求2.2.22	处理用户绑定信息接口
	 * @param userID  用户标识(关联老系统用户标识)
	 * @param bindID  老用户绑定的消费标识
	 * @param consNo  用户号(关联新用户)
	 * @param consPwd 用户密码(关联新用户)
	 * @param handleID 1-新增绑定关系 2-解除绑定关系
	 */
	public JSONObject doHandleUserBindInfo(String userID,String bindID,String consNo,String consPwd,String handleID) {
		// As with registration, the digest stops at the action. All five arguments, handleID
		// included, travel only in the encrypted parameters.
		String action = "10027";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);
		JSONObject result = null;
		try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
	        hostUrl.append("&digest=").append(digest);
	        String reqParamCode = Des3Encryption.encode("userID="+userID+"||bindID="+bindID+"||consNo="+consNo+"||consPwd="+consPwd+"||handleID="+handleID, AppData.tranKey);
	        reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
	        hostUrl.append("&reqParam=").append(reqParamCode);
	        result = this.sendAndRead(action, hostUrl.toString());
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		return result;
	}

	public static void main(String[] args) {

		
	}
	
	/**
	 * URL请求2.2.7.2	查询剩余电量明细
	 */
	public JSONObject queryUsingDetail(String ucode,String date) {
		// The digest covers ucode and date. Unlike the other date queries, userID is not added to
		// the encrypted parameters.
		String action = "10028";
		hostUrl.append("&action=").append(action);
		degestBuffer.append(action);	
		degestBuffer.append(ucode);
		degestBuffer.append(date);
		JSONObject result = null;
        try {
        	String digest = WindMD5.getMD5(degestBuffer.toString());
        	hostUrl.append("&digest=").append(digest);
        	String reqParamCode = Des3Encryption.encode("ucode="+ucode+"||date="+date, AppData.tranKey);
        	reqParamCode = URLEncoder.encode(reqParamCode,"UTF-8");
        	hostUrl.append("&reqParam=").append(reqParamCode);
        	Log.d("gel", " URL send 10028 1111111111111111111111111111111");
        	result = this.sendAndRead(action, hostUrl.toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}
}
