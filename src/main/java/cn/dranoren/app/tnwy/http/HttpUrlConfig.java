/*
 * Holds the server endpoints as URL templates in public static strings, all built by string
 * concatenation from one host value. Every static initializer runs once, in textual order, when
 * the class is first used. Reassigning BASEHOST or BASEURL later therefore changes none of the
 * strings already built from them. Placeholders follow String.format syntax. Templates written as
 * %1$s, %2$d and so on bind arguments by position. Templates with bare %s bind them in call order.
 * A %d slot needs an integral argument, or String.format throws IllegalFormatConversionException.
 */
package cn.dranoren.app.tnwy.http;

/**
 * 描述: url管理类<br>
 */
public class HttpUrlConfig {
	/**
	 * The host comes from the "tnwy.host" system property and falls back to the built-in default
	 * when the property is unset. It is read only once, at class initialization. The value must
	 * end with "/", because BASEURL and PAY append their paths directly. For example, a host "X/"
	 * gives "X/index.php?", while a host "X" would give "Xindex.php?".
	 */
	public static String BASEHOST= System.getProperty("tnwy.host", "https://tnwy.app.example/");
	/**
	 * BASEURL ends in "?", and each route below starts with "r=". So r is always the first query
	 * parameter of these URLs. RequestManager.urlForLog relies on this layout to keep only the
	 * route name when logging.
	 */
	public static String BASEURL = BASEHOST+"index.php?";


	/**付款**/
	public static String PAY = BASEHOST + "protected/pingpp-php-master/pay.php";

