// Stand-in for the app's API server (contract: SERVER.md): every method of the /api24/ pages, working on
// in-memory state loaded from stubs/server/seed.json at each start.
package stubserver;

import com.google.gson.*;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

class Api {
	// Bean keys in order; '#' marks a number (0 when absent), the rest are strings ("" when absent).
	static final String LOGIN = "LoginID IsLaw NickName ImgPath Mobile",
			LAW = "LawId Address BeginJoinDate City_Name EndJoinDate Firm GPSPoint GoodAt ImgPath Intro LawName LawRegID Prv_Name Prv_Num_ID Remark template Mobile motto WorkHis MemSign #tplType",
			PROD = "#Series LawId ProductName ProductDetail #TypeID TypeName #ProductPrice ProductImg #StateID StateName Remark CreateDateTime",
			PIMG = "#Series ImgNamePath Remark CreateDateTime",
			ORD0 = "#Series OrderNo LoginID LawName OrderType #ProductSeries ProductName ProductDetail #Amount #StateID StateName Remark PayType PayInfo CreateDateTime LawyerFinishDateTime ",
			CONS = ORD0 + "LawId",
			ORD = ORD0 + "LawID CallBack Msg PayDateTime LawRegID ImgPath Mobile",
			LORD = ORD0 + "LawID CallBack Msg PayDateTime NickName imgPath",
			ACC = "#Series LoginID ActionType ActionTypeName OrderNo #Amount CreateDateTime Remark FromLoginID #StateID CardNo PersonName CardBank",
			SYS = "#Series push_title push_content push_type push_location push_time push_platform push_target",
			CUST = "LoginID CityID imgPath NickName MContent CreateDateTime",
			EST = "#Series BillID #Pointer LoginID RegionID RegionName Age MedicalRecord MedicalReport CTOrX HisSummary Remark StatusCode StatusName LawRegID AcceptLoginID AcceptRealName AcceptDateTime EvalLevel EvalRemark EvalLoginID EvalRealName #EvalPointer EvalDateTime CloseLoginID CloseRealName CloseDateTime #Rate CreateDateTime UpdateDateTime cityName cityId",
			STD = "#ID InjuryLevel Detail LawTitle htmlPath SectionName RegionID",
			COLL = "#ID ContentType TypeCode #RegionID LawTitle htmlPath SectionName Remark #OrderBy CreateDateTime UpdateDateTime CreatePersonID UpdatePersonID",
			PERSON = "ReplyPersonID LawId Name LawRegID Intro #Remind MCount Question Content FromID AskType ContentType CreateDateTime ImgPath Mobile City_Name Prv_Name Remark ReplyPersonName",
			CHAT = "#Id Series loginID Question Reply CreateDateTime ReplyDateTime ReplyPersonID ReplyName ImgPath QuType #DType picPath picPath1 picPath2 #sendState";
	// 条例 第三十五~三十七条: months of wage for the one-off disability grant and % for the monthly allowance, by level.
	static final int[] GRANT = {27, 25, 23, 21, 18, 16, 13, 11, 9, 7}, ALLOW = {90, 85, 80, 75, 70, 60};
	static final SecureRandom RND = new SecureRandom();

	static class Req {
		final Map<String, String> p = new HashMap<>();
		String body = "", base;

