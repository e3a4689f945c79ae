package com.pelnelix.ventures.violation.inquiry.model;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Violation query API
 */
public interface TMVIAPIService {

    /** Violation query, JSON {plateNumber, vin, engineNo, carType, city} */
    @POST("violation/query")
    Observable<ResponseBody> getViolation(@Body RequestBody body);

    /** The cities that can be queried */
    @GET("violation/cities")
    Observable<ResponseBody> getCities();
}
