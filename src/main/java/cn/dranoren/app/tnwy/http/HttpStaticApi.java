package cn.dranoren.app.tnwy.http;

/**
 * 描述: 静态常量类<br>
 */
public class HttpStaticApi {
	/**
	 * 正常登录请求
	 **/
	public final static int HTTP_LOGIN = 10001;
	/**
	 * 注册协议请求
	 **/
	public final static int HTTP_USERAGREEMENT = 10004;
	/**
	 * 获取验证码请求
	 **/
	public final static int HTTP_GETCODE = 10005;
	/**
	 * 注册请求
	 **/
	public final static int HTTP_REGIST = 10006;
	/**
	 * 完善资料请求
	 **/
	public final static int HTTP_REGISTALL = 10007;
	/**
	 * 小区请求
	 **/
	public final static int HTTP_COMMUNITY = 10008;
	/**
	 * 找回密码
	 **/
	public final static int HTTP_FINDPASSWORD = 10009;
	/**
	 *   首页
	 **/
	public final static int HTTP_INDEXPHOTO = 10010;
	/**
	 *  通知公告
	 **/
	public final static int HTTP_NoticeAnnouncement = 10011;
	/**
	 *  小区资讯
	 **/
	public final static int HTTP_CELLINFORMATION = 10012;
	/**
	 *  精品团购
	 **/
	public final static int HTTP_BOUTIQUEBUY = 10013;
	/**
	 * 小区资讯详情
	 **/
	public final static int HTTP_CELLINFODETAIL = 10014;
	/**
	 * 精品团购详情
	 **/
	public final static int HTTP_GOODSDETAIL = 10015;
	/**
	 * 精品团购下单
	 * */
	public final static int HTTP_GOODSORDER = 10016;
	/**
	 * 搜索
	 * */
	public final static int HTTP_SEARCH = 10017;
	/**
	 * 小区周边
	 **/
	public final static int HTTP_COMMUNITYPERIPHERY = 10018;
	/**
	 * 小区周边详情
	 **/
	public final static int HTTP_COMMUNITYDETAIL = 10019;
	/**
	 * 淘宝代购
	 **/
	public final static int HTTP_COMMUNITYTAOBAO = 10020;
	/**
	 * 淘宝代购详情
	 **/
	public final static int  HTTP_TAOBAODETAIL = 10021;
	/**
	 * 提醒包裹
	 **/
	public final static int HTTP_REMINDPARCEL = 10022;
	/**
	 * 我的
	 **/
	public final static int  HTTP_MYCENTER = 10023;
	/**
	 * 消息中心
	 **/
	public final static int  HTTP_MESSAGE = 10024;
	/**
	 * 我的报修列表
	 **/
	public final static int  HTTP_MYREPAIR = 10025;
	/**
	 * 我的报修详情
	 **/
	public final static int HTTP_MYREPAIRDETAIL =10026;
	/**
	 * 我的报修详情评价
	 **/
	public final static int  HTTP_MYREPAIRDETAILCOMMENT = 10027;
	/**
	 * 更新头像
	 **/
	public final static int HTTP_UPDATEPHOTO = 10028;
	/**
	 * 往期报修
	 **/
	public final static int HTTP_REPAIRRECORD = 10029;
	/**
	 * 我的订单
	 **/
	public final static int HTTP_MYORDER = 10030;
	/**
	 * 订单详情
	 **/
	public final static int HTTP_MYORDERDETAIL = 10031;
	/**
	 * 修改密码
	 **/
	public final static int HTTP_UPDATEPASSWORD = 10032;
	/**
	 * 意见反馈
	 **/
	public final static int HTTP_IDEABACK = 10033;
	/**
	 * 版本更新
	 **/
	public final static int HTTP_UPDATECHECK = 10034;
	/**
	 * 关于
	 **/
	public final static int HTTP_ABOUT = 10035;
	/**
	 * 水费
	 **/
	public final static int HTTP_WATER = 10033;
	/**
	 * 电费
	 **/
	public final static int HTTP_ELECTRICITY = 10034;
	/**
	 * 物业费首页
	 **/
	public final static int HTTP_PROPERTY_INDEX = 10031;
	/**
	 * 缴费历史
	 **/
	public final static int HTTP_PROPERTY_HISTORYPAY = 10032;
	/**
	 * 租金
	 **/
	public final static int HTTP_PROPERTY_RENT = 10035;
	/**
	 * 物业费停车费
	 **/
	public final static int HTTP_PROPERTY_PARKING = 10036;
	/**
	 * 物业费首页 月份
	 **/
	public final static int HTTP_PROPERTY_MONTHLIST = 10037;
	/**
	 * 缴费项目
	 **/
	public final static int HTTP_PROPERTY_PROPERTYLIST = 10038;
	/**
	 *垃圾费
	 **/
	public final static int HTTP_PROPERTY_RUBBISH = 10039;
	/**
	 *物业费报修
	 **/
	public final static int HTTP_PROPERTY_REPAIR = 100310;
	/**
	 * 物业费报修图片
	 **/
	public final static int HTTP_PROPERTY_PROREPORTPIC = 100319;
	/**
	 * 发起缴费
	 **/
	public final static int HTTP_PROPERTYPAY = 100311;

	/**
	 * 停车费添加
	 **/
	public final static int HTTP_PARKINGADD = 100313;
	/**
	 * 租金添加
	 **/
	public final static int HTTP_RENTADD = 100314;
	/**
	 * 水费添加
	 **/
	public final static int HTTP_WATERADD = 100315;
	/**
	 * 电费添加
	 **/
	public final static int HTTP_ELECTRICITYADD = 100316;
	/**
	 * 垃圾费添加
	 **/
	public final static int HTTP_RUBBISHADD = 100317;
	/**
	 * 首页满减活动
	 **/
	public final static int HTTP_INFORMATION = 100318;
	/**
	 * 首页广告
	 **/
	public final static int HTTP_HOMEPAGEAD = 100319;
	/**
	 * 包裹取件
	 **/
	public final static int HTTP_DELPACKAGE = 100320;
	/**
	 * 社区话题
	 **/
	public final static int HTTP_MESSAGELIST = 100321;
	/**
	 * 话题信息
	 **/
	public final static int HTTP_DISCUSSLIST = 100322;
	/**
	 * 删除文章
	 **/
	public final static int HTTP_DELETARTICAL = 100323;
	/**
	 * 文章详情
	 **/
	public final static int HTTP_ARTICLEDETAIL = 100324;
	/**
	 * 发表评论
	 **/
	public final static int HTTP_COMMENT = 100325;
	/**
	 * 我参与的
	 **/
	public final static int HTTP_MYJOIN = 100326;
	/**
	 * 发表文章添加接口
	 **/
	public final static int HTTP_ADDDISCUSS = 100327;
	/**
	 * 商品列表
	 **/
	public final static int HTTP_GOODSLIST = 100328;
	/**
	 * 确认订单
	 **/
	public final static int HTTP_CONFIRMORDER = 100329;
	/**
	 * 上门取件验证码
	 **/
	public final static int HTTP_VALIDATECODE = 100330;
	/**
	 * 精品团购上新活动
	 **/
	public final static int HTTP_NEWS = 100331;
	/**
	 * 随机加减
	 **/
	public final static int HTTP_JIA = 100332;

	/**
	 * 支付后
	 **/
	public final static int HTTP_PAYEDORDER = 1001610;
	/**
	 * 悔单后
	 **/
	public final static int HTTP_REVOKEORDER = 1001600;


}
