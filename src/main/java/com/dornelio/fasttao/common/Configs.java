/*
 * Central table of compile-time constants: each server endpoint is SERVER_ADDRESS, which already
 * carries a query string, with "&mod=<module>&act=<action>" appended, so every call goes to one
 * script and the module/action pair selects the operation. The page-link templates below are
 * format strings for String.format: Store_url takes one argument, while Goods_url and User_url
 * take two positional ones. FILE_PATH and the two int upload codes are shared values kept beside
 * the endpoints.
 */
package com.dornelio.fasttao.common;

/**
 * Has only static final fields and no behaviour, so renaming or changing a value affects every
 * caller that builds a request from it.
 */
public class Configs {

	
//	联网域名
	
	public static final String SERVER_ADDRESS = "https://www.shop.example/index.php?app=api";
//	图片的基路径
	public static final String BASE_IMG_URL = "http://image.media.example";
//	登录
	public static final String LOGINADDRESS = SERVER_ADDRESS + "&mod=Oauth&act=authorize" ;
	//退出
		public static final String LOGOUTADDRESS = SERVER_ADDRESS + "&mod=Oauth&act=logout" ;
//	注册请求验证
	public static final String REGISTERADDRESS = SERVER_ADDRESS + "&mod=Oauth&act=sendRegisterSMS";
//	终端设置密码
	public static final String SETPASSWORDADDRESS = SERVER_ADDRESS + "&mod=Oauth&act=register";
//	提交验证码
	public static final String SUBMITVERIFICATIONADDRESS = SERVER_ADDRESS + "&mod=Oauth&act=checkRegisterSMS";
//	手机密码更改
	public static final String CHANGEPSASSWORD = SERVER_ADDRESS + "&mod=Oauth&act=changePassword";
	/**
	 * Sends the recovery SMS. FINDPSASSWORD on the next line is the Oauth action that checks it,
	 * so the two form a pair, just as REGISTERADDRESS pairs with SUBMITVERIFICATIONADDRESS.
	 */
	public static final String FINDPSASSWORDVer = SERVER_ADDRESS + "&mod=Oauth&act=sendFindPasswordSMS";//找回密码验证码发送请求
	/**
	 * Uses the checkPasswordSMS action, which is distinct from the checkRegisterSMS action used
	 * during registration.
	 */
	public static final String FINDPSASSWORD = SERVER_ADDRESS + "&mod=Oauth&act=checkPasswordSMS";//找回密码
	/**
	 * Sits under the User module rather than Oauth, unlike the SMS and registration endpoints
	 * above.
	 */
	public static final String CHANGEPHONE = SERVER_ADDRESS + "&mod=User&act=changePhoneNumber";//更换手机号
	/**
	 * Not a duplicate of CHANGEPSASSWORD: both use act=changePassword, but this one sends mod=User
	 * while CHANGEPSASSWORD sends mod=Oauth, so the server receives different module values.
	 */
	public static final String USER_CHANGEPWD = SERVER_ADDRESS + "&mod=User&act=changePassword";//修改密码
	//上传头像
	public static final String UPLOAD_IMG = SERVER_ADDRESS + "&mod=User&act=uploadAvatar";

	//上传商铺照片
	public static final String UPLOAD_SOTRE_PHOTO  = SERVER_ADDRESS + "&mod=Shop&act=uploadPhoto";
	
	//获取个人详情
		public static final String MYUSERINFO = SERVER_ADDRESS + "&mod=User&act=getUserInfo" ;
	//更新个人详情
	public static final String UPDATEUSERINFO = SERVER_ADDRESS + "&mod=User&act=updateUserInfo";
	//获取该用户商店id
	public static final String MYINFO = SERVER_ADDRESS + "&mod=Shop&act=getUserStore" ;
	//手机签到
	public static final String USERCHECKINLOCATION = SERVER_ADDRESS + "&mod=User&act=checkin";
	//附近的人
	public static final String USERNEARBYPEOPLE = SERVER_ADDRESS + "&mod=User&act=neighbors";
//	创建商店
	public static final String CREATESHOP = SERVER_ADDRESS + "&mod=Shop&act=create";
	