		String g(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg, null, false, false);
			this.code = code;
		}
	}

	final Map<String, List<JsonObject>> T = new HashMap<>();
	final JsonObject S;
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<String, String> codes = new HashMap<>();
	String rsaKey;
	int seq;
	Req r;
	JsonObject rep;

	Api(Path seed) throws IOException {
		JsonObject o = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
		S = o.getAsJsonObject("settings");
		o.entrySet().forEach(e -> {
			if (e.getValue().isJsonArray()) {
				List<JsonObject> l = new ArrayList<>();
				e.getValue().getAsJsonArray().forEach(v -> l.add(v.getAsJsonObject()));
				T.put(e.getKey(), l);
			}
		});
	}

	synchronized void setVersion(int code, String name) {
		S.addProperty("VersionCode", code);
		S.addProperty("VersionName", name);
	}

	synchronized JsonObject call(String page, Req req) {
		String m = req.g("method"), k = page.startsWith("AjaxServiceForCalLife") || page.equals("AjaxService.aspx") && m.equals("login")
				? m : page.substring(0, page.indexOf('.')) + "." + m;
		r = req;
		rep = reply("0", "");
		try {
			Object data = run(k);
			rep.addProperty("JsonData", data == null ? "" : data.toString());
			return rep;
		} catch (Fail f) {
			return reply(f.code, f.getMessage());
		}
	}

	static JsonObject reply(String code, String msg) {
		JsonObject o = o("Code", code, "Message", msg);
		for (String k : new String[] {"DetailMessage", "JsonData", "XmlData", "Mac"}) o.addProperty(k, "");
		return o;
	}

	Object run(String k) {
		switch (k) {
		// ---- account
		case "login" -> {
			JsonObject u = user(p("mobile"));
			need(u != null && !p("pwd").isEmpty() && p("pwd").equals(s(u, "pwd")), "手机号或密码错误");
			// The token is stored on the user and returned in Mac, but no method here reads it
			// back; every call names its caller by LoginID or mobile alone.
			String tok = UUID.randomUUID().toString().replace("-", "");
			u.addProperty("token", tok);
			JsonObject l = "1".equals(s(u, "IsLaw")) ? one("lawyers", "Mobile", s(u, "LoginID")) : null;
			if (l != null) set("XmlData", arr(List.of(bean(l, LAW))));
			set("Mac", tok);
			msg("登录成功");
			return arr(List.of(bean(u, LOGIN)));
		}
		case "getCheckCode" -> {
			String mo = p("mobile");
			need(mo.matches("1[0-9]{10}"), "手机号码格式不正确");
			if ("1".equals(p("isResetPwd")))
				need(user(mo) != null, "该手机号未注册");
			else need(user(mo) == null, "该手机号已注册");
			// No SMS is sent: the six-digit code is only printed to standard output with the
			// number. It stays in codes until register or resetPwd removes it.
			String c = String.format("%06d", RND.nextInt(1000000));
			codes.put(mo, c);
			System.out.println("SMS " + mo + " " + c);
			msg("验证码已发送");
		}
		case "checkChkCode" -> need(codeOk(), "验证码错误");
		case "register" -> {
			String mo = p("mobile");
			need(codeOk(), "验证码错误");
			need(user(mo) == null, "该手机号已注册");
			need(!p("pwd").isEmpty(), "请输入密码");
			t("users").add(o("LoginID", mo, "Mobile", mo, "pwd", p("pwd"), "IsLaw", "0", "NickName", "", "ImgPath", "",
					"CalCount", S.get("newUserCalCount")));
			codes.remove(mo);
			msg("注册成功");
		}
		case "resetPwd" -> {
			need(codeOk(), "验证码错误");
			JsonObject u = user(p("mobile"));
			need(u != null, "该手机号未注册");
			need(!p("newpwd").isEmpty() && p("newpwd").equals(p("confrimpwd")), "两次密码不一致");
			u.addProperty("pwd", p("newpwd"));
			codes.remove(p("mobile"));
			msg("密码重置成功");
		}
		case "changePwd" -> {
			JsonObject u = needUser(p("LoginID").isEmpty() ? p("mobile") : p("LoginID"));
			need(p("oldpwd").equals(s(u, "pwd")), "原密码错误");
			need(!p("newpwd").isEmpty(), "请输入新密码");
			u.addProperty("pwd", p("newpwd"));
			msg("密码修改成功");
		}
		case "uploadUserImg" -> {
			JsonObject u = needUser(p("LoginID"));
			byte[] img = b64(p("ImgData"));
			need(img.length > 0, "图片为空");
			String path = "upload/head/" + s(u, "LoginID") + "_" + System.currentTimeMillis() + ".jpg";
			files.put(path, img);
			u.addProperty("ImgPath", path);
			msg("头像修改成功");
			return path;
		}
		case "getVersion" -> {
			int vc = S.get("VersionCode").getAsInt();
			return o("VersionCode", vc, "VersionName", S.get("VersionName"), "Remark", S.get("Remark"), "Url", "download/injuries.apk",
					"HasUpdate", num(p("VersionCode")) < vc && !p("VersionCode").isBlank() ? "1" : "0");
		}
		case "EditNickName" -> {
			JsonObject u = needUser(p("loginId"));
			need(!p("nickname").isBlank(), "昵称不能为空");
			u.addProperty("NickName", p("nickname").trim());
			msg("修改成功");
		}
		case "SumbitUserMessage" -> {
			need(!p("msgcontent").isBlank(), "内容不能为空");
			t("feedback").add(o("LoginID", p("loginId"), "Content", p("msgcontent"), "CreateDateTime", now()));
			msg("感谢您的反馈");
		}
		case "GetCount" -> {
			JsonObject u = needUser(p("LoginID"));
			String id = s(u, "LoginID"), law = s(u, "IsLaw");
			int mc = 0, mc1 = 0;
			Set<String> who = new HashSet<>();
			for (JsonObject m : t("messages")) {
				String from = s(m, "From"), to = s(m, "To");
				boolean unread = !m.get("Read").getAsBoolean();
				mc += unread && to.equals(id) ? 1 : 0;
				mc1 += unread && to.equals("-1") ? 1 : 0;
				if (law.equals("0") ? from.equals(id) : to.equals(law.equals("1") ? id : "-1")) who.add(law.equals("0") ? to : from);
			}
			msg("" + who.size());
			return ds(arr(List.of(o("MCount", "" + mc, "MCount1", "" + mc1))));
		}
		// ---- calculator
		case "GetInjuryAmt2" -> {
			return calc(false);
		}
		case "GetInjuryAmtEx" -> {
			return calc(true);
		}
		case "SearchInjueryJudgeStandard" -> {
			String q = StubServer.dec(p("Filter"));
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : t("standards"))
				if (s(x, "Detail").contains(q) || s(x, "InjuryLevel").contains(q)) l.add(absPath(bean(x, STD), "htmlPath"));
			return arr(l);
		}
		case "uploadUserFavCalContent" -> {
			String id = uid(), g = p("ResultID");
			need(!g.isEmpty() && one("results", "GUID", g, "LoginID", id) != null, "计算结果不存在");
			need(one("favCals", "GUID", g, "LoginID", id) == null, "已收藏");
			t("favCals").add(o("GUID", g, "LoginID", id, "Title", p("Title")));
			msg("收藏成功");
		}
		case "GetUserCalContent" -> {
			String id = uid();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : rev(all("favCals", "LoginID", id))) {
				JsonObject res = one("results", "GUID", s(f, "GUID"));
				if (res != null)
					l.add(o("GUID", s(f, "GUID"), "LoginID", id, "ParamContent", s(res, "ParamContent"),
						"CalResult", o("XmlData", absItems(res.getAsJsonArray("XmlData")), "Mac", s(res, "Mac")).toString(), "Title", s(f, "Title")));
			}
			return ds(arr(l));
		}
		case "deleteUserFavCalContent" -> del("favCals", "GUID", p("ResultID"));
		case "SubmitError.avgSalary" -> {
			need(!p("CityID").isEmpty(), "请选择区域");
			need(num(p("Amount")) > 0, "金额不正确");
			t("corrections").add(o("LoginID", p("LoginID"), "CityID", p("CityID"), "PubDate", p("PubDate"), "Amount", p("Amount"),
					"Remark", p("Remark")));
			msg("纠错数据已提交");
		}
		case "GenFileHandler.InjuryBill" -> {
			JsonElement a = parse(r.body);
			need(a != null && a.isJsonArray() && a.getAsJsonArray().size() > 0, "计算结果为空");
			StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>工伤赔偿清单</title></head><body>"
					+ "<table border=\"1\"><tr><th>项目</th><th>金额（元）</th><th>计算方式</th><th>依据</th></tr>");
			double tot = 0;
			for (JsonElement e : a.getAsJsonArray()) {
				JsonObject x = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
				for (String c : new String[] {"<tr><td>", s(x, "Caption"), "</td><td>", s(x, "Amt"), "</td><td>", s(x, "AmtDetail"), "</td><td>",
						s(x, "LawTitle"), "</td></tr>"})
					h.append(c.startsWith("<") ? c : c.replace("&", "&amp;").replace("<", "&lt;"));
				tot += Double.isNaN(num(s(x, "Amt"))) ? 0 : num(s(x, "Amt"));
			}
			h.append("</table><p>合计：").append(f2(tot)).append(" 元</p></body></html>");
			String name = p("LoginID") + "_" + (p("t").isEmpty() ? "" + System.currentTimeMillis() : p("t")) + ".html";
			files.put("download/" + name, h.toString().getBytes(UTF_8));
			set("DetailMessage", name);
			msg("清单已生成");
		}
		// ---- laws and guides
		case "GetLawContent" -> {
			return laws(false);
		}
		case "SearchLawContent" -> {
			return laws(true);
		}
		case "GetUserFavLawContent" -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : all("favContents", "LoginID", uid())) {
				JsonObject c = one("contents", "ID", s(f, "ID")), x = bean(c, COLL);
				x.addProperty("ContentType", s(c, "ct"));
				x.addProperty("htmlPath", r.base + s(c, "ct") + "/" + s(c, "ID") + ".html");
				l.add(x);
			}
			return ds(arr(l));
		}
		case "deleteUserFavLawContent" -> del("favContents", "ID", p("ID"));
		// ---- lawyers and chat
		case "GetLawInfoEx" -> {
			return map(p("region").isEmpty() ? t("lawyers") : all("lawyers", "CityId", pre(p("region"), 4)), x -> bean(x, LAW));
		}
		case "uploadUserFavLawyer" -> {
			String id = uid();
			need(!p("LawId").isEmpty() && one("lawyers", "LawId", p("LawId")) != null, "律师不存在");
			need(one("favLawyers", "LoginID", id, "LawId", p("LawId")) == null, "已收藏");
			t("favLawyers").add(o("LoginID", id, "LawId", p("LawId")));
			msg("收藏成功");
		}
		case "GetUserFavLawyer" -> {
			return ds(map(all("favLawyers", "LoginID", uid()), f -> bean(one("lawyers", "LawId", s(f, "LawId")), LAW)));
		}
		case "deleteUserFavLawyer" -> del("favLawyers", "LawId", p("LawId"));
		case "uploadUserAskQuestion2", "uploadUserAskQuestionPic2" -> {
			JsonObject u = needUser(p("LoginID"));
			boolean plat = "1".equals(p("Platform")), pic = k.endsWith("Pic2");
			need(!plat || admin(u), "无权限");
			String to = p("ToID"), path = "";
			if (pic) {
				byte[] img = b64(p("ImgData"));
				need(img.length > 0, "图片为空");
				files.put(path = "upload/chat/" + next("messages") + ".jpg", img);
			} else
				need(!p("Question").isBlank(), "内容不能为空");
			int sr = addMsg(plat ? "-1" : s(u, "LoginID"), to, pic ? "" : p("Question"), path);
			set("Mac", to.equals("-1") || user(to) != null ? "" + sr : "-1");
			msg("发送成功");
		}
		case "GetUserQuestionReply2", "GetAllUserQuestionReply2" -> {
			JsonObject u = needUser(p("LoginID"));
			boolean all = k.startsWith("GetAll");
			need(!all || admin(u), "无权限");
			String me = all ? "-1" : s(u, "LoginID"), pid = p("ReplyPersonID");
			long since = (long) num(p("Time"));
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : all("messages", "From", pid, "To", me))
				if (m.get("Time").getAsLong() > since) {
					l.add(chat(m, me, pid));
					m.addProperty("Read", true);
				}
			return ds(arr(l));
		}
		case "GetUserQuestion2", "GetALLUserQuestion2" -> {
			JsonObject u = needUser(p("LoginID"));
			boolean all = k.startsWith("GetALL");
			need(!all || admin(u), "无权限");
			String me = all ? "-1" : s(u, "LoginID");
			Map<String, JsonObject> by = new LinkedHashMap<>();
			for (JsonObject m : rev(new ArrayList<>(t("messages")))) {
				String from = s(m, "From"), to = s(m, "To"), pid = from.equals(me) ? to : to.equals(me) ? from : null;
				if (pid == null) continue;
				JsonObject x = by.get(pid);
				if (x == null) {
					by.put(pid, x = person(pid));
					String txt = s(m, "Pic").isEmpty() ? s(m, "Text") : "[图片]";
					x.addProperty("Question", txt);
					x.addProperty("Content", txt);
					x.addProperty("CreateDateTime", s(m, "Time"));
				}
				if (from.equals(pid)) {
					x.addProperty("Remind", x.get("Remind").getAsInt() + 1);
					if (!m.get("Read").getAsBoolean()) x.addProperty("MCount", "" + (Integer.parseInt(s(x, "MCount")) + 1));
				}
			}
			return ds(arr(by.values()));
		}
		case "GetUserQuestionReply" -> {
			String id = uid();
			JsonObject q = one("messages", "Series", p("QSeries"), "From", id);
			need(q != null, "问题不存在");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : all("messages", "From", s(q, "To"), "To", id))
				if (m.get("Time").getAsLong() >= q.get("Time").getAsLong()) l.add(chat(m, id, s(q, "To")));
			return ds(arr(l));
		}
		case "GetUserInfo" -> {
			needUser(p("LoginID"));
			String id = p("FromID");
			need(id.equals("-1") || user(id) != null || one("lawyers", "Mobile", id) != null, "用户不存在");
			return ds(arr(List.of(person(id))));
		}
		case "uploadUserAskQuestion", "uploadUserLevelJugdeQuestion" -> {
			String id = uid();
			need(!p("Question").isBlank(), "请输入咨询内容");
			JsonObject l = p("LawId").isEmpty() ? null : one("lawyers", "LawId", p("LawId"));
			String to = l == null ? "-1" : s(l, "Mobile");
			addMsg(id, to, p("Question"), "");
			for (String f : new String[] {"ImgData", "ImgData1", "ImgData2"}) {
				byte[] img = b64(p(f));
				if (img.length > 0) {
					String path = "upload/chat/" + next("messages") + ".jpg";
					files.put(path, img);
					addMsg(id, to, "", path);
				}
			}
			msg("提交成功，请等待回复");
		}
		case "GetSystemMessage" -> {
			long now = p("Time").isBlank() ? System.currentTimeMillis() / 1000 : (long) num(p("Time"));
			List<JsonObject> l = new ArrayList<>(t("sysmsgs"));
			l.removeIf(x -> Long.parseLong(s(x, "push_time")) > now);
			l.sort(Comparator.comparing((JsonObject x) -> Long.parseLong(s(x, "push_time"))).reversed());
			return map(l, x -> bean(x, SYS));
		}
		// ---- lawyer join and wallet
		case "uploadLawJoinIn" -> {
			String tel = s(needUser(p("Tel")), "LoginID");
			need(!p("Name").isBlank(), "请填写姓名");
			need(!p("LawyerNo").isBlank(), "请填写执业证号");
			need(!p("CityId").isBlank(), "请选择服务城市");
			need(one("joins", "Tel", tel) == null, "已提交加盟申请");
			byte[] img = b64(r.body);
			if (img.length > 0) files.put("upload/lawyer/" + tel + ".jpg", img);
			t("joins").add(o("Tel", tel, "Name", p("Name"), "Remark", p("Remark"), "LawyerNo", p("LawyerNo"), "CityId", p("CityId"),
					"ImgPath", img.length > 0 ? "upload/lawyer/" + tel + ".jpg" : ""));
			msg("律师申请加盟成功，请付款");
			return view(order(tel, "律师加盟", null, null, S.get("joinFee").getAsDouble()), CONS);
		}
		case "GetUserAccount" -> {
			JsonObject u = needUser(p("LoginID"));
			double[] a = sums(s(u, "LoginID"));
			return arr(List.of(o("LoginID", s(u, "LoginID"), "Mobile", s(u, "Mobile"), "NickName", s(u, "NickName"), "imgPath", s(u, "ImgPath"),
					"UserType", Integer.parseInt(s(u, "IsLaw")), "CalCount", u.get("CalCount"), "FrozenAmount", a[1], "AvlAmount", a[3],
					"SumInAmount", a[0], "SumOutAmount", a[2], "CashOutAmount", a[2], "ApplyCashOutAmount", a[1])));
		}
		case "GetUserAccountDetail" -> {
			String id = uid(), at = p("ActionType").equals("SumIn") ? "ZxIn" : p("ActionType");
			return map(rev(all("account", "LoginID", id, "ActionType", at)), x -> bean(x, ACC));
		}
		case "SubmitUserCashOutInfo" -> {
			String id = uid();
			JsonElement e = parse(r.body);
			JsonObject b = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
			double amt = b == null ? Double.NaN : num(s(b, "Amount"));
			need(amt >= 1, "提现金额不正确");
			need(amt <= sums(id)[3], "提现金额超过可用余额");
			need(!s(b, "CardNo").isBlank() && !s(b, "CardBank").isBlank() && !s(b, "PersonName").isBlank(), "请填写银行卡信息");
			// A cash-out is only recorded as an ApplyCashOut row with StateID 0, which sums counts
			// as frozen. Nothing here pays it out or turns it into a CashOut row.
			t("account").add(o("Series", next("account"), "LoginID", id, "ActionType", "ApplyCashOut", "ActionTypeName", "提现申请",
					"Amount", amt, "CreateDateTime", now(), "StateID", 0, "CardNo", s(b, "CardNo"), "PersonName", s(b, "PersonName"),
					"CardBank", s(b, "CardBank")));
			msg("提现申请已提交");
		}
		// ---- Order.ashx
		case "Order.buyCal" -> {
			String id = uid();
			JsonObject pr = one("products", "Series", p("Series"), "LawId", "");
			need(pr != null && !p("Series").isEmpty(), "商品不存在");
			msg("下单成功");
			return view(order(id, "计算次数", null, pr, pr.get("ProductPrice").getAsDouble()), CONS);
		}
		case "Order.make" -> {
			String id = uid();
			JsonObject l = one("lawyers", "LawId", p("LawId")), pr = one("products", "Series", p("Series"), "LawId", p("LawId"));
			need(l != null && pr != null, "商品不存在");
			need(s(pr, "StateID").equals("1"), "该商品已下架");
			JsonObject o = order(id, "咨询订单", l, pr, pr.get("ProductPrice").getAsDouble());
			o.addProperty("Msg", p("msg"));
			o.addProperty("CallBack", p("callback"));
			msg("下单成功");
			return view(o, CONS);
		}
		case "Order.pay" -> {
			JsonObject o = one("orders", "OrderNo", p("OrderNo"), "LoginID", uid());
			need(o != null && !p("OrderNo").isEmpty(), "订单不存在");
			need(s(o, "StateID").equals("0"), "订单已支付");
			// Paying only records PayType, and the order keeps StateID 0. For example,
			// Order.lawyerfinish, which needs StateID 1, answers "订单状态不正确" for it.
			String pt = p("PayType"), no = s(o, "OrderNo");
			need(pt.equals("aliapp") || pt.equals("tenapp"), "不支持的支付方式");
			o.addProperty("PayType", pt);
			// The WeChat pay reply is made up: Appid and Partnerid are fixed, Prepayid is "wx"
			// plus the order number, and Noncestr and Sign are random hex, so Sign is computed
			// over none of the fields.
			if (pt.equals("tenapp"))
				return o("Appid", "wx00000000000000aa", "Partnerid", "1900000000", "Prepayid", "wx" + no, "Noncestr", hex(), "Timestamp",
						"" + System.currentTimeMillis() / 1000, "Package", "Sign=WXPay", "Sign", hex().toUpperCase());
			set("DetailMessage", "partner=\"2088000000000000\"&seller_id=\"pay@injuries.example\"&out_trade_no=\"" + no + "\"&subject=\""
					+ s(o, "OrderType") + "\"&body=\"" + s(o, "ProductName") + "\"&total_fee=\"" + f2(o.get("Amount").getAsDouble())
					+ "\"&notify_url=\"" + r.base + "Order.ashx\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
					+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"");
			return rsaKey();
		}
		case "Order.list" -> {
			return map(rev(all("orders", "LoginID", uid(), "StateID", p("StateID"))), o -> view(o, ORD));
		}
		case "Order.lawlist" -> {
			return map(p("LawId").isEmpty() ? List.of() : rev(all("orders", "LawID", p("LawId"), "StateID", p("StateID"))), o -> view(o, LORD));
		}
		case "Order.lawyerfinish" -> {
			JsonObject o = one("orders", "OrderNo", p("OrderNo"), "LawID", p("LawId")), l = one("lawyers", "LawId", p("LawId"));
			need(o != null && l != null, "订单不存在");
			need(s(o, "StateID").equals("1"), "订单状态不正确");
			o.addProperty("StateID", 2);
			o.addProperty("StateName", "已完成");
			o.addProperty("LawyerFinishDateTime", now());
			t("account").add(o("Series", next("account"), "LoginID", s(l, "Mobile"), "ActionType", "ZxIn", "ActionTypeName", "咨询收入",
					"OrderNo", s(o, "OrderNo"), "Amount", o.get("Amount"), "CreateDateTime", now(), "FromLoginID", s(o, "LoginID"), "StateID", 1));
			msg("订单完成成功");
		}
		case "Order.buyLevelEvaluate" -> {
			String id = uid();
			JsonObject e = one("estimates", "BillID", p("BillID"), "LoginID", id);
			need(e != null && !p("BillID").isEmpty(), "评定单不存在");
			need(s(e, "StatusCode").equals("02"), "该评定单无需付款");
			JsonObject o = one("orders", "BillID", p("BillID"), "StateID", "0");
			if (o == null) (o = order(id, "等级评定", null, null, S.get("levelEvaluateFee").getAsDouble())).addProperty("BillID", p("BillID"));
			msg("下单成功");
			return view(o, ORD);
		}
		// ---- Product.ashx
		case "Product.listCalStock" -> {
			return map(all("products", "LawId", "", "StateID", "1"), x -> bean(x, PROD));
		}
		case "Product.list" -> {
			return map(all("products", "LawId", p("LawId")), x -> bean(x, PROD));
		}
		case "Product.add", "Product.save" -> {
			need(!p("ProductName").isBlank(), "产品名称不能为空");
			double price = num(p("ProductPrice").isBlank() ? "x" : p("ProductPrice"));
			need(price >= 0, "费用格式不正确");
			JsonObject x;
			if (k.endsWith("add")) {
				need(!p("LawId").isEmpty() && one("lawyers", "LawId", p("LawId")) != null, "律师不存在");
				t("products").add(x = o("Series", next("products"), "LawId", p("LawId"), "StateID", 0, "StateName", "未上架", "CreateDateTime", now()));
			} else {
				x = one("products", "Series", p("Series"), "LawId", p("LawId"));
				need(x != null && !p("LawId").isEmpty(), "产品不存在");
			}
			int ty = p("TypeID").equals("1") ? 1 : 0;
			put(x, "ProductName", p("ProductName").trim(), "ProductDetail", p("ProductDetail"), "ProductPrice", price, "TypeID", ty,
					"TypeName", ty == 1 ? "咨询服务" : "普通服务", "ProductImg", p("ProductImg").isBlank() ? "product.jpg" : p("ProductImg"));
			msg("保存成功");
		}
		case "Product.pub", "Product.cancel" -> {
			need(!p("Series").isEmpty(), "请先保存产品");
			JsonObject x = one("products", "Series", p("Series"), "LawId", p("LawId"));
			need(x != null && !p("LawId").isEmpty(), "产品不存在");
			boolean pub = k.endsWith("pub");
			put(x, "StateID", pub ? 1 : 2, "StateName", pub ? "已上架" : "已下架");
			msg(pub ? "上架成功" : "下架成功");
		}
		case "Product.getProductImgList" -> {
			return map(t("productImgs"), x -> bean(x, PIMG));
		}
		// ---- Lawyer.ashx
		case "Lawyer.get" -> {
			JsonObject l = one("lawyers", "LawId", p("LawId"));
			need(l != null, "律师不存在");
			return arr(List.of(bean(l, LAW)));
		}
		case "Lawyer.saveFieldList" -> {
			JsonObject l = one("lawyers", "LawId", p("LawId"));
			need(l != null, "律师不存在");
			JsonArray a = null;
			try {
				a = JsonParser.parseString(r.body).getAsJsonArray();
				for (JsonElement e : a) e.getAsJsonObject();
			} catch (RuntimeException e) {
				a = null;
			}
			need(a != null, "数据格式不正确");
			for (JsonElement e : a) need(Set.of("Address", "Firm", "Intro", "motto", "GoodAt").contains(s(e.getAsJsonObject(), "FieldName")), "不支持的字段");
			for (JsonElement e : a) l.addProperty(s(e.getAsJsonObject(), "FieldName"), s(e.getAsJsonObject(), "FieldValue"));
			msg("更新成功");
		}
		// ---- LevelEvaluate.ashx, PotentialClient.ashx
		case "LevelEvaluate.listByLoginID" -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : rev(all("estimates", "LoginID", uid()))) {
				JsonObject b = bean(x, EST);
				for (String f : new String[] {"MedicalRecord", "CTOrX", "MedicalReport"})
					b.addProperty(f, s(b, f).isEmpty() ? "" : r.base + String.join("," + r.base, s(b, f).split(",")));
				l.add(b);
			}
			return arr(l);
		}
		// Every parameter is ignored: nothing is stored, the reply is always success, and no
		// estimate row is added.
		case "LevelEvaluate.add" -> msg("提交成功");
		case "PotentialClient.listCal", "PotentialClient.listAsk" -> {
			JsonObject l = p("LoginID").isEmpty() ? null : one("lawyers", "Mobile", p("LoginID"));
			need(l != null, "非律师用户");
			return map(rev(all("clients", "LawId", s(l, "LawId"), "kind", k.endsWith("Cal") ? "cal" : "ask")), x -> bean(x, CUST));
		}
		default -> throw new Fail("1", "未知方法");
		}
		return null;
	}

	// ---- calculator (条例 第三十条~第三十九条, 第六十四条)
	Object calc(boolean ex) {
		JsonObject u = needUser(p("LoginID"));
		int left = u.get("CalCount").getAsInt();
		need(left > 0, "剩余计算次数不足，请购买计算次数");
		String rg = p("region");
		need(!rg.isEmpty(), "请选择区域");
		double age = num(p("age")), sal = num(p("salary"));
		need(age > 0, "请输入年龄");
		need(sal > 0, "请输入月薪");
		int lv = p("level").matches("[0-9]|10") ? Integer.parseInt(p("level")) : -1;
		need(lv >= 0, "伤残等级不正确");
		JsonObject f = null;
		for (String id : new String[] {rg, pre(rg, 4), pre(rg, 2), "0"})
			if (f == null) f = one("regions", "RegionID", id);
		double a = f.get("AvgSalary").getAsDouble(), w = Math.min(Math.max(sal, 0.6 * a), 3 * a), y = ("1".equals(p("sex")) ? 50 : 60) - age;
		boolean quit = !ex || "1".equals(p("PersonStatus"));
		int n = lv <= 4 ? 35 : lv <= 6 ? 36 : 37;
		List<JsonObject> items = new ArrayList<>();
		if (lv >= 1) item(items, "一次性伤残补助金", w * GRANT[lv - 1], f2(w) + "×" + GRANT[lv - 1] + "个月", n);
		if (lv >= 1 && (lv <= 4 || lv <= 6 && !quit)) item(items, "伤残津贴（每月）", w * ALLOW[lv - 1] / 100, f2(w) + "×" + ALLOW[lv - 1] + "%", n);
		if (lv >= 5 && quit && y > 0) {
			double med = f.getAsJsonArray("Med").get(lv - 5).getAsDouble(), emp = f.getAsJsonArray("Emp").get(lv - 5).getAsDouble();
			double part = Math.min(1, y / 5);
			item(items, "一次性工伤医疗补助金", a * med, f2(a) + "×" + fmt(med) + "个月", n);
			item(items, "一次性伤残就业补助金", a * emp * part, f2(a) + "×" + fmt(emp) + "个月" + (part < 1 ? "×" + fmt(y) + "/5" : ""), n);
		}
		int nl = (int) num(p("NursingLevel"));
		if (ex && lv >= 1 && lv <= 6 && nl >= 1 && nl <= 3) item(items, "生活护理费（每月）", a * (60 - 10 * nl) / 100, f2(a) + "×" + (60 - 10 * nl) + "%", 34);
		double stop = num(p("StopDays")), hisDays = num(p("HisDays")), hisFee = num(p("HisFee")), appFee = num(p("AppFee"));
		if (stop > 0) item(items, "停工留薪期工资", sal * stop / 30, f2(sal) + "×" + fmt(stop) + "天÷30", 33);
		if (ex && hisDays > 0)
			item(items, "住院伙食补助费", f.get("FoodPerDay").getAsDouble() * hisDays, f2(f.get("FoodPerDay").getAsDouble()) + "×" + fmt(hisDays) + "天", 30);
		if (ex && hisFee > 0) item(items, "医疗费", hisFee, "按实际发生", 30);
		if (ex && appFee > 0) item(items, "辅助器具费", appFee, "按实际发生", 32);
		if (lv == 0) {
			double inc = S.get("income").getAsDouble();
			item(items, "丧葬补助金", a * 6, f2(a) + "×6个月", 39);
			item(items, "一次性工亡补助金", inc * 20, f2(inc) + "×20倍", 39);
		}
		if (ex && lv == 0) {
			int pct = 0;
			try {
				for (JsonElement g : JsonParser.parseString(p("jsondata")).getAsJsonArray())
					for (JsonElement rel : g.getAsJsonObject().getAsJsonArray("reldata"))
						pct += (s(rel.getAsJsonObject(), "rel").equals("1") ? 40 : 30) + ("1".equals(p("issingle")) ? 10 : 0);
			} catch (RuntimeException e) {
				// no dependants
			}
			if (pct > 0) item(items, "供养亲属抚恤金（每月）", sal * Math.min(pct, 100) / 100, f2(sal) + "×" + pct + "%" + (pct > 100 ? "，以工资为限" : ""), 39);
		}
		double tot = 0;
		JsonArray xml = absItems(arr(items));
		for (JsonObject i : items) tot += Double.parseDouble(s(i, "Amt"));
		String id = s(u, "LoginID"), guid = UUID.randomUUID().toString(), total = f2(tot);
		u.addProperty("CalCount", left - 1);
		JsonObject params = new JsonObject();
		r.p.forEach(params::addProperty);
		t("results").add(o("GUID", guid, "LoginID", id, "region", rg, "level", "" + lv, "time", now(), "ParamContent", params.toString(),
				"XmlData", xml, "Mac", total));
		for (JsonObject l : all("lawyers", "CityId", pre(rg, 4))) client(l, "cal", id, rg, "工伤计算：" + (lv == 0 ? "工亡" : lv + "级伤残") + "，合计" + total + "元");
		set("XmlData", xml);
		set("Mac", total);
		msg(guid);
		return "" + (left - 1);
	}

	static void item(List<JsonObject> l, String cap, double amt, String detail, int art) {
		if (Math.round(amt * 100) > 0)
			l.add(o("Caption", cap, "Amt", f2(amt), "AmtDetail", detail, "LawTitle", "《工伤保险条例》第" + art + "条", "HtmlPath",
					"rule/" + art + ".html", "Key", "", "Value", ""));
	}

	Object laws(boolean search) {
		String rg = p("RegionID"), ct = p("ct").isEmpty() ? "law" : p("ct"), prv = pre(rg, 2), city = pre(rg, 4);
		need(!rg.isEmpty(), "请选择区域");
		JsonObject res = new JsonObject();
		for (String part : new String[] {"Global", "Prv", "City"}) {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : all("contents", "ct", ct)) {
				String id = s(c, "RegionID");
				boolean in = part.equals("Global") ? id.equals("0") : id.equals("0") ? false
						: part.equals("Prv") ? id.equals(prv) : !id.equals(prv) && (id.equals(city) || id.equals(rg));
				if (in && (!search || s(c, "LawTitle").contains(p("LawTitle"))))
					l.add(o("RegionID", id, "LawTitle", s(c, "LawTitle"), "htmlPath", r.base + ct + "/" + id(c) + ".html", "SectionName",
							s(c, "SectionName"), "ID", c.get("ID")));
			}
			res.add(part, arr(l));
		}
		return res;
	}

	// ---- chat
	int addMsg(String from, String to, String text, String pic) {
		int sr = next("messages");
		t("messages").add(o("Series", sr, "From", from, "To", to, "Text", text, "Pic", pic, "Time", System.currentTimeMillis() / 1000, "Read", false));
		JsonObject l = one("lawyers", "Mobile", to);
		if (l != null && user(from) != null) client(l, "ask", from, s(l, "CityId"), pic.isEmpty() ? text : "[图片]");
		return sr;
	}

	/** Partner row for conversation lists and GetUserInfo: a lawyer (by Mobile), a user, or the platform "-1". */
	JsonObject person(String id) {
		JsonObject l = one("lawyers", "Mobile", id), u = user(id), x = bean(l, PERSON);
		String name = id.equals("-1") ? "咨询平台" : l != null ? s(l, "LawName") : s(u, "NickName").isEmpty() ? id : s(u, "NickName");
		put(x, "ReplyPersonID", id, "FromID", id, "Name", name, "ReplyPersonName", name, "MCount", "0", "Mobile", id.equals("-1") ? "" : id,
				"ImgPath", id.equals("-1") ? "img/platform.png" : l != null ? s(l, "ImgPath") : s(u, "ImgPath"));
		return x;
	}

	JsonObject chat(JsonObject m, String me, String pid) {
		JsonObject pe = person(pid);
		return bean(o("Id", m.get("Series"), "Series", s(m, "Series"), "loginID", me, "Reply", s(m, "Text"), "CreateDateTime", s(m, "Time"),
				"ReplyDateTime", s(m, "Time"), "ReplyPersonID", pid, "ReplyName", s(pe, "ReplyPersonName"), "ImgPath", s(pe, "ImgPath"),
				"QuType", "1", "DType", s(m, "Pic").isEmpty() ? 1 : 3, "picPath", s(m, "Pic")), CHAT);
	}

	void client(JsonObject law, String kind, String uid, String city, String content) {
		t("clients").removeIf(c -> match(c, "LawId", s(law, "LawId"), "kind", kind, "LoginID", uid));
		JsonObject u = user(uid);
		t("clients").add(o("LawId", s(law, "LawId"), "kind", kind, "LoginID", uid, "CityID", city, "imgPath", s(u, "ImgPath"),
				"NickName", s(u, "NickName"), "MContent", content, "CreateDateTime", now()));
	}

	// ---- orders, products, wallet
	JsonObject order(String buyer, String type, JsonObject law, JsonObject prod, double amt) {
		JsonObject o = o("Series", next("orders"), "OrderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%04d", ++seq % 10000), "LoginID", buyer, "LawID", s(law, "LawId"), "LawName", law == null ? "平台" : s(law, "LawName"),
				"OrderType", type, "ProductSeries", prod == null ? 0 : prod.get("Series"), "ProductName", prod == null ? type : s(prod, "ProductName"),
				"ProductDetail", s(prod, "ProductDetail"), "Amount", amt, "StateID", 0, "StateName", "待付款", "CreateDateTime", now());
		t("orders").add(o);
		return o;
	}

	JsonObject view(JsonObject o, String keys) {
		JsonObject l = one("lawyers", "LawId", s(o, "LawID")), b = one("users", "LoginID", s(o, "LoginID")), x = o.deepCopy();
		put(x, "LawId", s(o, "LawID"), "ImgPath", s(l, "ImgPath"), "Mobile", s(l, "Mobile"), "LawRegID", s(l, "LawRegID"), "imgPath", s(b, "ImgPath"),
				"NickName", s(b, "NickName").isEmpty() ? s(o, "LoginID") : s(b, "NickName"));
		return bean(x, keys);
	}

	/** Account sums: in (ZxIn), frozen (pending ApplyCashOut), out (CashOut), available. */
	double[] sums(String id) {
		double in = 0, fr = 0, out = 0;
		for (JsonObject a : all("account", "LoginID", id)) {
			double v = a.get("Amount").getAsDouble();
			switch (s(a, "ActionType")) {
			case "ZxIn" -> in += v;
			case "CashOut" -> out += v;
			case "ApplyCashOut" -> fr += s(a, "StateID").equals("0") ? v : 0;
			default -> { }
			}
		}
		return new double[] {r2(in), r2(fr), r2(out), r2(in - out - fr)};
	}

	/**
	 * One 1024-bit RSA key is made on first use and kept until the process ends. Only the encoded
	 * private half is kept; the public half is dropped.
	 */
	synchronized String rsaKey() {
		if (rsaKey == null)
			try {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				rsaKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		return rsaKey;
	}

	// ---- helpers
	String p(String k) {
		return r.g(k);
	}

	void msg(String m) {
		rep.addProperty("Message", m);
	}

	void set(String k, Object v) {
		rep.addProperty(k, v.toString());
	}

	static void need(boolean ok, String msg) {
		if (!ok) throw new Fail("1", msg);
	}

	boolean codeOk() {
		return !p("chkcode").isEmpty() && p("chkcode").equals(codes.get(p("mobile")));
	}

	JsonObject user(String id) {
		return id.isEmpty() ? null : one("users", "LoginID", id);
	}

	String uid() {
		return s(needUser(p("LoginID")), "LoginID");
	}

	JsonObject needUser(String id) {
		JsonObject u = user(id);
		need(u != null, "请先登录");
		return u;
	}

	static boolean admin(JsonObject u) {
		return "-1".equals(s(u, "IsLaw"));
	}

	/** Removes the caller's (LoginID) row of a favourite table; "-2" when there is none. */
	void del(String table, String key, String val) {
		JsonObject x = one(table, "LoginID", uid(), key, val);
		if (x == null || val.isEmpty()) throw new Fail("-2", "删除失败");
		t(table).remove(x);
		msg("删除成功");
	}

	List<JsonObject> t(String n) {
		return T.computeIfAbsent(n, x -> new ArrayList<>());
	}

	JsonObject one(String n, String... kv) {
		for (JsonObject o : t(n))
			if (match(o, kv)) return o;
		return null;
	}

	List<JsonObject> all(String n, String... kv) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : t(n))
			if (match(o, kv)) l.add(o);
		return l;
	}

	int next(String n) {
		int m = 0;
		for (JsonObject o : t(n)) m = Math.max(m, o.get("Series").getAsInt());
		return m + 1;
	}

	static boolean match(JsonObject o, String... kv) {
		for (int i = 0; i < kv.length; i += 2)
			if (!s(o, kv[i]).equals(kv[i + 1])) return false;
		return true;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int id(JsonObject o) {
		return o.get("ID").getAsInt();
	}

	static JsonObject o(Object... kv) {
		return put(new JsonObject(), kv);
	}

	static JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement e ? e : v instanceof Number n ? new JsonPrimitive(n)
					: v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(v == null ? "" : v.toString()));
		}
		return o;
	}

	/** A copy of src with exactly the bean's keys. */
	static JsonObject bean(JsonObject src, String keys) {
		JsonObject o = new JsonObject();
		for (String k : keys.trim().split(" ")) {
			boolean n = k.startsWith("#");
			k = n ? k.substring(1) : k;
			JsonElement e = src == null ? null : src.get(k);
			o.add(k, e == null || e.isJsonNull() ? n ? new JsonPrimitive(0) : new JsonPrimitive("") : n && e.isJsonPrimitive() ? new JsonPrimitive(e.getAsNumber()) : e);
		}
		return o;
	}

	/** Calculation items with HtmlPath made absolute (seeded results store it relative). */
	JsonArray absItems(JsonArray a) {
		a.forEach(i -> {
			if (!s(i.getAsJsonObject(), "HtmlPath").startsWith("http")) absPath(i.getAsJsonObject(), "HtmlPath");
		});
		return a;
	}

	JsonObject absPath(JsonObject o, String k) {
		o.addProperty(k, s(o, k).isEmpty() ? "" : r.base + s(o, k));
		return o;
	}

	static JsonArray map(List<JsonObject> l, Function<JsonObject, JsonObject> f) {
		JsonArray a = new JsonArray();
		l.forEach(x -> a.add(f.apply(x)));
		return a;
	}

	static JsonArray arr(Iterable<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	static JsonObject ds(JsonArray a) {
		return o("ds", a);
	}

	static <X> List<X> rev(List<X> l) {
		Collections.reverse(l);
		return l;
	}

	static String pre(String region, int n) {
		return region.length() == 6 ? region.substring(0, n) + "0000".substring(n - 2) : region;
	}

	static double num(String v) {
		try {
			return v.isBlank() ? 0 : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static JsonElement parse(String v) {
		try {
			return JsonParser.parseString(v);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static byte[] b64(String v) {
		try {
			return Base64.getMimeDecoder().decode(v.trim());
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	static String f2(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	static double r2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String fmt(double d) {
		return d == Math.rint(d) ? "" + (long) d : "" + d;
	}

	static String hex() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
