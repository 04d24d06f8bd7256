/*
 * Starts account requests through AccountApi or SDKHttpUtils and passes each response to the
 * AuthView the presenter holds. Several of the flows also call FragmentInitializer hooks before
 * and after the request. Every callback checks view when the reply arrives, so with no view
 * attached only the hooks or the EventBus post still run. Email registration and third-party login
 * use the nested callback classes, which read the presenter's view at reply time, while the other
 * flows use anonymous callbacks.
 */
package com.gs.account

import android.text.TextUtils

import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.http.SDKHttpUtils

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AuthPresenter(view: AuthView) : BasePresenter<AuthPresenter.AuthView>(view) {

    /**
     * Only loginWithAuthToken reports onTokenError, and only requestEmailCode reports onCodeSent
     * and onCodeError. An invite code failure never reaches the view.
     */
    interface AuthView {
        fun onTokenError(msg: String)
        fun onCodeSent(email: String, type: Int)
        fun onCodeError(email: String, type: Int, msg: String)
        fun onSuccess()
        fun onError(msg: String)
    }

    /**
     * Sends the code with the current user's uid, or an empty string when getUserData returns
     * null. Success goes to view.onSuccess. Failure is posted on the default EventBus as an
     * ActionEvent tagged action.active_invite_code, so that event's subscribers handle it.
     */
    fun activateInviteCode(code: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["activeCode"] = code
        val user = SdkManager.getUserData()
        params["uid"] = user?.uid ?: ""
        SDKHttpUtils.request(
            "/v1/auth/activePlayer",
            params,
            object : ResponseCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    if (view != null) {
                        view!!.onSuccess()
                    }
                }

                override fun onFailed(error: ApiError) {
                    EventBus.getDefault()
                        .post(ActionEvent("action.active_invite_code", error.message))
                }
            })
    }

    /**
     * Email and codeType are echoed back in both callbacks so the view can match the reply to the
     * request it made.
     */
    fun requestEmailCode(email: String, codeType: Int) {
        AccountApi.sendEmailCode(email, codeType, object : ResponseCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                if (view != null) {
                    view!!.onCodeSent(email, codeType)
                }
            }

            override fun onFailed(error: ApiError) {
                if (view != null) {
                    view!!.onCodeError(email, codeType, error.message)
                }
            }
        })
    }

    /**
     * showLoading runs before the request. The success branch calls hideLoading, while the failure
     * branch reports through onLoginError and then view.onError.
     */
    fun login(account: String, password: String) {
        FragmentInitializer.showLoading()
        AccountApi.login(account, password, object : ResponseCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                FragmentInitializer.hideLoading()
                if (view != null) {
                    view!!.onSuccess()
                }
            }

            override fun onFailed(error: ApiError) {
                FragmentInitializer.onLoginError(error.message)
                if (view != null) {
                    view!!.onError(error.message)
                }
            }
        })
    }

    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        AccountApi.resetPassword(
            email,
            verifyNumber,
            newPassword,
            object : ResponseCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    if (view != null) {
                        view!!.onSuccess()
                    }
                }

                override fun onFailed(error: ApiError) {
                    if (view != null) {
                        view!!.onError(error.message)
                    }
                }
            })
    }

    /**
     * uid may be null and is passed through unchanged. valueToSave goes to LoginSaveCallback,
     * which stores it only on success.
     */
    fun registerEmail(email: String, password: String, uid: String?, valueToSave: String?) {
        FragmentInitializer.startRegister()
        AccountApi.registerEmail(email, password, uid, LoginSaveCallback(valueToSave, this))
    }

    /**
     * The same openType goes to the start hook and into ThirdPartyLoginCallback, so the success
     * and error hooks receive the provider the login began with.
     */
    fun loginThirdParty(
        openType: String,
        userOpenId: String,
        userName: String?,
        accessToken: String,
        appToken: String
    ) {
        FragmentInitializer.startThirdPartyLogin(openType)
        AccountApi.thirdPartyLogin(
            openType,
            userOpenId,
            userName,
            accessToken,
            appToken,
            ThirdPartyLoginCallback(openType, this)
        )
    }


    fun logout() {
        FragmentInitializer.startLogout()
        AccountApi.logout(object : ResponseCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                FragmentInitializer.onLogoutSuccess()
                if (view != null) {
                    view!!.onSuccess()
                }
            }

            override fun onFailed(error: ApiError) {
                FragmentInitializer.onLogoutError(error.message)
                if (view != null) {
                    view!!.onError(error.message)
                }
            }
        })
    }

    /**
     * Failures go to view.onTokenError rather than onError, so the view can tell a rejected token
     * apart from other errors.
     */
    fun loginWithAuthToken(authToken: String) {
        FragmentInitializer.startTokenLogin()
        AccountApi.loginWithToken(authToken, object : ResponseCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                FragmentInitializer.onTokenLoginSuccess()
                if (view != null) {
                    view!!.onSuccess()
                }
            }

            override fun onFailed(error: ApiError) {
                FragmentInitializer.onTokenLoginError(error.message)
                if (view != null) {
                    view!!.onTokenError(error.message)
                }
            }
        })
    }

    /**
     * Holds the presenter rather than its view, so presenter.view is read when the reply arrives
     * and whichever view is attached then gets the result.
     */
    class LoginSaveCallback(private val valueToSave: String?, private val presenter: AuthPresenter) : ResponseCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            FragmentInitializer.onRegisterSuccess()

            // TextUtils.isEmpty is true for null and for an empty string, so in those cases
            // nothing is saved. The save runs before view.onSuccess is called.
            if (!TextUtils.isEmpty(valueToSave)) {
                AgreementPrefs.save(SdkCore.getInstance().getContext(), valueToSave)
            }
            if (presenter.view != null) {
                presenter.view!!.onSuccess()
            }
        }

        override fun onFailed(error: ApiError) {
            FragmentInitializer.onRegisterError(error.message)
            if (presenter.view != null) {
                presenter.view!!.onError(error.message)
            }
        }
    }

    /**
     * Keeps openType so both outcomes can pass it to FragmentInitializer, and reads presenter.view
     * at reply time like LoginSaveCallback.
     */
    class ThirdPartyLoginCallback(private val openType: String, private val presenter: AuthPresenter) :
        ResponseCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            FragmentInitializer.onThirdPartyLoginSuccess(openType)
            if (presenter.view != null) {
                presenter.view!!.onSuccess()
            }
        }

        override fun onFailed(error: ApiError) {
            FragmentInitializer.onThirdPartyLoginError(openType, error.message)
            if (presenter.view != null) {
                presenter.view!!.onError(error.message)
            }
        }
    }
}
