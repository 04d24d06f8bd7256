// Stand-in for the game's account server (the paths under /v1/ that com.gs.account.AccountApi
// calls): a plain JDK HttpServer on 127.0.0.1:18080 with its state in memory. Answers are computed
// from that state as {code, message, data}; code 0 is success. It "sends" an email code by keeping
// it, readable with lastCode(email).
package stub.accountserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID

object AccountServer {
    const val PORT = 18080

    private class Account(val uid: String, var username: String, var openType: String, var isGuest: Boolean) {
        var email: String? = null
        var password: String? = null
        var trashed = false
    }

    private class Failure(val code: Int, message: String) : Exception(message)

    private var server: HttpServer? = null
    private val random = SecureRandom()
    private val accounts = LinkedHashMap<String, Account>()
    private val openIds = HashMap<String, String>()
    private val tokens = HashMap<String, String>()
    private val codes = HashMap<String, String>()

    /** The /v1/init answer: login types, product config, SDK config. A test may change it. */
    var initAnswer = defaultInit()

    private fun defaultInit() = JSONObject()
        .put("loginTypes", JSONArray(listOf("1", "6", "8", "9", "10", "11", "13", "14", "16", "17", "21", "24", "27", "31", "32", "33")))
        .put("productConfig", JSONObject().put("regMailVerify", true).put("regInvite", JSONObject().put("isOpen", true))
            .put("closeBdMailVerify", false).put("trashTime", 0))
        .put("config", JSONObject().put("showServicesAndPrivacyPolicy", false)
            .put("showLoginServicesAndPrivacyPolicy", true).put("showFacebookLargeBtn", false))

    @Synchronized
    fun start() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
            createContext("/v1/") { answer(it) }
            start()
        }
    }

    /** Forgets every account, token and code and restores the default init answer. */
    @Synchronized
    fun reset() {
        accounts.clear(); openIds.clear(); tokens.clear(); codes.clear()
        initAnswer = defaultInit()
    }

    /** The last code "sent" to this email. */
    @Synchronized
    fun lastCode(email: String): String? = codes[email]

    private fun answer(ex: HttpExchange) {
        val out = try {
            val params = JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" })
            val data = synchronized(this) { handle(ex.requestURI.path, params) }
            JSONObject().put("code", 0).put("message", "ok").put("data", data)
        } catch (f: Failure) {
            JSONObject().put("code", f.code).put("message", f.message)
        } catch (e: Exception) {
            JSONObject().put("code", 50000).put("message", e.toString())
        }
        val bytes = out.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun handle(path: String, p: JSONObject): JSONObject = when (path) {
        "/v1/init" -> JSONObject(initAnswer.toString())
        "/v1/email/sendCode" -> {
            val email = email(p, "email")
            if (p.optInt("type") == 1 && byEmail(email) != null) throw Failure(40002, "email already registered")
            codes[email] = String.format("%06d", random.nextInt(1_000_000))
            JSONObject()
        }
        "/v1/auth/register" -> {
            val email = email(p, "email")
            if (byEmail(email) != null) throw Failure(40002, "email already registered")
            val password = password(p, "password")
            if (initAnswer.getJSONObject("productConfig").optBoolean("regMailVerify")) checkCode(email, p.optString("code"))
            val acc = newAccount(email, "13", false)
            acc.email = email; acc.password = password
            session(acc)
        }
        "/v1/auth/login" -> {
            val acc = byEmail(p.optString("account"))
            if (acc == null || acc.password != p.optString("password")) throw Failure(40003, "wrong account or password")
            session(acc)
        }
        "/v1/auth/thirdLogin" -> {
            val type = need(p, "openType")
            val key = type + ":" + need(p, "userOpenId")
            val acc = accounts[openIds[key]] ?: newAccount(
                p.optString("userName").ifEmpty { if (type == "1") "guest-" + accounts.size else key }, type, type == "1"
            ).also { openIds[key] = it.uid }
            session(acc)
        }
        "/v1/auth/tokenLogin" -> session(user(p))
        "/v1/auth/logout" -> {
            user(p); tokens.remove(p.optString("authToken")); JSONObject()
        }
        "/v1/auth/activePlayer" -> {
            val uid = p.optString("uid")
            if (accounts[p.optString("activeCode")] == null || p.optString("activeCode") == uid) throw Failure(40006, "invalid invite code")
            JSONObject()
        }
        "/v1/user/resetPassword" -> {
            val email = email(p, "email")
            checkCode(email, p.optString("code"))
            val password = password(p, "password")
            val owner = byEmail(email)
            val acc = if (p.has("authToken")) user(p).also {
                if (owner != null && owner !== it) throw Failure(40045, "email bound to another account")
                it.email = email
            } else owner ?: throw Failure(40044, "email not registered")
            acc.password = password
            JSONObject().put("user", userJson(acc))
        }
        "/v1/user/changePassword" -> {
            val acc = user(p)
            if (acc.password != p.optString("oldPassword")) throw Failure(40007, "wrong old password")
            acc.password = password(p, "newPassword")
            JSONObject()
        }
        "/v1/user/changeEmail" -> {
            val acc = user(p)
            val email = email(p, "email")
            if (acc.email != email) throw Failure(40008, "not the bound email")
            checkCode(email, p.optString("code"))
            val newEmail = email(p, "newEmail")
            checkCode(newEmail, p.optString("newCode"))
            if (byEmail(newEmail) != null) throw Failure(40045, "email bound to another account")
            acc.email = newEmail
            if (acc.openType == "13") acc.username = newEmail
            JSONObject().put("user", userJson(acc))
        }
        "/v1/user/trash" -> {
            val acc = user(p)
            if (acc.trashed) throw Failure(40082, "account already in deletion")
            acc.trashed = true
            JSONObject().put("trashTime", initAnswer.getJSONObject("productConfig").optInt("trashTime"))
        }
        else -> throw Failure(40400, "unknown path $path")
    }

    private fun need(p: JSONObject, key: String): String =
        p.optString(key).ifEmpty { throw Failure(40004, "$key missing") }

    private fun email(p: JSONObject, key: String): String =
        need(p, key).also { if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it)) throw Failure(40001, "invalid email") }

    private fun password(p: JSONObject, key: String): String =
        need(p, key).also { if (it.length !in 6..20) throw Failure(40009, "invalid password") }

    private fun checkCode(email: String, code: String) {
        val bypass = code == "000000" && initAnswer.getJSONObject("productConfig").optBoolean("closeBdMailVerify")
        if (!bypass && (code.isEmpty() || codes[email] != code)) throw Failure(40010, "wrong verification code")
    }

    private fun byEmail(email: String) = accounts.values.firstOrNull { it.email == email }

    private fun user(p: JSONObject): Account =
        accounts[tokens[p.optString("authToken")]] ?: throw Failure(40005, "not logged in")

    private fun newAccount(name: String, openType: String, guest: Boolean): Account {
        val acc = Account((100000 + accounts.size).toString(), name, openType, guest)
        accounts[acc.uid] = acc
        return acc
    }

    private fun userJson(a: Account) = JSONObject().put("uid", a.uid).put("username", a.username)
        .put("openType", a.openType).put("isGuest", a.isGuest).put("emailBound", a.email != null)

    private fun session(a: Account): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = a.uid
        return JSONObject().put("user", userJson(a)).put("authToken", token)
    }
}
