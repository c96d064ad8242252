/*
 * Retrofit declaration of a form-encoded POST to oauth/token, resolved against the base URL of the
 * Retrofit instance that builds it. Each parameter becomes a form field of the same name, and the
 * instance's converter turns the reply into AccessToken.
 */
package renromex.net.paginapaciente;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RefreshTokenService {

    @Headers({"Accept: application/json;charset=UTF-8"})
    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessToken> getRefreshAccessToken(@Field("client_id") String client_id,
                                            @Field("client_secret") String client_secret,
                                            @Field("grant_type") String grant_type,
                                            @Field("refresh_token") String refresh_token);
}
