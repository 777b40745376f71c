// Stand-in for the sync server that ApiClient talks to, which can't be had here: a small HTTP
// server on this machine with the same routes and JSON bodies. Accounts, tokens and each account's
// notes are kept in memory. total is the account's cloud capacity and count the notes it holds.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID

class SyncServer(private val capacity: Int = 5) {
    private class Account(val id: String, val password: String, val nickname: String) {
        var notes = JsonArray()
    }

    private val accounts = mutableMapOf<String, Account>()
    private val tokens = mutableMapOf<String, String>()
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/") { ex ->
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val answer = synchronized(this) {
                handle("${ex.requestMethod} ${ex.requestURI.path}", body, ex.requestHeaders.getFirst("Authorization"))
            }
            val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun fail(error: String) = mapOf("ok" to false, "error" to error)

    private fun session(username: String): Map<String, Any> {
        val account = accounts.getValue(username)
        val token = UUID.randomUUID().toString()
        tokens[token] = username
        val user = mapOf("id" to account.id, "username" to username, "nickname" to account.nickname)
        return mapOf("ok" to true, "token" to token, "user" to user)
    }

    private fun count(account: Account) = mapOf("ok" to true, "count" to account.notes.size(), "total" to capacity)

    private fun handle(route: String, body: JsonObject, auth: String?): Map<String, Any?> {
        val username = body.get("username")?.asString.orEmpty()
        val password = body.get("password")?.asString.orEmpty()
        when (route) {
            "POST /api/auth/register" -> {
                if (username.isEmpty() || password.isEmpty()) return fail("用户名和密码不能为空")
                if (username in accounts) return fail("用户名已存在")
                val nickname = body.get("nickname")?.asString ?: username
                accounts[username] = Account((accounts.size + 1).toString(), password, nickname)
                return session(username)
            }
            "POST /api/auth/login" -> {
                val account = accounts[username] ?: return fail("用户不存在")
                return if (account.password == password) session(username) else fail("密码错误")
            }
        }
        val account = auth?.removePrefix("Bearer ")?.let { tokens[it] }?.let { accounts[it] }
            ?: return fail("未登录或登录已过期")
        return when (route) {
            // The list sent takes the place of the account's list, up to its capacity.
            "POST /api/sync/upload" -> {
                val kept = JsonArray()
                body.getAsJsonArray("notes")?.take(capacity)?.forEach(kept::add)
                account.notes = kept
                count(account)
            }
            "GET /api/sync/download" -> mapOf("ok" to true, "notes" to account.notes)
            "GET /api/sync/count" -> count(account)
            else -> fail("未知接口")
        }
    }
}