	/**登录**/
	public static String LOGIN = BASEURL +"r=default/login/doLogin&name=%1$s&password=%2$s";
	/**注册协议**/
	public static String USERAGREEMENT = BASEURL + "r=default/login/useragrement";
	/**注册或忘记密码获取验证码**/
	public static String GETCODES_FORGETPWD = BASEURL + "r=default/login/sendCodes&telephone=%1$s";
	/**完善资料获取验证码**/
	public static String GETCODE = BASEURL + "r=default/login/sendCode&telephone=%1$s";
	/**注册**/
	public static String REGIST = BASEURL + "r=default/login/register&name=%1$s&password=%2$s&repassword=%3$s&code=%4$s";
	/**完善资料**/
	public static String REGISTAll = BASEURL + "r=default/login/bassinfo";
	/**小区选择**/
	public static String COMMUNITY = BASEURL + "r=default/login/xiaoqu";
	/**找回密码**/
	public static String FINDPASSWORD = BASEURL + "r=default/login/findingpassword&repassword=%1$s&password=%2$s&name=%3$s&code=%4$s";
	/**首页通知公共**/
	public static String NoticeAnnouncement = BASEURL + "r=default/homepage/inform&uid=%1$s&token=%2$s&community=%3$s&page=%4$d";
	/**小区资讯**/
	public static String CELLINFORMATION = BASEURL + "r=default/homepage/consult&uid=%1$s&token=%2$s&community=%3$s&page=%4$d";
	/**精品团购**/
	public static String BOUTIQUEBUY = BASEURL + "r=default/homepage/groupbuying&uid=%1$s&token=%2$s&statue=%3$d&community=%4$s&page=%5$d";
	/**小区资讯详情**/
	public static String CELLINFODETAIL = BASEURL + "r=default/homepage/consultParticulars&uid=%1$s&token=%2$s&zid=%3$d";
	/**商品详情**/
	public static String GOODSDETAIL = BASEURL + "r=default/homepage/groupbuyingdetail&uid=%1$s&token=%2$s&sid=%3$d";
	/**团购下单**/
	public static String GOODSORDER = BASEURL + "r=default/homepage/buying&uid=%1$s&token=%2$s&sid=%3$d&num=%4$d&pay=%5$d";
	/**支付后**/
	public static String PAYEDORDER = BASEURL + "r=default/homepage/payedbuying&uid=%1$s&token=%2$s&orderNo=%3$s";
	/**反悔**/
	public static String REVOKEORDER = BASEURL + "r=default/homepage/revokebuying&uid=%1$s&token=%2$s&orderNo=%3$s";
	/**搜索**/
	public static String SEARCH = BASEURL + "r=default/homepage/search&uid=%1$s&token=%2$s&name=%3$s&community=%4$s&page=%5$d";
	/**首页广告活动**/
	public static String INDEXPHOTO = BASEURL + "r=default/homepage/index&uid=%1$s&token=%2$s";
	/**提醒包裹**/
	public static String REMINDPARCEL = BASEURL + "r=default/homepage/package&uid=%1$s&token=%2$s&page=%3$d";
	/**水费**/
	public static String PROPERTY_WATER = BASEURL + "r=default/property/water&uid=%1$s&token=%2$s&type=%3$s";
	/**电费**/
	public static String PROPERTY_ELECTRICITY = BASEURL + "r=default/property/electricity&uid=%1$s&token=%2$s";
	/**小区周边**/
	public static String COMMUNITYPERIPHERY = BASEURL + "r=default/homepage/around&uid=%1$s&token=%2$s&community=%3$s&statue=%4$d&page=%5$d";
	/**小区周边详情**/
	public static String COMMUNITYDETAIL = BASEURL + "r=default/homepage/shopdetail&uid=%1$s&token=%2$s&sid=%3$d";
	/**淘宝代购**/
	public static String COMMUNITYTAOBAO = BASEURL + "r=default/homepage/taobao&uid=%1$s&token=%2$s&community=%3$s&page=%4$d";
	/**淘宝代购详情**/
	public static String TAOBAODETAIL = BASEURL + "r=default/homepage/taobaodetail&uid=%1$s&token=%2$s&tid=%3$d";
	/**消息**/
	public static String MESSAGE = BASEURL +"r=default/center/message&uid=%1$s&token=%2$s&page=%3$d";
	/**我的报修列表**/
	public static String MYREPAIR = BASEURL +"r=default/center/repair&uid=%1$s&token=%2$s&type1=%3$d&page=%4$d";
	/**我的**/
	public static String MYCENTER = BASEURL +"r=default/center/index&uid=%1$s&token=%2$s";
	/**物业费首页**/
	public static String PROPERTY_INDEX = BASEURL +"r=default/property/index&uid=%1$s&token=%2$s";
	/**缴费历史**/
	public static String PROPERTY_HISTORYPAY = BASEURL + "r=default/property/historyPay&uid=%1$s&token=%2$s&type=%3$s";
	/**租金**/
	public static String PROPERTY_RENT = BASEURL + "r=default/property/rent&uid=%1$s&token=%2$s";
	/**停车费**/
	public static String PROPERTY_PARKING = BASEURL + "r=default/property/parking&uid=%1$s&token=%2$s";
	/**物业费首页 月份**/
	public static String PROPERTY_MONTHLIST = BASEURL + "r=default/property/monthlist&uid=%1$s&token=%2$s&type=%3$s";
	/**缴费项目**/
	public static String PROPERTY_PROPERTYLIST = BASEURL +"r=default/property/propertylist";
	/**垃圾费**/
	public static String PROPERTY_RUBBISH = BASEURL +"r=default/property/rubbish&uid=%1$s&token=%2$s";
	/**提交报修**/
	public static String PROPERTY_REPAIR = BASEURL +"r=default/property/repair";
	/**物业费报修图片**/
	public static String PROPERTY_PROREPORTPIC = BASEURL +"r=default/property/proreportpic&pic=%1$s";
	/**我的报修详情**/
	public static String MYREPAIRDETAIL = BASEURL +"r=default/center/repairdetail&uid=%1$s&token=%2$s&rid=%3$d";
	/**我的报修详情评价**/
	public static String MYREPAIRDETAILCOMMENT = BASEURL +"r=default/center/comment&uid=%1$s&token=%2$s&content=%3$s&rid=%4$d";
	/**上传图片**/
	public static String UPDATEPHOTO = BASEURL +"r=default/center/changeimg";
	/**往期报修**/
	public static String REPAIRRECORD = BASEURL +"r=default/center/repairlist&uid=%1$s&token=%2$s&page=%3$d";
	/**我的订单**/
	public static String MYORDER = BASEURL +"r=default/center/orderform&uid=%1$s&token=%2$s&page=%3$d";
	/**我的订单详情**/
	public static String MYORDERDETAIL = BASEURL +"r=default/center/orderformdetail&uid=%1$s&token=%2$s&oid=%3$d";
	/**修改密码**/
	public static String UPDATEPASSWORD = BASEURL +"r=default/center/changepassword&uid=%1$s&token=%2$s&opsw=%3$s&psw=%4$s&rpsw=%5$s";
	/**缴费**/
	public static String PROPERTYPAY = BASEURL +"r=default/property/propertypay&uid=%1$s&token=%2$s&year=%3$s&month=%4$s&amount=%5$s&pay=%6$s";
	/**停车费添加**/
	public static String PARKINGADD = BASEURL +"r=default/property/parkingadd&uid=%1$s&token=%2$s&month=%3$s&amount=%4$s&pay=%5$s";
	/**租金添加**/
	public static String RENTADD = BASEURL +"r=default/property/rentadd&uid=%1$s&token=%2$s&month=%3$s&amount=%4$s&pay=%5$s";
	/**水费添加**/
	public static String WATERADD = BASEURL +"r=default/property/wateradd&uid=%1$s&token=%2$s&amount=%3$s&type=%4$s&price=%5$s&pay=%6$s";
	/**电费添加**/
	public static String ELECTRICITYADD = BASEURL +"r=default/property/electricityadd&uid=%1$s&token=%2$s&amount=%3$s&price=%4$s&pay=%5$s";
	/**垃圾费添加**/
	public static String RUBBISHADD = BASEURL +"r=default/property/rubbishadd&uid=%1$s&token=%2$s&month=%3$s&amount=%4$s&pay=%5$s";
	/**意见反馈**/
	public static String IDEABACK = BASEURL +"r=default/center/feedback&uid=%1$s&token=%2$s&content=%3$s";
	/**更新版本检查**/
	public static String UPDATECHECK = BASEURL +"r=default/center/version&version=%1$s";
	/**关于**/
	public static String ABOUT = BASEURL +"r=default/center/about&uid=%1$s&token=%2$s";

