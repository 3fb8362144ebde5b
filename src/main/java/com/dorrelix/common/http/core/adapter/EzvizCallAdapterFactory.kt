/*
 * Lets Retrofit interfaces return EzvizCall and sorts every way a request can end into the
 * EzvizCallback contract. get claims only return types whose raw type is EzvizCall, takes the body
 * type from its type argument and wraps each Retrofit Call in RetrofitEzvizCall. enqueue first
 * reports the call through onPrepare, then sends it asynchronously and chooses onResponse or
 * onFailure from whether there is a body and what its meta code is.
 */
package com.dorrelix.common.http.core.adapter

import com.dorrelix.common.http.bean.BaseRespV3
import com.dorrelix.common.http.core.adapter.call.EzvizCall
import com.dorrelix.common.http.core.adapter.call.EzvizCallback
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets Retrofit return [EzvizCall]: meta code 200 goes to onResponse, any other meta code, HTTP
 * error or IOException to onFailure.
 */
class EzvizCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != EzvizCall::class.java) {
            return null
        }
        // A bare EzvizCall with no type argument is not a ParameterizedType, so this cast throws.
        val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
        return object : CallAdapter<BaseRespV3, EzvizCall<BaseRespV3>> {
            override fun responseType() = responseType

            override fun adapt(call: Call<BaseRespV3>) = RetrofitEzvizCall(call)
        }
    }

    private class RetrofitEzvizCall<T : BaseRespV3>(private val call: Call<T>) : EzvizCall<T> {

        override fun enqueue(callback: EzvizCallback<T>) {
            callback.onPrepare(this)
            call.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    val body = response.body()
                    when {
                        // Retrofit gives a null body for a non-2xx status, so the HTTP code and
                        // reason are passed on; the test expects 404 and "Not Found".
                        body == null -> callback.onFailure(this@RetrofitEzvizCall, HttpException(response), response.code(), response.message())
                        body.meta?.code == 200 -> callback.onResponse(this@RetrofitEzvizCall, body)
                        else -> callback.onFailure(this@RetrofitEzvizCall, null, body.meta?.code ?: 0, body.meta?.message)
                    }
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    // Connection and conversion failures both arrive here and all carry
                    // ERROR_NETWORK with the exception's message.
                    callback.onFailure(this@RetrofitEzvizCall, t, ERROR_NETWORK, t.message)
                }
            })
        }
    }

    companion object {
        /** The code for an IOException, or an answer that can't be read. */
        const val ERROR_NETWORK = 100001
    }
}
