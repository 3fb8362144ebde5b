/*
 * Declares the account server's terminal endpoints for Retrofit and builds their implementation in
 * createUserApi. Every method returns EzvizCall, which works only because createUserApi registers
 * EzvizCallAdapterFactory. Gson turns the JSON answers into BaseRespV3 subclasses, whose meta code
 * then decides between success and failure. POST calls send form fields, GET calls send query
 * parameters, and nothing is sent until enqueue is called on the returned call.
 */
package com.dorrelix.user.http.api

import com.dorrelix.common.http.bean.BaseRespV3
import com.dorrelix.common.http.core.adapter.EzvizCallAdapterFactory
import com.dorrelix.common.http.core.adapter.call.EzvizCall
import com.dorrelix.user.http.bean.GetTerminalListResp
import com.dorrelix.user.http.bean.GetTerminalStatusResp
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The account server's terminal calls
 */
interface UserApi {

    /**
     * Each value is form-encoded as given. An empty tempId is still sent as an empty field.
     */
    @FormUrlEncoded
    @POST("api/terminal/bind")
    fun bindTerminal(
        @Field("hardwareCode") hardwareCode: String,
        @Field("smsType") smsType: Int,
        @Field("smsCode") smsCode: String,
        @Field("bizType") bizType: String,
        @Field("tempId") tempId: String
    ): EzvizCall<BaseRespV3>

    /**
     * enable is sent as a number rather than true or false, so the caller has to map the flag.
     */
    @FormUrlEncoded
    @POST("api/terminal/enable")
    fun enableTerminal(@Field("hardwareCode") hardwareCode: String, @Field("enable") enable: Int): EzvizCall<BaseRespV3>

    /**
     * Gson reads the status from the terminalStatus key, matching the field name in
     * GetTerminalStatusResp.
     */
    @GET("api/terminal/status")
    fun getTerminalStatus(@Query("hardwareCode") hardwareCode: String): EzvizCall<GetTerminalStatusResp>

    /**
     * @param page the most terminals to return
     * @param offset the index of the first terminal to return
     */
    @GET("api/terminal/list")
    fun getTerminalsList(@Query("page") page: Int, @Query("offset") offset: Int): EzvizCall<GetTerminalListResp>

    /**
     * @param terminals signs joined with commas
     */
    @FormUrlEncoded
    @POST("api/terminal/delete")
    fun deleteTerminalList(@Field("hardwareCode") hardwareCode: String, @Field("terminals") terminals: String): EzvizCall<BaseRespV3>

    /**
     * This takes the same fields as deleteTerminalListUnLogin, and only the path tells the two
     * requests apart.
     */
    @FormUrlEncoded
    @POST("api/terminal/delete/unbind")
    fun deleteTerminalListUnBind(
        @Field("hardwareCode") hardwareCode: String,
        @Field("terminals") terminals: String,
        @Field("smsType") smsType: Int,
        @Field("smsCode") smsCode: String,
        @Field("bizType") bizType: String,
        @Field("tempId") tempId: String
    ): EzvizCall<BaseRespV3>

    @FormUrlEncoded
    @POST("api/terminal/delete/unlogin")
    fun deleteTerminalListUnLogin(
        @Field("hardwareCode") hardwareCode: String,
        @Field("terminals") terminals: String,
        @Field("smsType") smsType: Int,
        @Field("smsCode") smsCode: String,
        @Field("bizType") bizType: String,
        @Field("tempId") tempId: String
    ): EzvizCall<BaseRespV3>
}

/**
 * Creates the [UserApi] of the server at [baseUrl], which ends with "/"
 */
fun createUserApi(baseUrl: String): UserApi = Retrofit.Builder()
    .baseUrl(baseUrl)
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(EzvizCallAdapterFactory())
    .build()
    .create(UserApi::class.java)