	/*物业报修图片*/
	public static String REPAIRPIC = BASEURL +"r=default/property/repairpic";
	/*去分享*/
	public static String GOODS_SHARE = BASEURL + "r=default/homepage/share&sid=";


	/*******************可视化物业接口*******************/
	/*
			首页方面
			首页满减活动
	*/
	public static String INFORMATION = BASEURL + "r=default/wuye/information&uid=%s&token=%s&community=%s";
	/*
			首页广告
	*/
	public static String HOMEPAGEAD = BASEURL + "r=default/wuye/homepagead&uid=%s&token=%s&community=%s";

	/*
		包裹取件
	*/
	public static String DELPACKAGE = BASEURL + "r=default/wuye/delpackage&uid=%s&token=%s&package_id=%s";

	/*社区话题模块*/
	/*
			社区话题
	*/
	public static String MESSAGELIST = BASEURL + "r=default/wuye/messagelist&uid=%s&token=%s&community=%s&page=%s";

	/*
			话题信息
	*/
	public static String DISCUSSLIST = BASEURL + "r=default/wuye/discusslist&uid=%s&token=%s&community=%s&page=%s&type=%s";

	/*
			删除文章
	*/
	public static String DELETARTICAL = BASEURL + "r=default/wuye/deletartical&uid=%s&token=%s&discuss_id=%s";

	/*
			文章详情
	*/
	public static String ARTICLEDETAIL = BASEURL + "r=default/wuye/articledetail&uid=%s&token=%s&discuss_id=%s";

	/*
			发表评论
	*/
	public static String COMMENT = BASEURL + "r=default/wuye/comment&uid=%s&token=%s&discuss_id=%s&comment_content=%s";

	/*发现*/
	/*
			我参与的
	*/
	public static String MYJOIN = BASEURL + "r=default/wuye/myjoin&uid=%s&token=%s&page=%s";
	/*
			发表文章添加接口
	*/
	public static String ADDDISCUSS = BASEURL + "r=default/wuye/adddiscuss";

	/*图片上传接口*/
	public static String PICTURES = BASEURL + "r=default/wuye/pictures";

	/**
	 * This template uses three sequential %s slots, so arguments must be passed in the order uid,
	 * token, community. %s accepts any object through its string form, so numeric ids also work
	 * here.
	 */
	public static String GOODSLIST = BASEURL + "r=default/wuye/goodslist&uid=%s&token=%s&community=%s";

	/**
	 * The arguments are uid, token and orderid, consumed in order by the three bare %s slots.
	 */
	public static String CONFIRMORDER = BASEURL + "r=default/wuye/confirmorder&uid=%s&token=%s&orderid=%s";

	/**
	 * There is a single positional slot, so String.format fills it with the first argument. Any
	 * extra arguments are ignored.
	 */
	public static String NEWS = BASEURL +"r=default/homepage/news&groupbuying_id=%1$s";

	/**
	 * The string has no placeholders, so it can be used as is.
	 */
	public static String JIA = BASEURL +"r=default/wuye/jia";

}
