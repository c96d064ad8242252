package renromex.net.paginapaciente;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface AthleteFitData {
    /**
     * Absolute URL overrides Retrofit's base URL; caller passes the full Authorization value.
     */
    @GET("https://api.fitbit.com/1/user/-/profile.json")
    Call<JsonObject> getAthleteInfo(@Header("Authorization") String authorization);
}
