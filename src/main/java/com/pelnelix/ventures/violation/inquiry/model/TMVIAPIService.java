package com.pelnelix.ventures.violation.inquiry.model;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 违章查询接口
 */
public interface TMVIAPIService {

    /** 违章查询，JSON {plateNumber, vin, engineNo, carType, city} */
    @POST("violation/query")
    Observable<ResponseBody> getViolation(@Body RequestBody body);

    /** 可查询的城市 */
    @GET("violation/cities")
    Observable<ResponseBody> getCities();
}