	//意见反馈
	public static final String FEEDBACK = SERVER_ADDRESS + "&mod=Shop&act=feedBack";
	
//获取店铺分类
	public static final String STOREDEFAULTCATEGORY = SERVER_ADDRESS + "&mod=Shop&act=getStoreCategory";
//扫描结果
	public static final String SCANBARCODE = SERVER_ADDRESS + "&mod=Shop&act=scanBarCode";
//取得商品列表
	public static final String STORELIST = SERVER_ADDRESS + "&mod=Shop&act=getStoreGoods";
//取得获取中的商品列表
	public static final String STOREFIRSTLIST = SERVER_ADDRESS + "&mod=Shop&act=getStoreGoods";
//取得商品分类列表
	public static final String STORECATEGORY  = SERVER_ADDRESS + "&mod=Shop&act=getGoodsCategory";
//添加商品分类列表
	public static final String ADDGOODSCLASSIFY = SERVER_ADDRESS + "&mod=Shop&act=addGoodsCategory";
//删除商品分类列表
	public static final String DELGOODSCLASSIFY = SERVER_ADDRESS + "&mod=Shop&act=delGoodsCategory";
//删除商品
	public static final String DELETEGOODS = SERVER_ADDRESS + "&mod=Shop&act=delGoods";
//修改商品上下架状态 
	public static final String OPENSHELVESSGOODS  = SERVER_ADDRESS + "&mod=Shop&act=setGoodsOpen";
	/**
	 * Counterpart of OPENSHELVESSGOODS, with setGoodsClosed in place of setGoodsOpen; both live in
	 * the Shop module.
	 */
	public static final String REMOVESHELVESSGOODS = SERVER_ADDRESS + "&mod=Shop&act=setGoodsClosed";
//添加商品 
	public static final String ADDGOODDETAILS = SERVER_ADDRESS + "&mod=Shop&act=addGoods";
//修改商品详情
	public static final String MODIFYGOODDETAILS = SERVER_ADDRESS + "&mod=Shop&act=updateGoods";
	//查看商品详情 
	public static final String LOOKGOODSDETAILS = SERVER_ADDRESS + "&mod=Shop&act=getGoodsDetail";
	//添加优惠卷
	    public static final String ADDVOUCHER = SERVER_ADDRESS + "&mod=Shop&act=addCoupon";
	 //查询商品(包括优惠卷和商品)
	    public static final String SearchGoodsList= SERVER_ADDRESS + "&mod=Shop&act=getGoodsList";
//小票吗核销-收银
	    public static final String GetTicketORDER = SERVER_ADDRESS + "&mod=Order&act=getTicket";
	    /**
	     * An Order-module action (remindBuyer), grouped with the ticket endpoints here rather than
	     * with the order list below.
	     */
	    public static final String  RemindORDER = SERVER_ADDRESS + "&mod=Order&act=remindBuyer";
	    /**
	     * Uses checkTicket, which is a different action from CHECKORDER's checkOrder, although
	     * both are in the Order module.
	     */
	    public static final String  CheckTicketOrder = SERVER_ADDRESS + "&mod=Order&act=checkTicket";
	    
	    
//核销信息列表
	    public static final String ORSERLIST = SERVER_ADDRESS + "&mod=Order&act=getOrderList";
//订单状态查询
	    public static final String ORDERSELECT = SERVER_ADDRESS + "&mod=Order&act=getOrderStatus";
//订单核销
	    public static final String CHECKORDER = SERVER_ADDRESS + "&mod=Order&act=checkOrder";
//订单详情
	    public static final String ORDERDETAIL = SERVER_ADDRESS + "&mod=Order&act=getOrderDetail";
//核销记录表
	    public static final String ORDERRECOED = SERVER_ADDRESS + "&mod=Order&act=getOrderLog";





//店员信息列表/消息
	    public static final String MEMBERLIST = SERVER_ADDRESS + "&mod=Employee&act=getStoreEmployee";
	    /**
	     * Despite its name, this targets User/getFriendList rather than the Notification module
	     * used by the two message constants that follow.
	     */
	    public static final String MESSAGELIST = SERVER_ADDRESS + "&mod=User&act=getFriendList";
	    	   	  	    
