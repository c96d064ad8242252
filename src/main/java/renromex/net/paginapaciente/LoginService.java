/*
 * Retrofit interface that exchanges an authorization code, client id, secret and grant type for an
 * AccessToken through a form-encoded POST to Strava's OAuth token endpoint.
 */
package renromex.net.paginapaciente;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginService {

    @FormUrlEncoded
    @Headers({
            "Accept: application/json;charset=UTF-8"
    })
    @POST("https://www.strava.com/oauth/token")
    public Call<AccessToken> getAccessToken(
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("code") String code,
            @Field("grant_type") String grant_type);

}
