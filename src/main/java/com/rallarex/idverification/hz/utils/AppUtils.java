/*
 * Collects helpers used across the app behind a lazily created instance that keeps the first
 * Context it is given. Payment work flows from generateTradeNo into buildUnifiedOrderXml, which
 * signs the fields through NetworkUtils and serialises them with toXml, while httpPost sends a
 * body through a client from createHttpClient. Camera frames in NV21 pass through one of the two
 * rotate helpers before saveYuvAsJpeg compresses them to a file. Folder and group rows from the
 * DAO helpers become FirstPageItem lists, and the rest are small date, screen, file, image and XML
 * utilities.
 */
package com.rallarex.idverification.hz.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.rallarex.idverification.hz.activity.MoveFileActivity;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.entity.Folder;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.query.FolderDaoHelper;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.model.FirstPageItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AppUtils {
	/**
	 * Set on the first getInstance call and never replaced, so the Context passed then is the one
	 * getFoldersExcluding and getDayOffsetFromNetwork use afterwards; later arguments are ignored.
	 */
	private static AppUtils instance;
	private Context context;

	private AppUtils(Context context){
		this.context = context;
	}
	public static AppUtils getInstance(Context context){
		if(instance == null){
			instance = new AppUtils(context);
		}
		return instance;
	}
	/**
	 * Wraps each pair as <name>value</name> inside one <xml> element, in list order, with names
	 * and values appended verbatim; for example [(a,1),(b,x)] gives <xml><a>1</a><b>x</b></xml>.
	 */
	private String toXml(List<NameValuePair> params)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			sb.append("<" + params.get(i).getName() + ">");


			sb.append(params.get(i).getValue());
			sb.append("</" + params.get(i).getName() + ">");
		}
		sb.append("</xml>");
		return sb.toString();
	}
	private byte[] rotateYuvCounterClockwise(byte[] src, int width, int height){
		// NV21 holds width*height luma bytes followed by width*height/2 interleaved chroma bytes,
		// so a 4x2 frame takes 12 bytes; width and height are expected to be even and src at least
		// this long.
		byte[] result = new byte[width * height * 3 / 2];
		int nIndex = 0;
		// 旋转Y
		for (int j = 0; j < width; j++) {
			// Source row i, column j lands at output row j, column height-1-i, so output rows are
			// height bytes wide; with width 4 and height 2 the first outputs are src[4], src[0],
			// src[5], src[1].
			for (int i = height - 1; i >= 0; i--) {
				result[nIndex++] = src[i * width + j];
			}
		}

		// 旋转U and V，从数组末尾向前填充
		nIndex = width * height * 3 / 2 - 1;
		// Chroma is read as two-byte pairs, j walking the odd columns from the right; filling
		// backwards with byte j before byte j-1 keeps each pair's byte order, and source pair row
		// i lands at output pair column height/2-1-i, matching the luma mapping at half
		// resolution.
		for (int j = width - 1; j > 0; j -= 2) {
			for (int i = 0; i < height / 2; i++) {
				result[nIndex--] = src[width * height + i * width + j];
				result[nIndex--] = src[width * height + i * width + j - 1];
			}
		}
		return result;
	}
	/**
	 * Null or empty paths and missing files are ignored, and the boolean from delete is dropped,
	 * so a failed delete goes unreported.
	 */
	public static void deleteFile(String path){
		if(path != null && (!"".equals(path))){
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
		}
	}
	private byte[] rotateYuvClockwise(byte[] src, int width, int height){
		byte[] result = new byte[width * height * 3 / 2];

		// 旋转Y
		int k = 0;
		// Source row i, column j lands at output row width-1-j, column i; with width 4 and height
		// 2 the first outputs are src[3], src[7], src[2], src[6].
		for (int j = width - 1; j >= 0; j--) {
			for (int i = 0; i < height; i++) {
				result[k++] = src[i * width + j];
			}
		}

		// 旋转U and V
		int nFirstLenght = width * height;
		int nHeight = height / 2;
		// Same pair walk as the luma pass but filled forwards with byte j-1 before byte j, so pair
		// order is kept and the rightmost source pair column becomes the first output chroma row.
		for (int j = width - 1; j > 0; j -= 2) {
			for (int i = 0; i < nHeight; i++) {
				result[k++] = src[nFirstLenght + i * width + j - 1];
				result[k++] = src[nFirstLenght + i * width + j];
			}
		}
		return result;
	}
	/**
	 * 创建支持http和https的HttpClient对象
	 *
	 * @return    HttpClient对象
	 */
	private HttpClient createHttpClient()
	{
		HttpClient client;
		// Registers plain http on port 80 and https on 443 with the default SSL socket factory
		// behind a thread-safe connection manager, using HTTP/1.1 and UTF-8 content; if any of
		// that setup throws, a default client is returned instead. Each call builds a fresh
		// client.
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			client = new DefaultHttpClient();
		}

		return client;
	}

	/**
	 * Gives a position in a list laid out with folders first and groups after them. With a
	 * positive groupId, that id must be among the queried groups, since a miss leaves i at
	 * groups.size() and the get below goes out of range.
	 */
	public int indexOfFile(Account account, long groupId, long folderId){
		List<Folder> folders = FolderDaoHelper.queryFolders(4, String.valueOf(account.getId()));
		if(groupId > 0){
			List<Group> groups = GroupDaoHelper.queryGroups(12, String.valueOf(account.getId()), String.valueOf(account.getId()));
			int i;
			for (i = 0; i < groups.size(); i++) {
				if(groups.get(i).getId() == groupId){
					break;
				}
			}
			// A positive end time is compared with folder ids; on a match that folder's index is
			// returned, otherwise the group's own index i. A group with no end time sits after the
			// folders, so with 3 folders a group at index 2 gives 5.
			if(groups.get(i).getEndTime() > 0){
				for (int j = 0; j < folders.size(); j++) {
					if(folders.get(j).getId().equals(groups.get(i).getEndTime())){
						return j;//在文件夹
					}
				}
				return i;
			}
			return folders.size()+ i;
		}else if(folderId > 0){
			// Returns the matching folder's index or -1; when neither id is positive the result is
			// also -1.
			for (int i = 0; i < folders.size(); i++) {
				if(folders.get(i).getId() == folderId){
					return i;//在文件夹
				}
			}
			return -1;
		}else{
			return -1;
		}
	}
	public Point getDisplaySize(Display mDisplay){
		Point size = new Point();
		// API 17 and up reports the full display including system decorations via getRealSize, 13
		// to 16 use getSize, and older levels fall back to the deprecated getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= 13) {
			Point realSize = new Point();
			if (Build.VERSION.SDK_INT >= 17) {
				mDisplay.getRealSize(realSize);
				size.x = realSize.x;
				size.y = realSize.y;
			} else {
				mDisplay.getSize(realSize);
				size.x = realSize.x;
				size.y = realSize.y;
			}

		} else {
			size.x = mDisplay.getWidth();
			size.y = mDisplay.getHeight();
		}
		return size;
	}
	/**
	 * Builds yyyyMMddHHmmss from local time, padding each field below 10 with a zero, then appends
	 * a random 0 to 9999 with no padding; Time.month counts from 0, hence the +1. A four-digit
	 * year gives a 14-digit stamp and the suffix adds 1 to 4 digits, so results run 15 to 18
	 * characters.
	 */
	public String generateTradeNo(){
		Time time = new Time();
		time.setToNow();
		int year = time.year;
		int month = time.month;
		month = month + 1;
		int monthDay =  time.monthDay;
		int hour = time.hour;
		int minute = time.minute;
		int second = time.second;
		String myyear = month<10?year+"0"+month:year+""+month;
		String myMonthDay = monthDay<10?myyear+"0"+monthDay:myyear+""+monthDay;
		String myHour = hour<10?myMonthDay+"0"+hour:myMonthDay+""+hour;
		String myMinute = minute <10?myHour+"0"+minute:myHour+""+minute;
		String mySecond = second <10?myMinute +"0"+second:myMinute +""+second;
		Random rand = new Random();
		int num = rand.nextInt(10000);
		mySecond +=num;
		return mySecond;
	}
	public String buildUnifiedOrderXml(String money, Context context){
		StringBuffer sb = new StringBuffer();
		String outTradeNo = generateTradeNo();
		// The amount is parsed as a float, scaled to cents and rounded to a whole number: "12.5"
		// gives "1250" and "0.1" gives "10". Parsing runs before the try, so a null or non-numeric
		// amount throws to the caller instead of yielding null.
		String totalFee = String.format("%.0f", Float.valueOf(money)*100);
		String orderInfo = null;
		try {
			sb.append("</xml>");
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			// Fields are added in ascending key order; the signature is computed over these ten
			// pairs with the key and appended last, so it is not part of its own input.
			packageParams.add(new BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID"));
			packageParams.add(new BasicNameValuePair("body", "Android身份核验"));
			packageParams.add(new BasicNameValuePair("fee_type", "CNY"));
			packageParams.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
			packageParams.add(new BasicNameValuePair("nonce_str", NetworkUtils.generateNonce()));
			packageParams.add(new BasicNameValuePair("notify_url", "http://wxpay.wxutil.com/pub_v2/app/app_pay.php"));
			packageParams.add(new BasicNameValuePair("out_trade_no", outTradeNo));
			packageParams.add(new BasicNameValuePair("spbill_create_ip",NetworkUtils.getLocalIp(context)));
			packageParams.add(new BasicNameValuePair("total_fee", totalFee));
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));
			String sign = NetworkUtils.buildSignWithKey(packageParams, "YOUR_API_KEY");  
			packageParams.add(new BasicNameValuePair("sign", sign));
			String xmlstring =toXml(packageParams);
			// Re-reads the UTF-8 bytes as ISO-8859-1, so each char holds one byte of the UTF-8
			// encoding and encoding the string as ISO-8859-1 again yields exactly those bytes. Any
			// failure above is logged and null returned.
			orderInfo = new String(xmlstring.getBytes("UTF-8"), "ISO-8859-1"); 
		} catch (Exception e) {
			Log.e("e", "genProductArgs fail, 异常: " + e.getMessage());
		}
		return orderInfo;
	}
	/**
	 * Signs six pairs through NetworkUtils.buildSign and returns its result; appid and partnerid
	 * are fixed, the other four come from the caller, and any exception yields null.
	 */
	public String buildPayParams(String packageValue,String appId,String prePayId,String nonceStr,String timeStamp){
		String payParams = null;

		try {
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID"));
			packageParams.add(new BasicNameValuePair("noncestr", nonceStr));
			packageParams.add(new BasicNameValuePair("package",packageValue));
			packageParams.add(new BasicNameValuePair("partnerid", "YOUR_MCH_ID"));
			packageParams.add(new BasicNameValuePair("prepayid", prePayId));
			packageParams.add(new BasicNameValuePair("timestamp", timeStamp));
			payParams = NetworkUtils.buildSign(packageParams);
		} catch (Exception e) {
			Log.e("e", "genProductArgs fail, 异常: " + e.getMessage());
		}
		return payParams;
	}
	public String formatDate(Date data){
		// A new formatter per call in the default time zone, since a SimpleDateFormat holds
		// mutable state while formatting.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(data);
	}
	public List<FirstPageItem> getFoldersExcluding(long fileId){
		List<FirstPageItem> fileItems = new ArrayList<FirstPageItem>();
		// Loads the account through the Context kept by getInstance and lists its folders from
		// query 3, skipping the one whose id equals fileId; every item shares the fixed folder
		// thumbnail and carries the folder's remark as its create time.
		List<Folder> folders = FolderDaoHelper.queryFolders(3, String.valueOf(MoveFileActivity.loadAccount(context).getId()));
		for (int i = 0; i < folders.size(); i++) {
			if(folders.get(i).getId() == fileId){
				continue;
			}
			FirstPageItem fileItem = new FirstPageItem();
			fileItem.setFoldId(folders.get(i).getId());
			fileItem.setGroups(folders.get(i).getGroups());
			fileItem.setThumbnailPath(Constants.folderBackgroundUri);
			fileItem.setName(folders.get(i).getName());
			fileItem.setCreateTime(folders.get(i).getRemark());
			fileItem.setGroupIsCheck(folders.get(i).checked);
			fileItems.add(fileItem);
		}
		return fileItems;
	}
	/**
	 * Folders from query 4 come first and groups from query 11 after them; group items take their
	 * thumbnail from the group description and carry a group id instead of a folder id.
	 */
	public List<FirstPageItem> getFolderPageItems(Account account){
		List<FirstPageItem> fileItems = new ArrayList<FirstPageItem>();
		List<Group> groups = GroupDaoHelper.queryGroups(11, String.valueOf(account.getId()), String.valueOf(account.getId()));
		List<Folder> folders = FolderDaoHelper.queryFolders(4, String.valueOf(account.getId()));
		for (int i = 0; i < folders.size(); i++) {
			FirstPageItem fileItem = new FirstPageItem();
			fileItem.setFoldId(folders.get(i).getId());
			fileItem.setGroups(folders.get(i).getGroups());
			fileItem.setThumbnailPath(Constants.folderBackgroundUri);
			fileItem.setName(folders.get(i).getName());
			fileItem.setCreateTime(folders.get(i).getRemark());
			fileItem.setGroupIsCheck(folders.get(i).checked);
			fileItems.add(fileItem);
		}
		for (int i = 0; i <groups.size(); i++) {
			FirstPageItem fileItem = new FirstPageItem();
			fileItem.setThumbnailPath(groups.get(i).getDescription());
			fileItem.setName(groups.get(i).getName());
			fileItem.setCreateTime(groups.get(i).getRemark());
			fileItem.setIdcards(groups.get(i).getIdcards());
			fileItem.setGroupIsCheck(groups.get(i).checked);
			fileItem.setGroupId(groups.get(i).getId());
			fileItems.add(fileItem);
		}
		return fileItems;
	}
	/*
   * 作用:解析一级节点下是文本的xml
   * 参数:xmlStr
   * 返回值:ArrayList<String>
   * */
	public List parseXmlChildTexts(String xmlStr){
		// Collects the text of each direct child of the root, in order:
		// <xml><a>1</a><b>x</b></xml> gives [1, x]. Text inside deeper elements is not included,
		// and a parse failure is printed and leaves the list empty.
		List texts=new ArrayList();
		try {
			StringReader read = new StringReader(xmlStr);
			//创建新的输入源SAX 解析器将使用 InputSource 对象来确定如何读取 XML 输入
			InputSource source = new InputSource(read);
			//创建一个新的SAXBuilder
			SAXBuilder sb = new SAXBuilder();
			// 不解析外部实体
			sb.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity or DTD reference resolves to empty input, so the
					// parser reads nothing beyond the given string.
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = sb.build(source);
			//取得xml根元素
			Element root = doc.getRootElement();
			List<Element> all=root.getChildren();
			if(all==null||all.size()==0){
				return texts;
			}
			for (Element element : all) {
				texts.add(element.getText());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return texts;
	}
	public void saveYuvAsJpeg(byte[] data,String path,Camera.Size size,boolean clockwise){
		FileOutputStream out = null;
		byte[] yuvByte = null;
		// Rotation swaps the frame's sides, so the YuvImage and crop rectangle below take height
		// as width and width as height; the whole frame is compressed at quality 80.
		if(clockwise){
			yuvByte = rotateYuvClockwise(data,size.width,size.height);
		}else{
			yuvByte =rotateYuvCounterClockwise(data, size.width, size.height);
		}
		YuvImage yuvImage = new YuvImage(yuvByte, ImageFormat.NV21, size.height, size.width, null);
		ByteArrayOutputStream outImg = new ByteArrayOutputStream();
		yuvImage.compressToJpeg(new Rect(0, 0, size.height, size.width), 80, outImg);
		//保存JPG
		try {
			// Write errors are printed, not rethrown; the finally closes both streams and ignores
			// any error while closing.
			out = new FileOutputStream(path);
			out.write(outImg.toByteArray());
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				out.close();
				outImg.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * http post访问，没有超时时间
	 *
	 * @param url    请求地址url
	 * @param postData    Post方式提交数据
	 * @return    访问url的响应数据
	 */
	public byte [] httpPost(String url, String postData)
	{
		// A null or empty url logs and returns null; a non-200 status or any exception also yields
		// null, so callers cannot tell these cases apart from the result.
		byte[] returnBytes = null;
		if (url == null || url.length() == 0) {
			Log.e("SDK_Sample.Util", "httpPost, url is null");
			return returnBytes;
		}

		HttpClient client = createHttpClient();
		HttpPost myPost = new HttpPost(url);

		try {
			// StringEntity(String) encodes with ISO-8859-1, so a string prepared as
			// buildUnifiedOrderXml's result goes out as its original UTF-8 bytes.
			StringEntity xmlEntity = new StringEntity(postData);
			myPost.setEntity(xmlEntity);
			myPost.setHeader("Accept", "application/json");
			myPost.setHeader("Content-type", "application/json");
			HttpResponse response = client.execute(myPost);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e("SDK_Sample.Util", "httpGet fail, status code = " + response.getStatusLine().getStatusCode());
			}
			else
			{
				returnBytes = EntityUtils.toByteArray(response.getEntity());
			}
		} catch (Exception e) {
			Log.e("SDK_Sample.Util", "httpPost exception, e = " + e.getMessage());
			e.printStackTrace();
		}
		return returnBytes;
	}

	/**
	 * 获取网络时间，计算与给定日期相差的天数
	 */
	public double getDayOffsetFromNetwork(Date nativeDate) {
		// Returns nativeDate minus the server's date in whole days, both cut to yyyy-MM-dd in the
		// local zone, with the Date header of a response from server_url supplying the server's
		// time. Long division truncates before the value becomes a double, so one day after gives
		// 1.0 and two days before gives -2.0; null input or any failure returns 0, the same as the
		// same day.
		double day = 0;
		if (nativeDate == null) return day;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd");
			// The network date is the backend server's (setting server_url).
			String webUrl = context.getString(ResourceHelper.getInstance(context).getStringResId("server_url"));
			URL url = new URL(webUrl);// 取得资源对象
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect();
			// 发出连接
			long ld = uc.getDate();// 取得网站日期时间
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ld);
			String nd = formatter.format(cal.getTime());
			GregorianCalendar calender1 = new GregorianCalendar();
			GregorianCalendar calender2 = new GregorianCalendar();
			calender1.setTime(formatter.parse(formatter.format(nativeDate)));
			calender2.setTime(formatter.parse(nd));
			day = (calender1.getTimeInMillis() - calender2.getTimeInMillis()) / (1000 * 60 * 60 * 24);

		} catch (Exception e) {// 抓取网络异常
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * Same size rules as getDisplaySize, but reads the default display from the given Context's
	 * WindowManager.
	 */
	public Point getScreenSize(Context c){
		Point screenSize = new Point();
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 13) {
			Point realSize = new Point();
			if (Build.VERSION.SDK_INT >= 17) {
				mDisplay.getRealSize(realSize);
				screenSize.x = realSize.x;
				screenSize.y = realSize.y;
			} else {
				mDisplay.getSize(realSize);
				screenSize.x = realSize.x;
				screenSize.y = realSize.y;
			}

		} else {
			screenSize.x = mDisplay.getWidth();
			screenSize.y = mDisplay.getHeight();
		}
		return screenSize;
	}
	public String getCurrentDate(){
		// Today's date as yyyy-MM-dd in the default time zone.
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}
	public void  copyFile(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		// A missing source does nothing and creates no target; otherwise newPath is created or
		// overwritten and filled in 1 KB chunks. Failures are printed, and a partly written target
		// may remain.
		if(oldFile.exists()){
			InputStream inStream = null;
			FileOutputStream fs = null;
			try {
				inStream = new FileInputStream(oldFile); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				int length;
				while ( (length = inStream.read(buffer)) > 0) {
					fs.write(buffer, 0, length);
				}
				fs.flush();
			}
			catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if (fs != null) fs.close();
					if (inStream != null) inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public String getImageFormat(String path){
		String fileType = "";
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(path, options);  
		// inJustDecodeBounds reads only the header, so no bitmap is allocated but outMimeType is
		// filled; substring(6) strips the image/ prefix, turning image/jpeg into jpeg. An
		// unreadable file leaves the type empty and a fixed message string is returned instead.
		fileType = options.outMimeType; 
		if(TextUtils.isEmpty(fileType)){
			return "未能识别的图片";
		}else{
			return fileType.substring(6, fileType.length());
		}
	}
}
