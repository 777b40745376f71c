/*
 * Wraps a JSON-over-HTTP note sync service. Callers use register, login, uploadNotes,
 * downloadNotes or getSyncCount, each of which builds a request through post or get and queues it
 * on one shared OkHttp client. respond turns every reply or network failure into an ApiResponse
 * and hands it to the caller's lambda on the main thread. init must run first, because it binds
 * prefs and restores token and username. saveLogin and logout keep those fields and the stored
 * values in step, and each request reads token for its Authorization header.
 */
package com.elrino.quickcapture

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object ApiClient {
    var BASE_URL = "https://notes-sync.example"
    private val client = OkHttpClient()
    internal val gson = Gson()
    private val JSON = "application/json; charset=utf-8".toMediaType()
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * lateinit, so calling saveLogin or logout before init throws, since prefs is still unset.
     */
    private lateinit var prefs: SharedPreferences

    /**
     * An empty string means logged out: isLoggedIn and post both test for emptiness.
     */
    var token: String = ""
    var username: String = ""

    data class UserInfo(val id: String = "", val username: String = "", val nickname: String = "")
    /**
     * One shape serves every endpoint, and each endpoint fills only the fields it needs.
     */
    data class ApiResponse(
        val ok: Boolean = false,
        val error: String? = null,
        val token: String? = null,
        val user: UserInfo? = null,
        val notes: List<Note>? = null,
        val count: Int = 0,
        val total: Int = 5
    )

    fun init(ctx: Context) {
        prefs = ctx.getSharedPreferences("qc_account", Context.MODE_PRIVATE)
        token = prefs.getString("token", "") ?: ""
        username = prefs.getString("username", "") ?: ""
    }

    fun isLoggedIn(): Boolean = token.isNotEmpty()

    /**
     * The fields are set before apply(), which writes to disk asynchronously, so a request sent
     * right after already carries the new token.
     */
    fun saveLogin(t: String, u: String) {
        token = t; username = u
        prefs.edit().putString("token", t).putString("username", u).apply()
    }

    fun logout() {
        token = ""; username = ""
        prefs.edit().remove("token").remove("username").apply()
    }

    private fun post(path: String, body: Any, callback: (ApiResponse) -> Unit) {
        // The header is added only when a token exists, so register and login sent before any
        // login carry none.
        val req = Request.Builder()
            .url("$BASE_URL$path")
            .post(gson.toJson(body).toRequestBody(JSON))
            .apply { if (token.isNotEmpty()) header("Authorization", "Bearer $token") }
            .build()
        client.newCall(req).enqueue(respond(callback))
    }

    private fun get(path: String, callback: (ApiResponse) -> Unit) {
        // Unlike post, this always sends the header, even as "Bearer " with nothing after it when
        // token is empty.
        val req = Request.Builder()
            .url("$BASE_URL$path")
            .header("Authorization", "Bearer $token")
            .get().build()
        client.newCall(req).enqueue(respond(callback))
    }

    // 解析响应并在主线程回调
    private fun respond(callback: (ApiResponse) -> Unit) = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            handler.post { callback(ApiResponse(ok = false, error = "网络错误: " + e.message)) }
        }
        override fun onResponse(call: Call, response: Response) {
            // A null body is parsed as an empty JSON object, so it goes through the same parsing
            // path.
            val body = response.body?.string() ?: "{}"
            try {
                val result = gson.fromJson(body, ApiResponse::class.java)
                // Every outcome is posted to the main looper, so callbacks may touch views.
                handler.post { callback(result) }
            } catch (ex: Exception) {
                handler.post { callback(ApiResponse(ok = false, error = "解析错误")) }
            }
        }
    }

    fun register(username: String, password: String, nickname: String, callback: (ApiResponse) -> Unit) =
        post("/api/auth/register", mapOf("username" to username, "password" to password, "nickname" to nickname), callback)

    fun login(username: String, password: String, callback: (ApiResponse) -> Unit) =
        post("/api/auth/login", mapOf("username" to username, "password" to password), callback)

    fun uploadNotes(notes: List<Note>, callback: (ApiResponse) -> Unit) =
        post("/api/sync/upload", mapOf("notes" to notes), callback)

    fun downloadNotes(callback: (ApiResponse) -> Unit) = get("/api/sync/download", callback)

    fun getSyncCount(callback: (ApiResponse) -> Unit) = get("/api/sync/count", callback)

    /** 将本地某条便签的加密状态同步到云端 */
    fun syncNoteLockStatus(note: Note, callback: (Boolean) -> Unit = {}) {
        // Reports false without any network call when no token is held.
        if (!isLoggedIn()) { callback(false); return }
        downloadNotes { res ->
            if (!res.ok || res.notes == null) { callback(false); return@downloadNotes }
            val cloudNotes = res.notes.toMutableList()
            // Notes are matched by createdAt, not by id. If two cloud notes share that timestamp,
            // the first one is taken.
            val idx = cloudNotes.indexOfFirst { it.createdAt == note.createdAt }
            if (idx < 0) { callback(false); return@downloadNotes }
            // If the cloud hash already matches, this reports success without uploading.
            if (cloudNotes[idx].lockedHash == note.lockedHash) { callback(true); return@downloadNotes }
            cloudNotes[idx] = cloudNotes[idx].copy(lockedHash = note.lockedHash)
            // The whole downloaded list is uploaded with only that one note changed, and the
            // result is the upload's ok flag.
            uploadNotes(cloudNotes) { upRes -> callback(upRes.ok) }
        }
    }

}
