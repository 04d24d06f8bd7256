/*
 * Stand-in for the sign-in SDKs of the account part's login channels (Facebook, Naver, X, Line, Apple, TapTap,
 * Play Games, Qoo, Kakao, TikTok, VK, Telegram, Epic), which this project cannot have. It signs one account in per
 * provider and device: the uid is computed from the provider name and the device id, the token is new on every
 * sign-in. It answers asynchronously, on the main thread, as a provider SDK does. It keeps no session.
 */
package stub.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.math.BigInteger
import java.security.MessageDigest
import java.util.UUID

object ProviderSignIn {

    class Account(val uid: String, val token: String)

    /** Signs [provider]'s account of this device in and hands it to [onResult] on the main thread. */
    fun signIn(context: Context, provider: String, onResult: (Account) -> Unit) {
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val uid = BigInteger(1, sha256("$provider:$deviceId")).mod(BigInteger.TEN.pow(12)).toString()
        val account = Account(uid, UUID.randomUUID().toString())
        Handler(Looper.getMainLooper()).post { onResult(account) }
    }

    /** Starts the provider's sign-in page; its answer comes back to [activity]'s onActivityResult. */
    fun startForResult(activity: Activity, provider: String, requestCode: Int) {
        activity.startActivityForResult(
            Intent(activity, SignInActivity::class.java).putExtra(SignInActivity.PROVIDER, provider), requestCode
        )
    }

    private fun sha256(text: String): ByteArray = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
}

/**
 * The provider's sign-in page: signs in and finishes with the extras the provider's SDK hands back
 * (VK: "uid" Long and "token"; TikTok: "Access_Token" and "Code_Verifier"; the others: "uid" and "token").
 */
class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = intent.getStringExtra(PROVIDER) ?: ""
        ProviderSignIn.signIn(this, provider) { account ->
            val data = Intent()
            when (provider) {
                "vk" -> data.putExtra("uid", account.uid.toLong()).putExtra("token", account.token)
                "tiktok" -> data.putExtra("Access_Token", account.token).putExtra("Code_Verifier", UUID.randomUUID().toString())
                else -> data.putExtra("uid", account.uid).putExtra("token", account.token)
            }
            setResult(RESULT_OK, data)
            finish()
        }
    }

    companion object {
        const val PROVIDER = "provider"
    }
}
