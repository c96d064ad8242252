/*
 * Holds the fields of an OAuth2 token response. Gson fills each field by matching its
 * @SerializedName key, and since only getters are offered, the values are set only by
 * deserialization.
 */
package renromex.net.paginapaciente;

import com.google.gson.annotations.SerializedName;

public class AccessToken {
    //este atributo puede llamarse igual sin problemas a estados de oauth2, pues es el mismo nombre
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("token_type")
    private String token_type;
    /**
     * Both expiry values are kept as strings, exactly as the JSON gives them. No parsing is done
     * here.
     */
    @SerializedName("expires_at")
    private String expires_at;
    @SerializedName("expires_in")
    private String expires_in;
    @SerializedName("refresh_token")
    private String refresh_token;

    public String getAccessToken(){
        return access_token;
    }

    public String getTokenType(){
        return token_type;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }


}