	    /**
	     * Notification-module list endpoint; MWSSAGRUNREADCOUNT below shares the same module.
	     */
	    public static final String MESSAGESYSTEMLIST = SERVER_ADDRESS + "&mod=Notification&act=getMessageList";
	    /**
	     * Shares mod=Notification with MESSAGESYSTEMLIST and differs from it only in the act
	     * value.
	     */
	    public static final String MWSSAGRUNREADCOUNT = SERVER_ADDRESS + "&mod=Notification&act=getUnreadCount";//获取未读消息数
//更新商店信息 
	    public static final String UPDATESTOREDATA = SERVER_ADDRESS + "&mod=Shop&act=updateStore";
//获取商店地址信息
	    public static final String GETLOCATION = SERVER_ADDRESS + "&mod=Shop&act=getPosition";
//开启商店功能 
	    public static final String OPENING = SERVER_ADDRESS + "&mod=Shop&act=setStoreOpen";
//停歇
	    public static final String CLOSED = SERVER_ADDRESS + "&mod=Shop&act=setStoreClosed";
//会员列表
	    public static final String CUSTOMERLIST = SERVER_ADDRESS + "&mod=Customer&act=getStoreCustomer";
//添加会员列表 
	    public static final String CUSTOMERADD = SERVER_ADDRESS + "&mod=Customer&act=addStoreCustomer";
//会员标签
	    public static final String CUSTOMERCLASSIFY = SERVER_ADDRESS + "&mod=Customer&act=customerClassify";
//删除会员列表
	    public static final String CUSTOMERDEL = SERVER_ADDRESS + "&mod=Customer&act=delStoreCustomer";

//设置vip会员
	    public static final String CUSTOMERSET = SERVER_ADDRESS + "&mod=Customer&act=setCustomerVIP";
//会员时间轴记录
	    public static final String CUSTOMERTIMELINE = SERVER_ADDRESS + "&mod=Customer&act=getCustomerTimeline";
//好友列表
	    public static final String GETMYFRIEND = SERVER_ADDRESS + "&mod=Customer&act=getFriends";
//接受店员邀请
	    public static final String INVITEJOINSTORE= SERVER_ADDRESS + "&mod=Employee&act=acceptInvite";
//拒绝邀请
	    public static final String REFUSEDJOINSTORE = SERVER_ADDRESS + "&mod=Employee&act=rejectInvite";
//店员有效、无效设置
	    public static final String ORDERSET = SERVER_ADDRESS + "&mod=Employee&act=setEmployeeUseable";
	//店员角色设置
	    public static final String EMPLOYEESET = SERVER_ADDRESS + "&mod=Employee&act=setEmployeeRoleid";
//店员删除
	    public static final String EMPLOYEEDELETE = SERVER_ADDRESS + "&mod=Employee&act=delStoreEmployee";
//店员信息添加
	    public static final String ADDMEMBER = SERVER_ADDRESS + "&mod=Employee&act=addStoreEmployee";
//店员时间轴记录
	    public static final String EMPLOYEETIMELINE = SERVER_ADDRESS + "&mod=Employee&act=getEmployeeTimeline";

//取得某个店铺详情
	    public static final String GETSTOREDETAIL= SERVER_ADDRESS + "&mod=Shop&act=getStoreDetail";
//获取城市列表
	    public static final String GETCITYLIST= SERVER_ADDRESS + "&mod=Shop&act=getCityList";
//获取店铺列表
	    public static final String GETSTORELIST= SERVER_ADDRESS + "&mod=Shop&act=getStoreList";
	  //获取用户更多信息
	    public static final String GETMOREFRIENDINFO= SERVER_ADDRESS + "&mod=User&act=getMoreUserInfo";
//查看统计数据
	    public static final String GETREPORT= SERVER_ADDRESS + "&mod=Shop&act=getStoreStastics";
	    /**
	     * Lives under the Oauth module together with the login, logout and registration endpoints,
	     * not under Shop or User.
	     */
	    public static final String	 APP_UPDATE_URL = SERVER_ADDRESS + "&mod=Oauth&act=updateApp";//软件版本升级	    
	    /**
	     * Uses the separate addMoreGoods action, so it is a different endpoint from
	     * ADDGOODDETAILS, which sends act=addGoods.
	     */
	    public static final String	 MOREADDGOODS = SERVER_ADDRESS + "&mod=Shop&act=addMoreGoods";
	/**
	 * 商店地址
	 */
	public static final String  Store_url = "http://www.shop.example/store_%s.html";//店铺地址
	/**
	 * 商品地址
	 */
	public static final String  Goods_url = "http://www.shop.example/goods_%1$s_%2$s.html";
	/**
	 * 用户地址
	 */
	public static final String  User_url = "http://www.shop.example/user_%1$s_%2$s.html";
	
	//文件路径
	public static final String FILE_PATH = "/sdcard/kuaitao";
	/**
	 * 上传成功
	 */
	public static final int UPLOAD_FILE_SUCCESS = 1020;
	/**
	 * 上传失败
	 */
	public static final int UPLOAD_FILE_FAIL = 1021;
	
}
