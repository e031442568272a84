package shopserver.area;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.SecureRandom;

import shopserver.Fail;
import shopserver.Reply;
import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * The account paths: log in (Login), the text-message code, register and find the password
 * (RegisterActivity), change the password (UIupdatePwd, UpdatePasswordActivity), change the
 * nickname (UIEditUserName) and the third-party sign-in check (LoginActivity). Users live in the
 * list "users", codes in "codes" ({id, tel, code, time}: one per phone number, valid for
 * CODE_MINUTES), login tokens in "tokens". No text message can be sent: the code is printed to stdout.
 */
public class AccountArea implements ShopServer.Area {

	static final int CODE_MINUTES = 10;
	private static final SecureRandom random = new SecureRandom();

	@Override
	public void register(ShopServer server) {
		final ShopData data = server.data();

		// e.tel, e.password (the password, or the number's login token) -> the user (without the
		// password) and "token", which the app keeps for its automatic login; 1 unknown number,
		// 2 wrong password.
		server.handle("account!loginAccount.action", req -> {
			String tel = req.require("e.tel");
			String password = req.require("e.password");
			JsonObject user = data.find("users", "tel", tel);
			if (user == null) {
				throw new Fail(1, "该手机号还没有注册");
			}
			if (!password.equals(ShopData.string(user, "password")) && !password.equals(token(data, tel))) {
				throw new Fail(2, "密码错误");
			}
			return Reply.ok(shown(user)).put("token", token(data, tel)).message("登录成功");
		});

		// e.tel, type (0 register, 1 find the password) -> a new code for that number.
		server.handle("account!sendMsgCode.action", req -> {
			String tel = req.require("e.tel");
			if (!tel.matches("1\\d{10}")) {
				throw new Fail(1, "手机号码不正确");
			}
			boolean known = data.find("users", "tel", tel) != null;
			if (req.intParam("type", 0) == 1 ? !known : known) {
				throw new Fail(2, known ? "该手机号已注册" : "该手机号还没有注册");
			}
			JsonObject code = data.find("codes", "tel", tel);
			if (code == null) {
				code = new JsonObject();
				code.addProperty("tel", tel);
				data.add("codes", code);
			}
			code.addProperty("code", String.format("%06d", random.nextInt(1000000)));
			code.addProperty("time", System.currentTimeMillis());
			System.out.println("短信验证码 " + tel + ": " + ShopData.string(code, "code"));
			return Reply.ok(null).message("验证码已发送");
		});

		// e.nickname, e.tel, e.password, e.vcode -> the new user; 1 number taken, 2 wrong code,
		// 3 code expired.
		server.handle("account!registerAccount.action", req -> {
			String nickname = req.require("e.nickname");
			String tel = req.require("e.tel");
			String password = req.require("e.password");
			if (data.find("users", "tel", tel) != null) {
				throw new Fail(1, "该手机号已注册");
			}
			useCode(data, tel, req.param("e.vcode"));
			JsonObject user = new JsonObject();
			user.addProperty("account", tel);
			user.addProperty("tel", tel);
			user.addProperty("password", password);
			user.addProperty("nickname", nickname);
			for (String field : new String[] {"sex", "email", "picture", "cityId", "shopId", "address"}) {
				user.addProperty(field, "");
			}
			user.addProperty("status", "1");
			user.addProperty("isVip", "0");
			user.addProperty("isTenant", "0");
			user.addProperty("score", "0");
			user.addProperty("amount", "0.00");
			user.addProperty("rank", "1");
			user.addProperty("freeze", "0");
			data.add("users", user);
			return Reply.ok(shown(user)).message("注册成功");
		});

		// e.tel, e.password, e.vcode -> the number's password set anew; 1 unknown number, 2 wrong
		// code, 3 code expired.
		server.handle("account!findPass.action", req -> {
			String tel = req.require("e.tel");
			String password = req.require("e.password");
			JsonObject user = data.find("users", "tel", tel);
			if (user == null) {
				throw new Fail(1, "该手机号还没有注册");
			}
			useCode(data, tel, req.param("e.vcode"));
			user.addProperty("password", password);
			return Reply.ok(null).message("密码设置成功");
		});

		// e.id, e.password (new), e.password2 (old); 1 unknown user, 2 wrong old password.
		server.handle("account!updatePass.action", req -> {
			JsonObject user = user(data, req.require("e.id"));
			String password = req.require("e.password");
			if (!req.require("e.password2").equals(ShopData.string(user, "password"))) {
				throw new Fail(2, "原密码错误");
			}
			user.addProperty("password", password);
			return Reply.ok(null).message("修改成功");
		});

		// userBean.userId, userBean.passWord (old), userBean.newPassWord; 1 unknown user, 2 wrong
		// old password.
		server.handle("updatePassword.do", req -> {
			JsonObject user = user(data, req.require("userBean.userId"));
			String password = req.require("userBean.newPassWord");
			if (!req.require("userBean.passWord").equals(ShopData.string(user, "password"))) {
				throw new Fail(2, "原密码错误");
			}
			user.addProperty("password", password);
			return Reply.ok(null).message("修改成功");
		});

		// e.id, e.nickname -> the user with the new nickname.
		server.handle("account!updateAccout.action", req -> {
			JsonObject user = user(data, req.require("e.id"));
			user.addProperty("nickname", req.require("e.nickname"));
			return Reply.ok(shown(user)).message("修改成功");
		});

		// userBean.loginType, userBean.loginBindId -> "isRegister" "1" with the bound user's
		// "mobile" and login "token" (what the app logs in with), or "0" when none is bound.
		server.handle("isRegisterForOtherLogin.do", req -> {
			String type = req.require("userBean.loginType");
			String bindId = req.require("userBean.loginBindId");
			for (JsonElement element : data.list("users")) {
				JsonObject user = element.getAsJsonObject();
				if (type.equals(ShopData.string(user, "loginType")) && bindId.equals(ShopData.string(user, "loginBindId"))) {
					return Reply.ok(null).put("isRegister", "1").put("mobile", ShopData.string(user, "tel"))
							.put("token", token(data, ShopData.string(user, "tel")));
				}
			}
			return Reply.ok(null).put("isRegister", "0");
		});
	}

	private static JsonObject user(ShopData data, String id) {
		JsonObject user = data.find("users", id);
		if (user == null) {
			throw new Fail(1, "用户不存在");
		}
		return user;
	}

	/** The number's login token, made at its first use and kept in the list "tokens" ({id, tel, token}). */
	private static String token(ShopData data, String tel) {
		JsonObject token = data.find("tokens", "tel", tel);
		if (token == null) {
			token = new JsonObject();
			token.addProperty("tel", tel);
			token.addProperty("token", new BigInteger(130, random).toString(32));
			data.add("tokens", token);
		}
		return ShopData.string(token, "token");
	}

	/** The user as the app gets it: every field but the password. */
	private static JsonObject shown(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	/** Checks the number's code and uses it up; 2 wrong or none, 3 expired. */
	private static void useCode(ShopData data, String tel, String given) {
		JsonObject code = data.find("codes", "tel", tel);
		if (code == null || given == null || !given.trim().equals(ShopData.string(code, "code"))) {
			throw new Fail(2, "验证码错误");
		}
		data.list("codes").remove(code);
		if (System.currentTimeMillis() - code.get("time").getAsLong() > CODE_MINUTES * 60 * 1000L) {
			throw new Fail(3, "验证码超时，已失效");
		}
	}
}
